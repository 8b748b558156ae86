/*
 * Called with the URL that the page asks to open in a new window.
 */
package com.obvobex.core.web.basic;

public interface OnWebWindowListener {

    void onNewWindow(String url);
}
