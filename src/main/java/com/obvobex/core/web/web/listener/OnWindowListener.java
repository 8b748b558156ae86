/*
 * Callback that receives the URL when a page asks for a new window.
 */
package com.obvobex.core.web.web.listener;

public interface OnWindowListener {

    void onNewWindow(String url);

}
