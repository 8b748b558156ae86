/*
 * Base dialog that builds its content and window from subclass hooks. Dialog.show() runs onStart,
 * which inflates getContentLayoutId(), sets it as the content view and passes it to onInitView.
 * The overridden show() then sets the dim, a transparent background, zero decor padding, and the
 * size, gravity and animation from the getters. A gravity or animation of 0 keeps the window's own
 * value.
 */
package com.obvobex.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {

    /**
     * Time of the last dismiss made through delayDismiss, from System.currentTimeMillis; 0 until
     * the first one.
     */
    private long mLastDismiss = 0;

    public BaseDialog(@NonNull Context context) {
        super(context);
        // The owner activity is set only when the context is an Activity; any other context leaves
        // it unset.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    protected void refresh() {
        onRefreshView();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(getContentDimAmount());
            // A transparent window background and zero decor padding let the inflated layout
            // define the visible area edge to edge.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = getContentWidth();
            wl.height = getContentHeight();
            int gravity = getContentGravity();
            if (gravity != 0) {
                wl.gravity = gravity;
            }
            int ani = getContentAnimation();
            if (ani != 0) {
                window.setWindowAnimations(ani);
            }
            window.setAttributes(wl);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With a null root, the width and height on the layout's root are not applied, so
        // getContentWidth and getContentHeight decide the size. Each onStart inflates a fresh view
        // and calls onInitView again.
        View view = LayoutInflater.from(getContext()).inflate(getContentLayoutId(), null);
        setContentView(view);
        onInitView(view);
    }

    protected float getContentDimAmount() {
        return 0.7f;
    }

    protected int getContentWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    protected int getContentHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected abstract int getContentLayoutId();

    /**
     * Empty hook that refresh() calls; subclasses override it to update views already set up by
     * onInitView.
     */
    protected void onRefreshView() {

    }

    protected abstract void onInitView(View contentView);

    protected abstract int getContentAnimation();

    protected abstract int getContentGravity();

    public void delayDismiss(long delayedOfMilliseconds) {
        // A call within delayedOfMilliseconds of the previous dismiss made through this method is
        // ignored. For example, with delay 300 and the last dismiss 100 ms ago, nothing happens.
        // mLastDismiss starts at 0, so the first call always dismisses. A delay of 0 or less always
        // dismisses.
        if (delayedOfMilliseconds > 0 && (System.currentTimeMillis() - mLastDismiss < delayedOfMilliseconds)) {
            return;
        }
        mLastDismiss = System.currentTimeMillis();
        super.dismiss();
    }
}
