/*
 * Page-load lifecycle callbacks: start, finish, SSL error, load error and per-request
 * interception.
 */
package com.obvobex.core.web.web.listener;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

public interface OnLoadListener {

    void onStart(WebView wv, String url);

    void onLoad(WebView wv, String url);

    void onSslError(WebView wv, SslErrorHandler handler, SslError error);

    void onError(WebView wv, String url, String error);

    /**
     * A returned WebResourceResponse stands in for the network result of that request, including
     * non-main-frame requests.
     */
    WebResourceResponse onIntercept(WebView wv, String url, String method, Map<String, String> headers, boolean mainFrame);

}
