/*
 * Passes each received value to a wrapped IValueCallback of the same type, and drops it when that
 * callback is null.
 */
package com.obvobex.core.web.basic;

public class BasicValueCallback<T> implements IValueCallback<T> {

    private final IValueCallback<T> mBase;

    public BasicValueCallback(IValueCallback<T> base) {
        this.mBase = base;
    }

    @Override
    public void onReceiveValue(T value) {
        if (mBase != null) {
            mBase.onReceiveValue(value);
        }
    }
}
