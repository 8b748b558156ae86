/*
 * Load lifecycle hooks for callers, set through BasicWebView, which add SSL error handling and a
 * per-request intercept that can return its own resource.
 */
package com.obvobex.core.web.basic;

import android.view.View;

import java.util.Map;

public interface OnWebLoadListener {

    void onLoad(View webView, String url);

    void onStart(View webView, String url);

    void onError(View webView, String url, String error);

    void onSslError(View webView, BasicSslErrorHandler handler, BasicSslError error);

    BasicWebResource onIntercept(View webView, String url, String method, Map<String, String> headers);
}
