/*
 * Loads and plays a rewarded video through RewardVideoAD and reports to an optional IAdListener.
 * The single shared instance keeps the lock flags mLoading and mPlaying, so a showAd call made
 * while an ad is loading or playing is refused with an error. showAd shows a loading indicator,
 * creates the ad, sets the flags and calls loadAD. onADLoad then shows the ad at once, onADShow
 * hides the indicator and moves from loading to playing, onReward records the reward, and
 * onADClose reports whether it was earned. hideAd only reports a result and leaves the video
 * alone.
 */
package com.obvobex.adx.gdt;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obvobex.core.ad.IAdListener;
import com.obvobex.core.ad.IAdManager;
import com.obvobex.core.ad.IAdView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class GDTRewardVideoManager implements IAdManager {
    private static final String TAG = GDTRewardVideoManager.class.getSimpleName();
    private static IAdManager mManager = null;

    public static IAdManager getManager() {
        if (mManager == null) {
            mManager = new GDTRewardVideoManager();
        }
        return mManager;
    }

    private GDTRewardVideoManager() {}

    /**
     * Set true by showAd just before loadAD, and cleared by onADShow, onADClose or onError.
     */
    private boolean mLoading = false;
    /**
     * Set true by onADShow, and cleared by onADClose, onError or a new showAd.
     */
    private boolean mPlaying = false;
    /**
     * Reset to false by each accepted showAd and set by onReward; onADClose reports its value.
     */
    private boolean mReward = false;
    /**
     * Replaced on each accepted showAd; onADLoad calls showAD through this field, so it acts on
     * the most recently created ad.
     */
    private RewardVideoAD mVideoAD = null;

    @Override
    public void showAd(final Activity activity, Bundle args, final IAdListener listener) {
        // A null listener is allowed here, so every listener call below is guarded separately.
        if (args == null) {
            if (listener != null) {
                listener.onError("invalid parameter");
            }
            return;
        }
        // Refuses a second request while a load is still pending.
        if (mLoading) {
            if (listener != null) {
                listener.onError("loading lock");
            }
            return;
        }
        if (mPlaying) {
            if (listener != null) {
                listener.onError("play lock");
            }
            return;
        }
        if (listener != null) {
            IAdView adView = listener.getAdView();
            if (adView != null) {
                adView.showAdLoading();
            }
        }
        String app_id = args.getString("app_id");
        String slot_id = args.getString("slot_id");
        mVideoAD = new RewardVideoAD(activity, app_id, slot_id, new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                Log.d(TAG, "reward video load");
                // The ad is shown as soon as it loads; mLoading stays true until onADShow arrives.
                mVideoAD.showAD(activity);
            }

            @Override
            public void onVideoCached() {
                Log.d(TAG, "reward video cached");
            }

            @Override
            public void onADShow() {
                Log.d(TAG, "reward video show");
                mLoading = false;
                mPlaying = true;
                if (listener != null) {
                    IAdView adView = listener.getAdView();
                    if (adView != null) {
                        adView.hideAdLoading();
                    }
                }
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onADExpose() {
                Log.d(TAG, "reward video expose");
            }

            @Override
            public void onReward() {
                Log.d(TAG, "reward video reward");
                // Only records the reward; the caller learns of it when onADClose sends onResult.
                mReward = true;
            }

            @Override
            public void onADClick() {
                Log.d(TAG, "reward video click");
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "reward video complete");
            }

            @Override
            public void onADClose() {
                Log.d(TAG, "reward video close");
                mPlaying = false;
                mLoading = false;
                if (listener != null) {
                    // onResult is true only if onReward fired since this showAd reset mReward;
                    // unlike the splash manager, no onHide is sent.
                    listener.onResult(mReward);
                }
            }

            @Override
            public void onError(AdError adError) {
                Log.d(TAG, "reward video error : " + adError.getErrorCode() + " " + adError.getErrorMsg());
                if (listener != null) {
                    IAdView adView = listener.getAdView();
                    if (adView != null) {
                        adView.hideAdLoading();
                    }
                }
                if (listener != null) {
                    listener.onError(adError.getErrorMsg());
                }
                // Both flags are cleared after the listener is told, so a new showAd is accepted
                // from here on.
                mPlaying = false;
                mLoading = false;
            }
        }, true);

        // Flags are set after the ad object is built but before loadAD, so any callback that
        // loadAD triggers sees mLoading already true; clearing mReward keeps an earlier reward
        // from carrying over.
        mLoading = true;
        mPlaying = false;
        mReward = false;
        mVideoAD.loadAD();
    }

    @Override
    public void hideAd(Activity activity, Bundle args, IAdListener listener) {
        if (listener == null) {
            return;
        }
        // With a listener and non-null args this always reports true; it neither closes the video
        // nor touches the lock flags.
        if (args == null) {
            listener.onResult(false);
            return;
        }
        listener.onResult(true);
    }
}
