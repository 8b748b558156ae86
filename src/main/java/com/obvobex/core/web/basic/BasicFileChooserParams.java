/*
 * Wraps another IFileChooserParams and forwards each call to it, so callers can hold a usable
 * params object even when the wrapped one is null. With no base, each getter returns a neutral
 * default: mode 0, a null intent, a null filename hint and title, an empty accept-type array and
 * capture disabled.
 */
package com.obvobex.core.web.basic;

import android.content.Intent;

public class BasicFileChooserParams implements IFileChooserParams {

    /**
     * May be null and is never replaced; every method checks it.
     */
    private final IFileChooserParams mBase;

    public BasicFileChooserParams(IFileChooserParams base) {
        this.mBase = base;
    }

    @Override
    public int getMode() {
        if (mBase != null) {
            return mBase.getMode();
        }
        return 0;
    }

    @Override
    public Intent createIntent() {
        if (mBase != null) {
            return mBase.createIntent();
        }
        return null;
    }

    @Override
    public String[] getAcceptTypes() {
        if (mBase != null) {
            return mBase.getAcceptTypes();
        }
        return new String[0];
    }

    @Override
    public String getFilenameHint() {
        if (mBase != null) {
            return mBase.getFilenameHint();
        }
        return null;
    }

    @Override
    public CharSequence getTitle() {
        if (mBase != null) {
            return mBase.getTitle();
        }
        return null;
    }

    @Override
    public boolean isCaptureEnabled() {
        if (mBase != null) {
            return mBase.isCaptureEnabled();
        }
        return false;
    }
}
