/*
 * Forwards confirm and cancel to a wrapped IJsResult; when that result is null, both calls do
 * nothing.
 */
package com.obvobex.core.web.basic;

public class BasicJsResult implements IJsResult {

    private final IJsResult mBase;

    public BasicJsResult(IJsResult base) {
        this.mBase = base;
    }

    @Override
    public void confirm() {
        if (mBase != null) {
            mBase.confirm();
        }
    }

    @Override
    public void cancel() {
        if (mBase != null) {
            mBase.cancel();
        }
    }
}
