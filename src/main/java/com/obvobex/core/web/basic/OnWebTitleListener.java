/*
 * Reports the page title whenever the engine sees it change.
 */
package com.obvobex.core.web.basic;

import android.view.View;

public interface OnWebTitleListener {

    void onTitleChanged(View webView, String title);
}
