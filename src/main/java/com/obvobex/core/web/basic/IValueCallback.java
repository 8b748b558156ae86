package com.obvobex.core.web.basic;

/**
 * Single-value callback. The file chooser uses it with Uri[].
 */
public interface IValueCallback<T> {

    /**
     * Invoked when the value is available.
     */
    void onReceiveValue(T value);
}
