// Stand-in for the ad SDK's ad loader (com.ttshell.sdk, which no registry serves): every load answers its listener on
// the main looper with a placeholder ad; no ad server is contacted.
package com.ttshell.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ttshell.sdk.api.model.TTObSlot;

import java.util.ArrayList;
import java.util.List;

public class TTObNative {
    private static final String TAG = "TTObNative";
    /** Error code given when the slot carries no code id. */
    public static final int ERROR_NO_CODE_ID = -1;

    private final Context context;

    public TTObNative(Context context) {
        this.context = context;
    }

    public interface SplashObListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashObLoad(TTSplashOb ad);
    }

    public interface NativeExpressObListener {
        void onError(int code, String message);

        void onNativeExpressObLoad(List<TTNativeExpressOb> ads);
    }

    public interface RewardVideoObListener {
        void onError(int code, String message);

        void onRewardVideoObLoad(TTRewardVideoOb ad);

        void onRewardVideoCached();
    }

    /**
     * The timeout is only logged here, and this stub never calls onTimeout, whereas the SDK's
     * loader reports onTimeout when no splash ad arrives within that many milliseconds.
     */
    public void loadSplashOb(final TTObSlot slot, final SplashObListener listener, int timeout) {
        Log.d(TAG, "loadSplashOb " + slot.getCodeId() + " timeout=" + timeout);
        PlaceholderAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                listener.onSplashObLoad(new TTSplashOb(context));
            }
        });
    }

    public void loadBannerExpressOb(TTObSlot slot, NativeExpressObListener listener) {
        loadExpress("loadBannerExpressOb", slot, listener);
    }

    public void loadInteractionExpressOb(TTObSlot slot, NativeExpressObListener listener) {
        loadExpress("loadInteractionExpressOb", slot, listener);
    }

    private void loadExpress(String call, final TTObSlot slot, final NativeExpressObListener listener) {
        Log.d(TAG, call + " " + slot.getCodeId());
        PlaceholderAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                List<TTNativeExpressOb> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.getObCount()); i++) {
                    ads.add(new TTNativeExpressOb(context, slot));
                }
                listener.onNativeExpressObLoad(ads);
            }
        });
    }

    public void loadRewardVideoOb(final TTObSlot slot, final RewardVideoObListener listener) {
        Log.d(TAG, "loadRewardVideoOb " + slot.getCodeId());
        PlaceholderAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                    return;
                }
                listener.onRewardVideoObLoad(new TTRewardVideoOb());
                listener.onRewardVideoCached();
            }
        });
    }
}
