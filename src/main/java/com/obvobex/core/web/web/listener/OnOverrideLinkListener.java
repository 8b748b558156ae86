/*
 * Callback that decides whether the given navigation URL is handled by the app.
 */
package com.obvobex.core.web.web.listener;

import android.webkit.WebView;

public interface OnOverrideLinkListener {

    boolean shouldOverrideUrlLink(WebView wv, String url);

}
