/*
 * Callback carrying a WebView's new page title whenever it changes.
 */
package com.obvobex.core.web.web.listener;

import android.webkit.WebView;

public interface OnTitleListener {

    void onTitleChanged(WebView wv, String title);

}
