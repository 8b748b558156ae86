/*
 * Callback for WebView console output: severity level, message text, source and line.
 */
package com.obvobex.core.web.web.listener;

public interface OnConsoleListener {

    boolean onConsoleMessage(String level, String message, String sourceId, int lineNumber);

}
