/*
 * Reports page load progress; BasicWebView shows only values from 20 to 99.
 */
package com.obvobex.core.web.basic;

import android.view.View;

public interface OnWebProgressListener {

    void onProgressChanged(View webView, int newProgress);
}
