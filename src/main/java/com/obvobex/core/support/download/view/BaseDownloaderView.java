/*
 * Shows one download task in an inflated layout and redraws it on a 100 ms timer. Attaching to a
 * window starts a loop that calls onRefreshProgress and posts the next tick while a task is set;
 * detaching ends it. setDownloadTask swaps the task and either posts an immediate redraw or, when
 * called again within 100 ms, only makes sure the loop runs.
 */
package com.obvobex.core.support.download.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvobex.core.support.download.core.DownloaderTask;

public abstract class BaseDownloaderView extends RelativeLayout {

    private DownloaderTask mTask = null;
    /**
     * Time of the last setDownloadTask call, used to throttle immediate redraws.
     */
    private long mLast = 0;
    /**
     * Starts true, so no loop runs before onAttachedToWindow.
     */
    private boolean mStop = true;
    private boolean mPending = false;

    public BaseDownloaderView(Context context) {
        this(context, null);
    }

    public BaseDownloaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseDownloaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Runs inside the constructor, so getViewLayoutId and onInitView must not rely on subclass
        // fields, which are not yet assigned.
        LayoutInflater.from(context).inflate(getViewLayoutId(), this);
        onInitView();
    }

    public void setDownloadTask(final DownloaderTask task) {
        this.mTask = task;
        // Example: calls at 0 ms and 250 ms each post a redraw; a call 50 ms after another only
        // relies on the pending tick.
        if (System.currentTimeMillis() - mLast > 100) {
            post(new Runnable() {
                @Override
                public void run() {
                    invalidateState();
                }
            });
        } else {
            callRefreshState();
        }
        mLast = System.currentTimeMillis();
    }

    public DownloaderTask getDownloaderTask() {
        return mTask;
    }

    @SuppressLint("SetTextI18n")
    private void invalidateState() {
        if (mTask == null) {
            return;
        }
        onRefreshProgress(mTask);
        callRefreshState();
    }

    private void callRefreshState() {
        if (mTask == null) {
            return;
        }
        // mPending allows at most one delayed refresh in flight; mStop ends the loop.
        if (!mPending && !mStop) {
            mPending = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the delayed refresh clears it, so the loop posts its next tick while a
                    // refresh posted by setDownloadTask starts no second loop.
                    mPending = false;
                    invalidateState();
                }
            }, 100);
        }
    }

    public void startRefreshState() {
        mStop = false;
        // With no task set the loop does not start here; a later setDownloadTask starts it
        // instead.
        callRefreshState();
    }

    public void stopRefreshState() {
        mStop = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRefreshState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRefreshState();
    }

    protected abstract int getViewLayoutId();
    protected abstract void onInitView();
    protected abstract void onRefreshProgress(final DownloaderTask task);

}
