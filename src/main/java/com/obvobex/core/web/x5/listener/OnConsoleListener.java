/*
 * Declares one callback taking a console message's level, text, source id and line number,
 * returning a boolean.
 */
package com.obvobex.core.web.x5.listener;

public interface OnConsoleListener {

    boolean onConsoleMessage(String level, String message, String sourceId, int lineNumber);
}
