/*
 * Passes a QR code scan request from web script, with its handler, to ProviderManager, which is
 * left to answer the script.
 */
package com.obvobex.core.apis;

import com.obvobex.core.manager.ProviderManager;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.web.bridge.BridgeHandler;

/**
 * 二维码接口
 *
 */

public class QRApi extends BridgeApi {

    @JsApi
    public void scanQrCode(final BridgeHandler handler) {
        ProviderManager.scanQrCode(getContext(), handler);
    }

}
