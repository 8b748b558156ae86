// Stand-in for the ad SDK's reward video (com.ttshell.sdk, which no registry serves): no video plays; a show posts
// onObShow, onVideoComplete, onRewardVerify(true, 0, "") and onObClose to the listener, in that order.
package com.ttshell.sdk.api;

import android.app.Activity;
import android.util.Log;

import com.ttshell.sdk.api.config.TTObConstant;

public class TTRewardVideoOb {
    private RewardObInteractionListener listener;
    private TTObAppDownloadListener downloadListener;
    private boolean shown;

    TTRewardVideoOb() {
    }

    public interface RewardObInteractionListener {
        void onObShow();

        void onObVideoBarClick();

        void onObClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    public void setRewardObInteractionListener(RewardObInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTObAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void showRewardVideoOb(final Activity activity, TTObConstant.RitScenes scenes, String scenesName) {
        Log.d("TTRewardVideoOb", "showRewardVideoOb " + scenes + " " + scenesName);
        // An ad plays once; a second show, or one without a live activity, is a play error.
        final boolean playable = !shown && activity != null && !activity.isFinishing();
        shown = true;
        PlaceholderAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!playable) {
                    listener.onVideoError();
                    return;
                }
                listener.onObShow();
                listener.onVideoComplete();
                // The slot names no reward, so the amount is 0 and the name empty.
                listener.onRewardVerify(true, 0, "");
                listener.onObClose();
            }
        });
    }
}
