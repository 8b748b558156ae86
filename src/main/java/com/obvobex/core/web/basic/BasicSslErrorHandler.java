/*
 * Forwards proceed and cancel to a wrapped ISslErrorHandler, and ignores both calls when the
 * wrapped handler is null.
 */
package com.obvobex.core.web.basic;

public class BasicSslErrorHandler implements ISslErrorHandler {

    private final ISslErrorHandler mBase;

    public BasicSslErrorHandler(ISslErrorHandler base) {
        this.mBase = base;
    }

    @Override
    public void proceed() {
        if (mBase != null) {
            mBase.proceed();
        }
    }

    @Override
    public void cancel() {
        if (mBase != null) {
            mBase.cancel();
        }
    }
}
