/*
 * Passes a share request's unparsed JSON parameters and the handler straight to ProviderManager,
 * which is left to answer the script.
 */
package com.obvobex.core.apis;

import com.obvobex.core.manager.ProviderManager;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.web.bridge.BridgeHandler;

public class ShareApi extends BridgeApi {

    @JsApi
    public void shareMessage(String params, final BridgeHandler handler) {
        ProviderManager.shareMessage(getContext(), params, handler);
    }

}
