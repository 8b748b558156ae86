/*
 * Load lifecycle hooks that BasicWebView uses to drive its error flag, error view and refresh
 * spinner.
 */
package com.obvobex.core.web.basic;

import android.view.View;

public interface OnWebErrorListener {

    void onLoad(View webView, String url);

    void onStart(View webView, String url);

    void onError(View webView, String url, String error);
}
