/*
 * Forwards the page script calls disableResource, enableResource, restart and exit to the bridge
 * target. Each acts only when the target implements IWebBase, is silently ignored otherwise, and
 * returns nothing to the script.
 */
package com.obvobex.core.apis;

import com.obvobex.core.inters.IWebBase;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;

/**
 * 页面基本API
 *
 */
public class BasicApi extends BridgeApi {

    @JsApi
    public void disableResource() {
        Object target = getTarget();
        if (target instanceof IWebBase) {
            ((IWebBase) target).disableResource();
        }
    }

    @JsApi
    public void enableResource() {
        Object target = getTarget();
        if (target instanceof IWebBase) {
            ((IWebBase) target).enableResource();
        }
    }

    @JsApi
    public void restart() {
        Object target = getTarget();
        if (target instanceof IWebBase) {
            ((IWebBase) target).restart();
        }
    }

    @JsApi
    public void exit() {
        Object target = getTarget();
        if (target instanceof IWebBase) {
            ((IWebBase) target).exit();
        }
    }

}
