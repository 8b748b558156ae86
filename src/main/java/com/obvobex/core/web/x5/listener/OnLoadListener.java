/*
 * Declares page-load callbacks for a Tencent X5 WebView: start, success and failure notices
 * carrying the URL, an SSL error hook given its handler, and a request hook.
 */
package com.obvobex.core.web.x5.listener;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public interface OnLoadListener {
    /**
     * do start load
     */
    void onStart(WebView view, String url);

    /**
     * do load succ
     */
    void onLoad(WebView view, String url);

    /**
     * do load failure
     */
    void onError(WebView view, String url, String description);

    void onSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);

    /**
     * Gets the request URL, method, headers and a main-frame flag, and returns a
     * WebResourceResponse.
     */
    WebResourceResponse onIntercept(WebView webView, String url, String method, Map<String, String> headers, boolean isForMainFrame);
}
