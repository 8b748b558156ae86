package com.obvobex.core.web.basic;

public interface OnWebConsoleListener {

    /**
     * The line number arrives as a String here.
     */
    boolean onConsoleMessage(String message, String lineNumber, String source, int level);
}
