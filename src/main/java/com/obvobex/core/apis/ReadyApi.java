/*
 * Lets web script tell the bridge target that it is ready; only a target implementing IWebReady
 * receives the call, and any other target ignores it.
 */
package com.obvobex.core.apis;

import com.obvobex.core.inters.IWebReady;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;

/**
 * Web加载资源完毕时被调用
 *
 */

public class ReadyApi extends BridgeApi {

    @JsApi
    public void setReady() {
        Object target = getTarget();
        if (target instanceof IWebReady) {
            ((IWebReady) target).setReady();
        }
    }

}
