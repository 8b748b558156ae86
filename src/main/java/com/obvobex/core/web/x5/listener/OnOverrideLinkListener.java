/*
 * Declares one callback taking a WebView and a URL and returning a boolean.
 */
package com.obvobex.core.web.x5.listener;

import com.tencent.smtt.sdk.WebView;

public interface OnOverrideLinkListener {
    boolean shouldOverrideUrlLink(WebView view, String url);
}
