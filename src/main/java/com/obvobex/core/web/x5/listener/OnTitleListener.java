/*
 * Declares one callback that gets a WebView and its changed title string.
 */
package com.obvobex.core.web.x5.listener;

import com.tencent.smtt.sdk.WebView;

public interface OnTitleListener {

    void onTitleChanged(WebView webView, String title);
}
