/*
 * Applies theme options from web script to a bridge target implementing ITheme. Only options whose
 * keys are present are set, so omitted ones stay unchanged. Returns the string "true" when the
 * target takes theme options and "false" otherwise, whatever keys were given.
 */
package com.obvobex.core.apis;

import android.graphics.Color;

import com.obvobex.core.inters.ITheme;
import com.obvobex.core.utils.ColorUtil;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;

/**
 * 主题接口
 *
 */

public class ThemeApi extends BridgeApi {

    @JsApi
    public String setThemeOptions(String params) {
        Object target = getTarget();
        // The parameters are parsed before the type check, so they are parsed even when the answer
        // is "false".
        JsonUtil.Entity json = JsonUtil.parseEntity(params);
        if (target instanceof ITheme) {
            ITheme theme = (ITheme) target;
            if (json.has("theme_color")) {
                // White is passed to ColorUtil.parserColor as the fallback colour; the navigation
                // colour below uses the same fallback.
                theme.setThemeColor(ColorUtil.parserColor(json.getString("theme_color"), Color.WHITE));
            }
            if (json.has("navigation_color")) {
                theme.setNavigationColor(ColorUtil.parserColor(json.getString("navigation_color"), Color.WHITE));
            }
            if (json.has("full_screen")) {
                theme.setFullScreen(json.getBoolean("full_screen"));
            }
            if (json.has("keep_screen")) {
                theme.setKeepScreen(json.getBoolean("keep_screen"));
            }
            if (json.has("immersive_screen")) {
                theme.setImmersiveScreen(json.getBoolean("immersive_screen"));
            }
            if (json.has("orientation")) {
                theme.setOrientation(json.getString("orientation"));
            }
            return "true";
        }
        return "false";
    }
}
