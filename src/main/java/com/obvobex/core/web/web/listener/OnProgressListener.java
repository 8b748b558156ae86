/*
 * Callback for a WebView's page-load progress, reported as an int.
 */
package com.obvobex.core.web.web.listener;

import android.webkit.WebView;

public interface OnProgressListener {

    void onProgressChanged(WebView wv, int progress);

}
