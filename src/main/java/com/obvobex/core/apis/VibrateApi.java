/*
 * Vibrates the device through VibrateUtil with one of two fixed values, 15 for the short call and
 * 400 for the long one.
 */
package com.obvobex.core.apis;

import com.obvobex.core.utils.VibrateUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;

/**
 * 手机震动接口
 *
 */

public class VibrateApi extends BridgeApi {

    @JsApi
    public void vibrateShort() {
        VibrateUtil.vibrate(getContext(), 15);
    }

    @JsApi
    public void vibrateLong() {
        VibrateUtil.vibrate(getContext(), 400);
    }
}
