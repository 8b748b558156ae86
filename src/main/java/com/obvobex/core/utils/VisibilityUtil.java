/*
 * Fades one view in and out over 300 ms and reports each change to an optional listener. showView
 * cancels any running fade and pending hide, then fades from alpha 0 to 1. hideView runs or posts
 * mDelayHideRunnable, which fades to 0 and posts mHideAnimRunnable 300 ms later to set GONE and
 * report false. mShow stays true from showView until that final step, so a showView during a
 * fade-out cancels the pending GONE.
 */
package com.obvobex.core.utils;

import android.view.View;
import android.view.ViewPropertyAnimator;

public class VisibilityUtil {

    private boolean mShow = false;
    private ViewPropertyAnimator mAnim = null;
    private final View mView;
    private OnVisibilityListener mListener;

    public void setOnVisibilityListener(OnVisibilityListener onVisibilityListener) {
        this.mListener = onVisibilityListener;
    }

    public VisibilityUtil(View view) {
        this.mView = view;
    }

    public void showView() {
        if (mView == null) return;
        if (mAnim != null) {
            mAnim.cancel();
            mAnim = null;
        }
        mShow = true;
        // Removing both runnables stops an earlier hideView from fading or hiding the view after
        // this show.
        mView.removeCallbacks(mHideAnimRunnable);
        mView.removeCallbacks(mDelayHideRunnable);
        mView.setAlpha(0);
        mView.setVisibility(View.VISIBLE);
        mAnim = mView.animate()
                .alpha(1)
                .setDuration(300);
        mAnim.start();
        if (mListener != null) {
            mListener.onVisibilityChange(true);
        }
    }

    public void hideView(int delay) {
        if (mView == null) return;
        // A delay of 0 or less starts the fade-out at once, on the calling thread.
        if (delay <= 0) {
            mDelayHideRunnable.run();
        } else {
            mView.postDelayed(mDelayHideRunnable, delay);
        }
    }

    public boolean isShow() {
        return mShow;
    }

    private Runnable mHideAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mShow = false;
            mView.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onVisibilityChange(false);
            }
        }
    };

    private Runnable mDelayHideRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipped once the view has been hidden, so a later hideView neither fades it again
            // nor fires the listener a second time.
            if (mShow) {
                if (mAnim != null) {
                    mAnim.cancel();
                    mAnim = null;
                }
                mAnim = mView.animate()
                        .alpha(0)
                        .setDuration(300);
                mAnim.start();
                mView.removeCallbacks(mHideAnimRunnable);
                // The 300 ms delay matches the fade duration, so GONE is set only after alpha has
                // reached 0.
                mView.postDelayed(mHideAnimRunnable, 300);
            }
        }
    };

    public View getView() {
        return mView;
    }

    public interface OnVisibilityListener {
        void onVisibilityChange(boolean visibility);
    }
}
