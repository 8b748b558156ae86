/*
 * Wraps one platform Toast created up front, forwards each IToast setter to it and returns itself
 * for chaining; show and cancel go straight to that Toast.
 */
package com.obvobex.core.support.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastSystem implements IToast {

    private Toast mToast;

    public static IToast makeText(Context context, CharSequence s, long millis) {
        return new ToastSystem(context).setText(s).setDuration(millis);
    }

    @SuppressLint("ShowToast")
    private ToastSystem(Context context) {
        // Starts with empty text, which makeText fills through setText before returning the toast.
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    @Override
    public IToast setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    @Override
    public IToast setDuration(long millis) {
        // The long is truncated to int and passed on unchanged, so only 0 (LENGTH_SHORT) and 1
        // (LENGTH_LONG) match the platform constants; no millisecond conversion happens here,
        // unlike ToastCustom.
        mToast.setDuration((int) millis);
        return this;
    }

    @Override
    public IToast setView(View view) {
        mToast.setView(view);
        return this;
    }

    @Override
    public IToast setMargin(float horizontalMargin, float verticalMargin) {
        mToast.setMargin(horizontalMargin, verticalMargin);
        return this;
    }

    @Override
    public IToast setText(CharSequence s) {
        mToast.setText(s);
        return this;
    }

    @Override
    public void show() {
        if (mToast != null) {
            mToast.show();
        }
    }

    @Override
    public void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

}
