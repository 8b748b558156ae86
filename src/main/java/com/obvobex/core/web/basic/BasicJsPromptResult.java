/*
 * Forwards confirm, confirm with a result string, and cancel to a wrapped IJsPromptResult, and
 * silently drops each call when the wrapped result is null.
 */
package com.obvobex.core.web.basic;

public class BasicJsPromptResult implements IJsPromptResult {

    private final IJsPromptResult mBase;

    public BasicJsPromptResult(IJsPromptResult base) {
        this.mBase = base;
    }

    @Override
    public void confirm(String result) {
        if (mBase != null) {
            mBase.confirm(result);
        }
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
