/*
 * Declares one callback that gets a WebView and its new progress integer.
 */
package com.obvobex.core.web.x5.listener;

import com.tencent.smtt.sdk.WebView;

public interface OnProgressListener {
    void onProgressChanged(WebView webView, int newProgress);
}
