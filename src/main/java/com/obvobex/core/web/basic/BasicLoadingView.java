/*
 * A loading panel that switches between a default look and an app look with a name, an icon and a
 * percentage text. showLoading shows the default look, makes the panel visible and starts a
 * runnable that reposts itself every 100 ms while mShow is true. After start() switches to the app
 * look, each tick turns elapsed time into a progress figure and hides the panel once the timeout
 * passes. hideLoading fades the panel out over 300 ms, stops the ticks and posts the runnable that
 * sets it GONE and clears mShow.
 */
package com.obvobex.core.web.basic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvobex.core.R;
import com.obvobex.core.view.NetImageView;

public class BasicLoadingView extends RelativeLayout {

    /**
     * Set by start(); progress and timeout are measured from this moment.
     */
    private long mTime = 0;
    private long mTimeout = 10000;
    private long mDuration = 5000;
    private int mProgressColor = 0xFF333333;
    private boolean mShow = false;
    private boolean mApp = false;
    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            mShow = false;
        }
    };
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mShow) {
                return;
            }
            // Reposts before the mApp check, so ticks keep running in the default phase and pick
            // up start() within 100 ms.
            postDelayed(mRefreshRunnable, 100);
            if (!mApp) {
                return;
            }
            long time = System.currentTimeMillis() - mTime;
            // mTimeout stays positive, so the panel hides once more than mTimeout ms have passed
            // since start(), which is 10 s by default.
            if (mTimeout > 0 && mTimeout < time) {
                hideLoading();
                return;
            }
            int progress;
            // Rises linearly to 80 over mDuration, then 20 more per further mDuration, capped at
            // 99. With 5000 ms, 2500 ms gives 40 and 7500 ms gives 90.
            if (time < mDuration) {
                progress = (int) (80 * time / mDuration);
            } else {
                progress = (int) (20 * (time - mDuration) / mDuration) + 80;
                progress = progress < 99 ? progress : 99;
            }
            setLoadingProgress(progress);
        }
    };

    public BasicLoadingView(Context context) {
        this(context, null);
    }

    public BasicLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasicLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.qdoo_base_web_loading, this);
        // Runs the hide step directly, so the panel starts out GONE with mShow false.
        mHideRunnable.run();
    }

    @SuppressLint("SetTextI18n")
    private void setLoadingProgress(int progress) {
        TextView textView = findViewById(R.id.qdoo_base_web_loading_progress);
        textView.setTextColor(mProgressColor);
        // Eases the raw figure with a cubic curve that is flat mid-way. For 40, x becomes -0.2 and
        // 0.5 * (-0.008 + 1) = 0.496, which shows as 49%.
        progress = (int) (new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                x = 2.0F * x - 1.0F;
                return 0.5F * (x * x * x + 1.0F);
            }
        }.getInterpolation(progress / 100F) * 100);
        textView.setText(progress + "%");
    }

    public void setLoadingTimeout(long timeout) {
        mTimeout = timeout;
        if (mTimeout <= 0) {
            mTimeout = 10000;
        }
    }

    public void setLoadingDuration(long duration) {
        mDuration = duration;
        // A non-positive value falls back to 5000 ms, so the progress divisions never divide by
        // zero.
        if (mDuration <= 0) {
            mDuration = 5000;
        }
    }

    public void setLoadingColor(int color) {
        mProgressColor = color;
    }

    public void setLoadingName(String name) {
        ((TextView) findViewById(R.id.qdoo_base_web_loading_name)).setText(name);
    }

    public void setLoadingIcon(String icon) {
        ((NetImageView) findViewById(R.id.qdoo_base_web_loading_icon)).setImageUrl(icon, R.mipmap.qdoo_base_icon_default);
    }

    public void start() {
        mTime = System.currentTimeMillis();
        findViewById(R.id.qdoo_base_web_loading_def).animate().alpha(0f).setDuration(300).start();
        findViewById(R.id.qdoo_base_web_loading_app).animate().alpha(1f).setDuration(300).start();
        mApp = true;
    }

    public void showLoading() {
        findViewById(R.id.qdoo_base_web_loading_def).animate().alpha(1f).setDuration(300).start();
        findViewById(R.id.qdoo_base_web_loading_app).animate().alpha(0f).setDuration(300).start();
        mApp = false;
        mShow = true;
        // Removes a pending hide from an earlier hideLoading so it cannot blank the panel that was
        // just shown.
        removeCallbacks(mHideRunnable);
        post(mRefreshRunnable);
        setVisibility(VISIBLE);
        setLoadingProgress(0);
        // Stops a running fade-out, which would otherwise drive the alpha back to zero.
        animate().cancel();
        setAlpha(1F);
    }

    public void hideLoading() {
        if (mShow) {
            animate().alpha(0f).setDuration(300).start();
            removeCallbacks(mHideRunnable);
            removeCallbacks(mRefreshRunnable);
            postDelayed(mHideRunnable, 300);
        }
    }
}
