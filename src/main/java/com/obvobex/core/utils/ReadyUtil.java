/*
 * Holds a value and a ready flag. checkReady runs a listener at once if the flag is set, otherwise
 * queues it. callReady sets the flag, passes the current value to each queued listener in order,
 * and clears the queue. callReset clears only the flag; the value and the queue are left as they
 * are.
 */
package com.obvobex.core.utils;

import java.util.ArrayList;
import java.util.List;

public class ReadyUtil<T> {

    public interface OnReadyListener<T> {
        void onReady(T value);
    }

    private final List<OnReadyListener<T>> mPending = new ArrayList<>();
    private T mValue = null;
    private boolean mReady = false;

    public T getValue() {
        return mValue;
    }

    public ReadyUtil<T> setValue(T value) {
        mValue = value;
        return this;
    }

    public void callReset() {
        mReady = false;
    }

    public void callReady() {
        mReady = true;
        for (int i = 0; i < mPending.size(); i++) {
            mPending.get(i).onReady(mValue);
        }
        mPending.clear();
    }

    public void checkReady(OnReadyListener<T> listener) {
        if (listener == null) return;
        if (mReady) {
            listener.onReady(mValue);
        } else {
            mPending.add(listener);
        }
    }
}
