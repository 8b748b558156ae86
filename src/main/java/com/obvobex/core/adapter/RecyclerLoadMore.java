package com.obvobex.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表加载更多
 *
 * Calls back while the list scrolls and its last visible row is within lastCount rows of the
 * end. Calls come at most once per lastDelay milliseconds; the listener decides whether a page
 * is really fetched. The layout manager is read at each scroll, so it may be set later.
 */
public class RecyclerLoadMore {

    public interface OnLoadMoreListener {
        /**
         * @param last  adapter position of the last visible row
         * @param count number of rows in the list
         */
        void onLoadMore(RecyclerView recyclerView, int last, int count);
    }

    private final OnLoadMoreListener mListener;
    private int mLastCount = 1;
    private int mLastDelay = 0;
    private long mLastTime = 0;

    public RecyclerLoadMore(RecyclerView recyclerView, OnLoadMoreListener listener) {
        mListener = listener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkLoadMore(recyclerView);
            }
        });
    }

    /**
     * How many rows from the end the last visible row may be for a call.
     */
    public void setLastCount(int lastCount) {
        mLastCount = lastCount;
    }

    /**
     * The least time in milliseconds between two calls.
     */
    public void setLastDelay(int lastDelay) {
        mLastDelay = lastDelay;
    }

    private void checkLoadMore(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || mListener == null || layoutManager.getChildCount() == 0) {
            return;
        }
        View lastChild = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
        if (lastChild == null) {
            return;
        }
        int last = layoutManager.getPosition(lastChild);
        int count = layoutManager.getItemCount();
        if (last < 0 || count - 1 - last > mLastCount) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - mLastTime < mLastDelay) {
            return;
        }
        mLastTime = now;
        mListener.onLoadMore(recyclerView, last, count);
    }
}
