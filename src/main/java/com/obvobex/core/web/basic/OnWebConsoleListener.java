/*
 * Receives page console messages with their level, source and line number.
 */
package com.obvobex.core.web.basic;

public interface OnWebConsoleListener {

    boolean onConsoleMessage(String level, String message, String sourceId, int lineNumber);
}
