/*
 * Shows a list of image pages as a banner. With more than one page, the adapter reports
 * Integer.MAX_VALUE items and maps each position to a page with a modulo, which makes the banner
 * endless. mCurrent holds the adapter position, and the dots derive the page from it. One
 * self-reposting runnable turns the pages. start posts it only when the view is visible, untouched
 * and has more than one page. stop removes it. Touch, window visibility, attach/detach and new
 * data all call start or stop.
 */
package com.obvobex.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvobex.core.request.model.ItemResourceModel;
import com.obvobex.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of image pages in a horizontal RecyclerView that snaps page by page. With more than one
 * page it loops without end and turns to the next page every interval, except while touched or
 * off screen. Dots at the bottom mark the current page.
 */
public class RecyclerBanner extends FrameLayout {

    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final LinearLayout mIndicator;
    private final BannerAdapter mAdapter = new BannerAdapter();
    private final List<ItemResourceModel> mData = new ArrayList<>();
    private int mInterval = 3000;
    /**
     * Adapter position, not page index. The page is mCurrent % page count.
     */
    private int mCurrent = 0;
    /**
     * Guards start against posting the runnable a second time.
     */
    private boolean mPlaying = false;
    private boolean mTouching = false;
    private boolean mVisible = false;
    private OnSwitchRvBannerListener mSwitchListener = null;
    private OnRvBannerClickListener mClickListener = null;

    /**
     * Each run advances one adapter position and reposts itself, so one post keeps the loop going
     * until stop removes it.
     */
    private final Runnable mTurnRunnable = new Runnable() {
        @Override
        public void run() {
            if (mData.size() > 1) {
                mCurrent++;
                // The scroll listener later sees the same position and leaves mCurrent unchanged.
                mRecyclerView.smoothScrollToPosition(mCurrent);
                refreshIndicator();
                postDelayed(this, mInterval);
            }
        }
    };

    public RecyclerBanner(Context context) {
        this(context, null);
    }

    public RecyclerBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Makes flings and smooth scrolls settle on one whole page.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // A page turned by hand becomes the current one once the snap has settled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Once the snap has settled, the page filling the view is the only completely
                    // visible item.
                    int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (position != RecyclerView.NO_POSITION && position != mCurrent) {
                        mCurrent = position;
                        refreshIndicator();
                    }
                }
            }
        });
        // Added before the indicator, so FrameLayout draws the dots on top of the pages.
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        int margin = DensityUtil.dp2px(8);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = margin;
        addView(mIndicator, params);
    }

    /**
     * Time between two turns, in milliseconds.
     */
    public void setIndicatorInterval(int millis) {
        // Zero or a negative value falls back to 3000 ms.
        mInterval = millis > 0 ? millis : 3000;
        // The pending turn was posted with the old interval, so it is removed and posted again.
        if (mPlaying) {
            stop();
            start();
        }
    }

    public void setRvBannerData(List<ItemResourceModel> data) {
        // Cancels any pending turn before the list it would scroll changes.
        stop();
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // Starting in the middle of the endless range lets the user scroll either way.
        mCurrent = mData.size() > 1 ? (Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2) % mData.size() : 0;
        // mCurrent is a multiple of the page count, so it shows page 0. With 5 pages, 1073741823 %
        // 5 = 3, which gives 1073741820.
        mAdapter.notifyDataSetChanged();
        // Jumps without animation to the position chosen above.
        mRecyclerView.scrollToPosition(mCurrent);
        createIndicator();
        // Does nothing with one page or while hidden.
        start();
    }

    /**
     * Called when a page is bound, to fill its image view.
     */
    public void setOnSwitchRvBannerListener(OnSwitchRvBannerListener listener) {
        mSwitchListener = listener;
        // Rebinds the pages already shown, so the new listener fills them too.
        mAdapter.notifyDataSetChanged();
    }

    public void setOnRvBannerClickListener(OnRvBannerClickListener listener) {
        mClickListener = listener;
    }

    private void start() {
        if (!mPlaying && mVisible && !mTouching && mData.size() > 1) {
            mPlaying = true;
            // The first turn comes after a full interval, not at once.
            postDelayed(mTurnRunnable, mInterval);
        }
    }

    private void stop() {
        mPlaying = false;
        removeCallbacks(mTurnRunnable);
    }

    private void createIndicator() {
        mIndicator.removeAllViews();
        // Zero or one page gets no dots. refreshIndicator then returns early because the count is
        // 0.
        if (mData.size() <= 1) {
            return;
        }
        int size = DensityUtil.dp2px(6);
        int margin = DensityUtil.dp2px(3);
        for (int i = 0; i < mData.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(Color.WHITE);
            dot.setBackground(drawable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            mIndicator.addView(dot, params);
        }
        refreshIndicator();
    }

    private void refreshIndicator() {
        int count = mIndicator.getChildCount();
        if (count == 0) {
            return;
        }
        // There is one dot per page, so count equals the page count. With 5 pages, position
        // 1073741821 selects dot 1.
        int selected = mCurrent % count;
        for (int i = 0; i < count; i++) {
            mIndicator.getChildAt(i).setAlpha(i == selected ? 1f : 0.4f);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No turn while a finger is on the banner.
        switch (ev.getActionMasked()) {
            // The parent sees the event before the RecyclerView, so turning stops even when the
            // list takes the drag.
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                stop();
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL also resumes turning, for gestures that a parent takes over.
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                start();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any state other than VISIBLE stops the turns.
        mVisible = visibility == VISIBLE;
        if (mVisible) {
            start();
        } else {
            stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The window may already be visible when the view is attached, and no visibility change
        // may follow.
        mVisible = getWindowVisibility() == VISIBLE;
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the runnable posted on this view, so it does not go on turning a detached
        // banner.
        mVisible = false;
        stop();
    }

    private class BannerAdapter extends RecyclerView.Adapter<BannerHolder> {

        @NonNull
        @Override
        public BannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            NetImageView imageView = new NetImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new BannerHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull final BannerHolder holder, int position) {
            // getItemCount is 0 when there is no data, so the size here is at least 1. With 3
            // pages, position 1073741824 binds page 1.
            final int realPosition = position % mData.size();
            if (mSwitchListener != null) {
                mSwitchListener.switchBanner(realPosition, holder.imageView);
            }
            // A new click listener is set on each bind, because recycled holders show other pages.
            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onClick(realPosition, v);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Endless with more than one page; the position is taken modulo the page count.
            return mData.size() > 1 ? Integer.MAX_VALUE : mData.size();
        }
    }

    private static class BannerHolder extends RecyclerView.ViewHolder {

        final NetImageView imageView;

        BannerHolder(NetImageView itemView) {
            super(itemView);
            this.imageView = itemView;
        }
    }

    /**
     * Called on each bind with the page index, not the adapter position.
     */
    public interface OnSwitchRvBannerListener {
        void switchBanner(int position, NetImageView imageView);
    }

    /**
     * Receives the page index and the clicked image view.
     */
    public interface OnRvBannerClickListener {
        void onClick(int position, View view);
    }
}
