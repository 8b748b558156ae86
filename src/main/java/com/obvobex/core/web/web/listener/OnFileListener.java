/*
 * Callbacks for page file-input requests; one form returns several Uris, the other one Uri with
 * accept type and capture.
 */
package com.obvobex.core.web.web.listener;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface OnFileListener {

    boolean onShowFileChooser(WebView wv, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params);

    boolean openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture);

}
