/*
 * Asked to show a file chooser; BasicWebView answers the callback with the picked URI, or with an
 * empty array on failure.
 */
package com.obvobex.core.web.basic;

import android.net.Uri;
import android.view.View;

public interface OnWebFileListener {

    boolean onShowFileChooser(View webView, BasicValueCallback<Uri[]> filePathCallback, BasicFileChooserParams fileChooserParams);
}
