/*
 * Asked about each link the page navigates to, and answers with a boolean.
 */
package com.obvobex.core.web.basic;

import android.view.View;

public interface OnWebOverrideLinkListener {

    boolean shouldOverrideUrlLink(View webView, String url);
}
