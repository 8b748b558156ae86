package com.obvobex.core.support.fixbug;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * In a full screen window adjustResize has no effect (Android issue 5497), so the keyboard covers
 * the lower part of the content. This helper watches the visible frame and, while the keyboard is
 * up in full screen, sets the content's height to end where the keyboard begins.
 */
public class FixAndroidBug5497Workaround {

    private final Activity mActivity;
    private final ViewGroup mContent;
    private View mResizedChild = null;
    private int mOriginalHeight = 0;
    private int mLastHeight = -1;

    /**
     * May be called before the content view is set; the child of the content frame is looked up
     * on each layout pass, so a view set or replaced later is handled too.
     */
    public static void assistActivity(Activity activity) {
        new FixAndroidBug5497Workaround(activity);
    }

    private FixAndroidBug5497Workaround(Activity activity) {
        mActivity = activity;
        mContent = activity.findViewById(android.R.id.content);
        if (mContent == null) {
            return;
        }
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private boolean isFullScreen() {
        int flags = mActivity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private void possiblyResizeChildOfContent() {
        View child = mContent.getChildAt(0);
        if (child != mResizedChild) {
            // A new child starts from its own layout height.
            restore();
            mResizedChild = child;
            mLastHeight = -1;
            if (child == null) {
                return;
            }
            mOriginalHeight = child.getLayoutParams() != null ? child.getLayoutParams().height
                    : ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (child == null) {
            return;
        }
        int height = mOriginalHeight;
        if (isFullScreen()) {
            Rect visible = new Rect();
            child.getWindowVisibleDisplayFrame(visible);
            int rootHeight = child.getRootView().getHeight();
            int keyboardHeight = rootHeight - visible.bottom;
            // More than a quarter of the screen hidden at the bottom is taken as the keyboard.
            if (rootHeight > 0 && keyboardHeight > rootHeight / 4) {
                int[] location = new int[2];
                child.getLocationOnScreen(location);
                height = visible.bottom - location[1];
            }
        }
        if (height != mLastHeight) {
            mLastHeight = height;
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params != null && params.height != height) {
                params.height = height;
                child.requestLayout();
            }
        }
    }

    private void restore() {
        if (mResizedChild != null && mResizedChild.getLayoutParams() != null
                && mResizedChild.getLayoutParams().height != mOriginalHeight) {
            mResizedChild.getLayoutParams().height = mOriginalHeight;
            mResizedChild.requestLayout();
        }
    }
}
