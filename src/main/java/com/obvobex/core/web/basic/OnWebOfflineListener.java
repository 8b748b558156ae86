/*
 * Intercepts each request, with the main frame flagged; BasicWebView routes every one to
 * OfflineIntercept.
 */
package com.obvobex.core.web.basic;

import android.view.View;

import java.util.Map;

public interface OnWebOfflineListener {

    BasicWebResource onIntercept(View webView, String url, String method, Map<String, String> headers, boolean mainFrame);
}
