package com.obvobex.core.support.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvobex.core.support.acts.IActivityLayout;

/**
 * Wraps an activity's content. A drag that starts at a tracked edge moves the content with the
 * finger; released past the threshold (or flung outwards) the content slides off the screen and
 * the activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout implements IActivityLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
    public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;

    /**
     * Share of the width (or height) the content must be dragged before a release finishes.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;

    private final ViewDragHelper mDragHelper;
    private Activity mActivity;
    private View mContentView;
    private boolean mEnable = true;
    private int mEdgeFlags = EDGE_LEFT;
    private int mTrackingEdge = 0;
    private float mScrollPercent = 0f;
    private int mContentLeft = 0;
    private int mContentTop = 0;
    private boolean mFinishing = false;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mDragHelper.setEdgeTrackingEnabled(mEdgeFlags);
    }

    /**
     * Any combination of EDGE_LEFT, EDGE_RIGHT and EDGE_BOTTOM.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlags = edgeFlags;
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /**
     * Slides the content off through the first tracked edge and finishes the activity when it is
     * gone; without a laid-out content view the activity finishes at once.
     */
    public void scrollToFinishActivity() {
        if (mContentView == null || getWidth() == 0 || getHeight() == 0) {
            finishActivity();
            return;
        }
        int left = 0, top = 0;
        if ((mEdgeFlags & EDGE_LEFT) != 0) {
            mTrackingEdge = EDGE_LEFT;
            left = getWidth();
        } else if ((mEdgeFlags & EDGE_RIGHT) != 0) {
            mTrackingEdge = EDGE_RIGHT;
            left = -getWidth();
        } else {
            mTrackingEdge = EDGE_BOTTOM;
            top = -getHeight();
        }
        if (mDragHelper.smoothSlideViewTo(mContentView, left, top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            finishActivity();
        }
    }

    private void finishActivity() {
        if (!mFinishing && mActivity != null && !mActivity.isFinishing()) {
            mFinishing = true;
            mActivity.finish();
            mActivity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public int getLayoutIndex() {
        // Negative, so the activity wraps its content with this layout.
        return -1;
    }

    @Override
    public ViewGroup getViewGroup() {
        return this;
    }

    /**
     * The given view group is added to this layout right after this call and becomes the view
     * that is dragged.
     */
    @Override
    public void bindContentView(Activity activity, ViewGroup viewGroup) {
        mActivity = activity;
        mContentView = viewGroup;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnable || mContentView == null) {
            return false;
        }
        try {
            return mDragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Pointer ids the helper has not seen (multi touch) are not a swipe.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable || mContentView == null) {
            return super.onTouchEvent(event);
        }
        try {
            mDragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException ignored) {
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout pass during a drag keeps the content where the finger put it.
        if (mContentView != null && (mContentLeft != 0 || mContentTop != 0)) {
            mContentView.offsetLeftAndRight(mContentLeft - mContentView.getLeft());
            mContentView.offsetTopAndBottom(mContentTop - mContentView.getTop());
        }
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (child != mContentView || !mEnable || mFinishing) {
                return false;
            }
            // A drag already under way keeps its edge; a new one must start at a tracked edge.
            if (mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE && mTrackingEdge != 0) {
                return true;
            }
            if (mDragHelper.isEdgeTouched(EDGE_LEFT & mEdgeFlags, pointerId)) {
                mTrackingEdge = EDGE_LEFT;
            } else if (mDragHelper.isEdgeTouched(EDGE_RIGHT & mEdgeFlags, pointerId)) {
                mTrackingEdge = EDGE_RIGHT;
            } else if (mDragHelper.isEdgeTouched(EDGE_BOTTOM & mEdgeFlags, pointerId)) {
                mTrackingEdge = EDGE_BOTTOM;
            } else {
                return false;
            }
            return true;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return mEdgeFlags & (EDGE_LEFT | EDGE_RIGHT);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return mEdgeFlags & EDGE_BOTTOM;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (mTrackingEdge == EDGE_LEFT) {
                return Math.min(child.getWidth(), Math.max(left, 0));
            } else if (mTrackingEdge == EDGE_RIGHT) {
                return Math.min(0, Math.max(left, -child.getWidth()));
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (mTrackingEdge == EDGE_BOTTOM) {
                return Math.min(0, Math.max(top, -child.getHeight()));
            }
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mContentLeft = left;
            mContentTop = top;
            if (mTrackingEdge == EDGE_BOTTOM) {
                mScrollPercent = Math.abs((float) top / mContentView.getHeight());
            } else {
                mScrollPercent = Math.abs((float) left / mContentView.getWidth());
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int height = releasedChild.getHeight();
            int left = 0, top = 0;
            if (mTrackingEdge == EDGE_LEFT) {
                left = xvel > 0 || (xvel == 0 && mScrollPercent > SCROLL_THRESHOLD) ? width : 0;
            } else if (mTrackingEdge == EDGE_RIGHT) {
                left = xvel < 0 || (xvel == 0 && mScrollPercent > SCROLL_THRESHOLD) ? -width : 0;
            } else if (mTrackingEdge == EDGE_BOTTOM) {
                top = yvel < 0 || (yvel == 0 && mScrollPercent > SCROLL_THRESHOLD) ? -height : 0;
            }
            mDragHelper.settleCapturedViewAt(left, top);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // Settled off the screen: the activity is done; settled back: a new drag may
                // pick any tracked edge.
                if (mScrollPercent >= 1f) {
                    finishActivity();
                } else {
                    mTrackingEdge = 0;
                }
            }
        }
    }
}
