/*
 * Loads and plays one reward video through the shared TTObManager and tells the listener at close
 * whether the reward was verified. showAd checks its input and two locks, shows a loading
 * indicator and starts the load. onRewardVideoObLoad keeps the ad in mLoadOb, and
 * onRewardVideoCached hides the indicator and passes the ad to checkDisplayAd, which wires up the
 * listeners and starts playback. mLoading covers the load and mPlaying covers playback, and the
 * single instance keeps both across calls.
 */
package com.obvobex.adx.csj;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obvobex.core.ad.IAdListener;
import com.obvobex.core.ad.IAdManager;
import com.obvobex.core.ad.IAdView;
import com.ttshell.sdk.api.TTObAppDownloadListener;
import com.ttshell.sdk.api.TTObNative;
import com.ttshell.sdk.api.TTRewardVideoOb;
import com.ttshell.sdk.api.config.TTObConstant;
import com.ttshell.sdk.api.config.TTObManager;
import com.ttshell.sdk.api.model.TTObSlot;

public class CSJRewardVideoManager implements IAdManager {

    private static final String TAG = "CSJRewardVideoManager";
    private static IAdManager mManager;
    private boolean mLoading = false;
    /**
     * Set when playback starts and cleared on close or on a video error. While it is set, showAd
     * replies "play lock".
     */
    private boolean mPlaying = false;
    /**
     * Reset to false for each playback and set from onRewardVerify. Its value at close becomes the
     * onResult argument.
     */
    private boolean mReward = false;
    /**
     * Holds the ad between the load callback and the cached callback, and is cleared once handed
     * on.
     */
    private TTRewardVideoOb mLoadOb = null;

    private CSJRewardVideoManager() {
    }

    public static IAdManager getManager() {
        if (mManager == null) {
            mManager = new CSJRewardVideoManager();
        }
        return mManager;
    }

    @Override
    public void showAd(Activity activity, Bundle data, IAdListener listener) {
        // Unlike the banner and interstitial managers, a listener is required here: without one
        // the call returns silently.
        if (listener == null) {
            return;
        }
        if (data == null) {
            listener.onError("invalid parameter");
            return;
        }
        TTObManager ttManager = null;
        try {
            // Exceptions such as a missing app_id on first use are dropped and reported as
            // "invalid manager".
            ttManager = CSJAdManager.createManager(activity, data);
        } catch (Exception ignored) {
        }
        if (ttManager == null) {
            listener.onError("invalid manager");
            return;
        }
        if (mLoading) {
            listener.onError("loading lock");
            return;
        }
        if (mPlaying) {
            listener.onError("play lock");
            return;
        }
        TTObNative ttNative = ttManager.createObNative(activity);
        if (ttNative == null) {
            listener.onError("invalid manager");
            return;
        }

        // 广告位
        String slot_id = data.getString("slot_id");
        // 图片宽度像素
        int image_width = data.getInt("image_width", 1080);
        // 图片高度像素
        int image_height = data.getInt("image_height", 1920);
        // 广告方向
        String orientation = data.getString("orientation");

        // Image size defaults to 1080 x 1920 px. An orientation of "landscape" maps to 2, and any
        // other value or a missing key maps to 1.
        TTObSlot ttObSlot = new TTObSlot.Builder()
                .setCodeId(slot_id)
                .setObCount(1)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(image_width, image_height)
                .setOrientation("landscape".equals(orientation) ? 2 : 1)
                .build();

        // 加载广告
        mLoading = true;
        // The loading indicator is shown only after the lock is taken. The error and cached
        // callbacks hide it again.
        IAdView adView = listener.getAdView();
        if (adView != null) {
            adView.showAdLoading();
        }
        ttNative.loadRewardVideoOb(ttObSlot, new TTObNative.RewardVideoObListener() {

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "reward video error : " + code + " " + message);
                listener.onError(message);
                IAdView adView = listener.getAdView();
                if (adView != null) {
                    adView.hideAdLoading();
                }
                mLoading = false;
            }

            @Override
            public void onRewardVideoObLoad(TTRewardVideoOb ad) {
                Log.d(TAG, "reward video load");
                // Nothing is shown yet; the ad is kept until onRewardVideoCached fires.
                mLoadOb = ad;
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "reward video cached:" + mLoadOb);
                IAdView adView = listener.getAdView();
                if (adView != null) {
                    adView.hideAdLoading();
                }
                listener.onLoad();
                // If no ad was stored, onLoad has still fired but nothing plays and only the lock
                // is released.
                if (mLoadOb != null) {
                    checkDisplayAd(activity, mLoadOb, listener);
                    mLoadOb = null;
                }
                mLoading = false;
            }

        });
    }

    @Override
    public void hideAd(Activity activity, Bundle data, IAdListener listener) {
        if (listener == null) {
            return;
        }
        if (data == null) {
            listener.onResult(false);
            return;
        }
        // Nothing is removed for this ad type, so a non-null data bundle just reports success.
        listener.onResult(true);
    }

    /**
     * Takes the play lock and clears the reward flag before attaching listeners, then starts
     * playback in the custom scene named "scenes_video".
     */
    private void checkDisplayAd(Activity activity, TTRewardVideoOb ad, IAdListener listener) {
        mPlaying = true;
        mReward = false;
        ad.setRewardObInteractionListener(new TTRewardVideoOb.RewardObInteractionListener() {

            @Override
            public void onObShow() {
                Log.d(TAG, "reward video show");
                listener.onShow();
            }

            @Override
            public void onObVideoBarClick() {
                Log.d(TAG, "reward video click");
                listener.onClick();
            }

            @Override
            public void onObClose() {
                Log.d(TAG, "reward video close");
                // The reward result is reported only when the video closes. If onRewardVerify
                // never fired, the result is false.
                listener.onResult(mReward);
                mPlaying = false;
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "reward video complete");
                // 视频播完时回调该方法
            }

            @Override
            public void onVideoError() {
                Log.d(TAG, "reward video error");
                listener.onError("play video fail");
                mPlaying = false;
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                Log.d(TAG, "reward video verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);
                // The last verify call decides the result. rewardAmount and rewardName are only
                // logged.
                mReward = rewardVerify;
            }

            @Override
            public void onSkippedVideo() {
                // 视频播放跳过时回调
                Log.d(TAG, "reward video skipped");
            }
        });

        // Download events are received and ignored.
        ad.setDownloadListener(new TTObAppDownloadListener() {

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onIdle() {
            }
        });
        ad.showRewardVideoOb(activity, TTObConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_video");
    }

}
