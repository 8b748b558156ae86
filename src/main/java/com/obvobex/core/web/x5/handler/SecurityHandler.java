/*
 * Removes the searchBoxJavaBridge_ JavaScript interface below API 17. The web view's constructor
 * calls this before applying its settings.
 */
package com.obvobex.core.web.x5.handler;

import android.os.Build;

import com.tencent.smtt.sdk.WebView;

public class SecurityHandler {

    public static void modifier(WebView view) {
        // 移除系统内置的 searchBoxJavaBridge_ 接口
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }
}
