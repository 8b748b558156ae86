/*
 * Hardens a WebView by removing a JavaScript bridge that older platform versions expose by
 * default.
 */
package com.obvobex.core.web.web.handler;

import android.os.Build;
import android.webkit.WebView;

public class SecurityHandler {

    public static void modifier(WebView wv) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

}
