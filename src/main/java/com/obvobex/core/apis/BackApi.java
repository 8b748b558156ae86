/*
 * Forwards page script requests to turn back handling and double-back handling off or on to the
 * bridge target. Each call acts only when the target implements IWebBack; for any other target it
 * does nothing and reports no error.
 */
package com.obvobex.core.apis;

import com.obvobex.core.inters.IWebBack;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;

/**
 * 页面关闭行为控制API
 *
 */
public class BackApi extends BridgeApi {

    @JsApi
    public void disableBack() {
        Object target = getTarget();
        if (target instanceof IWebBack) {
            ((IWebBack) target).disableBack();
        }
    }

    @JsApi
    public void enableBack() {
        Object target = getTarget();
        if (target instanceof IWebBack) {
            ((IWebBack) target).enableBack();
        }
    }

    @JsApi
    public void disableDoubleBack() {
        Object target = getTarget();
        if (target instanceof IWebBack) {
            ((IWebBack) target).disableDoubleBack();
        }
    }

    @JsApi
    public void enableDoubleBack() {
        Object target = getTarget();
        if (target instanceof IWebBack) {
            ((IWebBack) target).enableDoubleBack();
        }
    }

}
