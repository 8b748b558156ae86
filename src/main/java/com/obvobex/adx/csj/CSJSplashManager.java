/*
 * Loads a splash ad through the TTObNative SDK, puts its view into a container that the caller's
 * IAdView supplies, and relays the SDK's events to an IAdListener. showAd checks its inputs,
 * builds an SDK manager with CSJAdManager.createManager, describes the request in a TTObSlot built
 * from Bundle keys, and starts a splash load with a timeout. When the load succeeds, the splash
 * view replaces whatever the container held, and click, show, skip and time-over events become
 * listener calls. hideAd clears the same container and reports success. The one lazily created
 * instance keeps no per-ad state, so each call works only through its own arguments and listener.
 */
package com.obvobex.adx.csj;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.obvobex.core.ad.IAdListener;
import com.obvobex.core.ad.IAdManager;
import com.obvobex.core.ad.IAdView;
import com.ttshell.sdk.api.TTObAppDownloadListener;
import com.ttshell.sdk.api.TTObNative;
import com.ttshell.sdk.api.TTSplashOb;
import com.ttshell.sdk.api.config.TTObManager;
import com.ttshell.sdk.api.model.TTObSlot;

public class CSJSplashManager implements IAdManager {
    private static final String TAG = CSJSplashManager.class.getSimpleName();
    /**
     * Holds the single instance that getManager returns, created on its first call.
     */
    private static IAdManager mManager = null;

    public static IAdManager getManager() {
        if (mManager == null) {
            mManager = new CSJSplashManager();
        }
        return mManager;
    }

    private CSJSplashManager() {
    }

    @Override
    public void showAd(final Activity activity, Bundle args, final IAdListener listener) {
        // With no listener there is nowhere to report errors or results, so the call does nothing
        // at all.
        if (listener == null) {
            return;
        }
        if (args == null) {
            listener.onError("invalid parameter");
            return;
        }
        TTObManager manager = null;
        // Any exception from creating the SDK manager is swallowed and handled like a null result,
        // so both reach the listener as "invalid manager".
        try {
            manager = CSJAdManager.createManager(activity, args);
        } catch (Exception ignored) {
        }
        if (manager == null) {
            listener.onError("invalid manager");
            return;
        }
        final TTObNative ttNative = manager.createObNative(activity);
        if (ttNative == null) {
            listener.onError("invalid manager");
            return;
        }
        // The host must supply an IAdView whose getSplashAdView returns the container; each
        // missing piece ends the call with an onError message naming the lookup that returned
        // null.
        IAdView adView = listener.getAdView();
        if (adView == null) {
            Log.d(TAG, "getAdView return null");
            listener.onError("getAdView return null");
            return;
        }
        final ViewGroup holderView = adView.getSplashAdView();
        if (holderView == null) {
            Log.d(TAG, "getSplashAdView return null");
            listener.onError("getSplashAdView return null");
            return;
        }
        // slot_id from args becomes the code id; image_width and image_height default to 1080 and
        // 1920, so an args Bundle without them requests a 1080 by 1920 image.
        TTObSlot slot = new TTObSlot.Builder()
                .setCodeId(args.getString("slot_id"))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(args.getInt("image_width", 1080), args.getInt("image_height", 1920))
                .build();
        // The timeout passed as the last argument comes from the args key "timeout", defaulting to
        // 3000; a timeout reaches the listener as onError, the same way as a load error.
        ttNative.loadSplashOb(slot, new TTObNative.SplashObListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "splash load error : " + code + ", " + message);
                listener.onError(message);
            }

            @Override
            public void onTimeout() {
                Log.d(TAG, "splash load timeout");
                listener.onError("splash load timeout");
            }

            @Override
            public void onSplashObLoad(final TTSplashOb splashOb) {
                Log.d(TAG, "load success");
                // A null splash is only logged: neither onLoad nor onError reaches the listener,
                // so the caller hears nothing more about this request.
                if (splashOb == null) {
                    Log.d(TAG, "splash null");
                    return;
                }
                // onLoad is sent before the splash view is attached to the container.
                listener.onLoad();
                View splashView = splashOb.getSplashView();
                // Clearing first leaves only this splash in the container, even if an earlier
                // splash view was never removed.
                holderView.removeAllViews();
                holderView.addView(splashView);
                splashOb.setNotAllowSdkCountdown();
                splashOb.setSplashInteractionListener(new TTSplashOb.ObInteractionListener() {
                    @Override
                    public void onObClicked(View view, int type) {
                        Log.d(TAG, "splash on click");
                        listener.onClick();
                    }

                    @Override
                    public void onObShow(View view, int type) {
                        Log.d(TAG, "splash on show");
                        listener.onShow();
                    }

                    @Override
                    public void onObSkip() {
                        // A skip reports onResult(false), while time over reports onResult(true);
                        // both clear the container first and call onHide after onResult.
                        Log.d(TAG, "splash on skip");
                        holderView.removeAllViews();
                        listener.onResult(false);
                        listener.onHide();
                    }

                    @Override
                    public void onObTimeOver() {
                        Log.d(TAG, "splash on time over");
                        holderView.removeAllViews();
                        listener.onResult(true);
                        listener.onHide();
                    }
                });
                // 下载类广告
                if (splashOb.getInteractionType() == 4) {
                    // The download listener is attached only when the interaction type equals 4.
                    splashOb.setDownloadListener(new TTObAppDownloadListener() {
                        boolean hasShow = false;
                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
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
                    });
                }
            }
        }, args.getInt("timeout", 3000));
    }

    /**
     * Every early exit reports onResult(false) without onHide; only the success path sends
     * onResult(true) followed by onHide, and onError is never used here.
     */
    @Override
    public void hideAd(Activity activity, Bundle args, IAdListener listener) {
        if (listener == null) {
            return;
        }
        if (args == null) {
            listener.onResult(false);
            return;
        }
        IAdView adView = listener.getAdView();
        if (adView == null) {
            listener.onResult(false);
            return;
        }
        ViewGroup holderView = adView.getSplashAdView();
        if (holderView == null) {
            listener.onResult(false);
            return;
        }
        holderView.removeAllViews();
        listener.onResult(true);
        listener.onHide();
    }

}
