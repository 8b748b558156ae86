// Stand-in for the GDT ad SDK's reward video (com.qq.e, which no registry serves): no ad server and no video. loadAD
// posts onADLoad and onVideoCached on the main looper; showAD posts onADShow, onADExpose, onVideoComplete, onReward
// and onADClose, in that order. A missing app or slot id, or a show before load or twice, answers onError.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    public static final int ERROR_NO_ID = -1;
    public static final int ERROR_NOT_READY = -2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private final boolean volumeOn;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener,
                         boolean volumeOn) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
        this.volumeOn = volumeOn;
    }

    public void loadAD() {
        Log.d("RewardVideoAD", "loadAD " + appId + " " + posId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(ERROR_NO_ID, "app id or pos id is empty"));
                    return;
                }
                loaded = true;
                shown = false;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD(Activity activity) {
        final boolean playable = loaded && !shown && activity != null && !activity.isFinishing();
        shown = true;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!playable) {
                    listener.onError(new AdError(ERROR_NOT_READY, "ad not loaded or already shown"));
                    return;
                }
                listener.onADShow();
                listener.onADExpose();
                listener.onVideoComplete();
                listener.onReward();
                listener.onADClose();
            }
        });
    }
}
