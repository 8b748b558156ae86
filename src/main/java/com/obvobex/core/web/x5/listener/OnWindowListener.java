package com.obvobex.core.web.x5.listener;

/**
 * Receives URLs that a link asks to open in a new window.
 */
public interface OnWindowListener {
    /**
     * do new window from link
     */
    void onNewWindow(String url);
}
