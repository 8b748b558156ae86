/*
 * Declares one callback that gets the WebView, a ValueCallback for an array of Uris and the
 * chooser parameters, and returns a boolean.
 */
package com.obvobex.core.web.x5.listener;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public interface OnFileListener {

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
