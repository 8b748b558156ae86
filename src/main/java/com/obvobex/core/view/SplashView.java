/*
 * Runs a splash layer over the screen. showAd reads the splash options from the app config, fills
 * in the logo, name and fallback image, starts the skip countdown and, if an ad is configured, has
 * AdManager render it into the mSplashView frame. The layer is ended by a tap on the skip label or
 * by the countdown finishing: both go through hideView, which fades the layer for 300 ms and then
 * runs mHideRunnable. mHideRunnable resets the state, empties the frame and calls the
 * OnHiddenListener. mShow guards both ends: showAd is ignored while the layer is showing, and
 * hideView is ignored when it is not.
 */
package com.obvobex.core.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvobex.core.QDoo;
import com.obvobex.core.R;
import com.obvobex.core.ad.IAdListener;
import com.obvobex.core.ad.IAdView;
import com.obvobex.core.manager.AdManager;
import com.obvobex.core.request.model.AppConfigModel;
import com.obvobex.core.request.model.ItemAdModel;
import com.obvobex.core.utils.TextUtil;

/**
 * 开屏广告组件
 */

public class SplashView extends RelativeLayout {

    /**
     * Container handed to the ad SDK as the splash slot; its children are removed on every hide.
     */
    private FrameLayout mSplashView;
    /**
     * Stays gone until the first countdown tick makes it visible.
     */
    private TextView mSkipView;
    private CountDownTimer mDownTimer;
    private OnHiddenListener mOnHiddenListener = null;
    private NetImageView mNoAdView = null;
    /**
     * True from a successful showAd until mHideRunnable runs, including the 300 ms fade.
     */
    private boolean mShow = false;

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.qdoo_base_view_splash, this);
        mSplashView = findViewById(R.id.qdoo_base_splash_frame);
        mSkipView = findViewById(R.id.qdoo_base_splash_close);
        mSkipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView();
            }
        });
    }

    public void showAd(Activity activity, OnHiddenListener onHiddenListener) {
        // Returns before the listener is replaced, so a second call during a showing keeps the
        // first caller's listener.
        if (mShow) {
            return;
        }
        mOnHiddenListener = onHiddenListener;
        final AppConfigModel config = AppConfigModel.getConfig();
        // The time is used as CountDownTimer milliseconds, so a value of 0 or below, like a
        // missing config, ends the splash at once and the listener is called synchronously.
        if (config == null || config.getSplashOptions() == null || config.getSplashOptions().getTime() <= 0) {
            // Nothing is showing, so hideView would return at once: hide now and report it.
            mHideRunnable.run();
        } else {
            mShow = true;
            // hideView fades alpha to 0 and never restores it, so a new showing must reset it.
            setAlpha(1);
            setVisibility(VISIBLE);
            // Drops any queued hide so that it cannot end this showing early.
            removeCallbacks(mHideRunnable);
            mSplashView.setVisibility(View.VISIBLE);
            mSkipView.setVisibility(View.GONE);
            // Logo
            NetImageView logoView = findViewById(R.id.qdoo_base_splash_logo);
            logoView.setImageUrl(config.getSplashOptions().getIcon(), R.mipmap.qdoo_base_icon_default);
            TextView nameView = findViewById(R.id.qdoo_base_splash_name);
            // 无广告时显示的配置图片
            mNoAdView = findViewById(R.id.qdoo_base_splash_img);
            mNoAdView.setImageUrl(config.getSplashOptions().getImage());
            // The config is captured, so the link is read from the splash options when the tap
            // happens.
            mNoAdView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    QDoo.openLink(v.getContext(), config.getSplashOptions().getLink(), null);
                }
            });
            // The fallback image stays visible unless the ad reports onLoad.
            mNoAdView.setVisibility(VISIBLE);
            // 名称
            TextUtil.setTextViewText(nameView, config.getSplashOptions().getName());
            // 倒计时
            initCountDown(config.getSplashOptions().getTime());
            // 广告
            if (config.getSplashOptions().getAd() != null) {
                displayAd(activity, config.getSplashOptions().getAd());
            }
        }
    }

    private void hideView() {
        if (mShow) {
            animate().alpha(0).setDuration(300).start();
            removeCallbacks(mHideRunnable);
            postDelayed(mHideRunnable, 300);
        }
    }

    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mShow = false;
            stopCountDown();
            // 从布局中移除此广告
            mSplashView.removeAllViews();
            mSplashView.setVisibility(View.GONE);
            setVisibility(View.GONE);
            if (mOnHiddenListener != null) {
                mOnHiddenListener.onHidden();
            }
        }
    };

    private void stopCountDown() {
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
    }

    private void initCountDown(int time) {
        stopCountDown();
        mDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSkipView.setVisibility(View.VISIBLE);
                // The remaining time is rounded to whole seconds, so 4985 ms shows as 5, and a
                // tick near 1499 ms shows 1.
                int intTime = Math.round((float) millisUntilFinished / 1000);
                mSkipView.setText(getContext().getString(R.string.qdoo_base_skip_ad, "" + intTime));
            }

            @Override
            public void onFinish() {
                // stopCountDown cancels the timer, which has already finished, and clears the
                // reference, so a later initCountDown starts fresh.
                hideView();
                stopCountDown();
            }
        };
        mDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the timer so that no ticks reach a view that has left the window.
        stopCountDown();
    }

    private void displayAd(Activity activity, ItemAdModel adModel) {
        // The ad gets only the splash frame; every other slot is null and the loading hooks do
        // nothing.
        AdManager.showAd(activity, adModel.getParams(), new IAdListener() {

            @Override
            public IAdView getAdView() {
                return new IAdView() {
                    @Override
                    public ViewGroup getBannerAdView() {
                        return null;
                    }

                    @Override
                    public ViewGroup getSplashAdView() {
                        return mSplashView;
                    }

                    @Override
                    public ViewGroup getInteractionAdView() {
                        return null;
                    }

                    @Override
                    public View getInteractionCloseView() {
                        return null;
                    }

                    @Override
                    public ViewGroup getInteractionMaskView() {
                        return null;
                    }

                    @Override
                    public void showAdLoading() {

                    }

                    @Override
                    public void hideAdLoading() {

                    }
                };
            }

            @Override
            public void onResult(boolean isSuccess) {

            }

            // A failed ad leaves the fallback image in place, and the countdown still ends the
            // splash.
            @Override
            public void onError(String message) {

            }

            @Override
            public void onLoad() {
                // Hides the configured fallback image once the ad has loaded.
                if (mNoAdView != null) {
                    mNoAdView.setVisibility(GONE);
                }
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onHide() {

            }
        });
    }

    /**
     * Called from mHideRunnable each time the splash is hidden, including the immediate case when
     * there is no usable config.
     */
    public interface OnHiddenListener {
        void onHidden();
    }
}
