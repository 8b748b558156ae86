package com.obvobex.core.web.web.listener;

public interface OnConsoleListener {

    boolean onConsoleMessage(String msg, String source, String level, int line);

}
