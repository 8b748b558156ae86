/*
 * Loads one express banner ad through the shared TTObManager and puts its rendered view in the
 * banner container that the caller's listener supplies. showAd checks its input, gets the manager,
 * builds a one-ad slot and starts the load. The load callback passes the first ad to
 * checkDisplayAd, which attaches the interaction, download and dislike listeners and starts
 * rendering. The view is added only when rendering succeeds, and hideAd empties the same
 * container. The single instance keeps an mLoading flag so that only one load runs at a time.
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
import com.ttshell.sdk.api.TTNativeExpressOb;
import com.ttshell.sdk.api.TTObAppDownloadListener;
import com.ttshell.sdk.api.TTObDislike;
import com.ttshell.sdk.api.TTObNative;
import com.ttshell.sdk.api.config.TTObManager;
import com.ttshell.sdk.api.model.TTObSlot;

import java.util.List;

public class CSJBannerManager implements IAdManager {

    private static final String TAG = "CSJBannerManager";
    /**
     * Created on the first getManager call and returned on every later one, so all callers share
     * the mLoading flag.
     */
    private static IAdManager mManager;
    /**
     * Set just before the load request is sent and cleared in every load callback. While it is
     * true, showAd answers "loading lock".
     */
    private boolean mLoading = false;

    private CSJBannerManager() {
    }

    public static IAdManager getManager() {
        if (mManager == null) {
            mManager = new CSJBannerManager();
        }
        return mManager;
    }

    @Override
    public void showAd(Activity activity, Bundle data, IAdListener listener) {
        if (data == null) {
            if (listener != null) {
                listener.onError("invalid parameter");
            }
            return;
        }
        TTObManager ttManager = null;
        // Exceptions from createManager, such as a missing app_id on first use, are dropped and
        // reported below as "invalid manager".
        try {
            ttManager = CSJAdManager.createManager(activity, data);
        } catch (Exception ignored) {
        }
        if (ttManager == null) {
            if (listener != null) {
                listener.onError("invalid manager");
            }
            return;
        }
        // The lock is checked after createManager, so a call rejected here may still have changed
        // the shared manager's app id.
        if (mLoading) {
            if (listener != null) {
                listener.onError("loading lock");
            }
            return;
        }
        TTObNative ttNative = ttManager.createObNative(activity);
        if (ttNative == null) {
            if (listener != null) {
                listener.onError("invalid manager");
            }
            return;
        }

        // 广告位
        String slot_id = data.getString("slot_id");
        // 图片宽度像素
        int image_width = data.getInt("image_width", 600);
        // 图片高度像素
        int image_height = data.getInt("image_height", 150);
        // 广告视图宽度DP
        float expressview_width = 360f;
        // 广告视图高度DP
        float expressview_height = 0f;

        // When the keys are absent the image size defaults to 600 x 150 px. The express view is
        // fixed at 360 dp wide and 0 high, and one ad is requested.
        TTObSlot ttObSlot = new TTObSlot.Builder()
                .setCodeId(slot_id)
                .setObCount(1)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(expressview_width, expressview_height)
                .setImageAcceptedSize(image_width, image_height)
                .build();

        // 加载广告
        mLoading = true;
        ttNative.loadBannerExpressOb(ttObSlot, new TTObNative.NativeExpressObListener() {

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "banner load error : " + code + ", " + message);
                if (listener != null) {
                    listener.onError(message);
                }
                mLoading = false;
            }

            @Override
            public void onNativeExpressObLoad(List<TTNativeExpressOb> ads) {
                // A null or empty list counts as a failure with a fixed message. Otherwise only
                // the first ad is used.
                if (ads == null || ads.size() == 0) {
                    Log.d(TAG, "banner load failure");
                    if (listener != null) {
                        listener.onError("banner load failure");
                    }
                    mLoading = false;
                    return;
                }
                Log.d(TAG, "banner load success");
                if (listener != null) {
                    // onLoad fires before rendering, so a listener can get onLoad and later an
                    // onError from a render failure.
                    listener.onLoad();
                }
                TTNativeExpressOb ad = ads.get(0);
                if (ad != null) {
                    checkDisplayAd(activity, ad, listener);
                }
                // The lock is released once render has been called, not when rendering finishes.
                mLoading = false;
            }

        });
    }

    @Override
    public void hideAd(Activity activity, Bundle data, IAdListener listener) {
        // Without a listener there is no container to clear and nowhere to report, so the call
        // returns quietly. data is only checked for null.
        if (listener == null) {
            return;
        }
        if (data == null) {
            listener.onResult(false);
            return;
        }

        IAdView adView = listener.getAdView();
        if (adView == null) {
            listener.onResult(false);
            return;
        }

        ViewGroup bannerAdView = adView.getBannerAdView();
        if (bannerAdView == null) {
            listener.onResult(false);
            return;
        }
        // Clears whatever the container holds, then reports onResult(true) followed by onHide.
        bannerAdView.removeAllViews();
        listener.onResult(true);
        listener.onHide();
    }

    /**
     * Needs the listener to supply both an IAdView and its banner container. If either is null it
     * reports onError and the ad is never rendered. After attaching the listeners it sets a 30 *
     * 1000 = 30000 ms carousel interval and calls render, whose outcome arrives through the
     * interaction listener below.
     */
    private void checkDisplayAd(Activity activity, TTNativeExpressOb ad, IAdListener listener) {

        if (listener == null) {
            return;
        }

        IAdView adView = listener.getAdView();
        if (adView == null) {
            Log.d(TAG, "getAdView return null");
            listener.onError("getAdView return null");
            return;
        }
        final ViewGroup holderView = adView.getBannerAdView();
        if (holderView == null) {
            Log.d(TAG, "getBannerAdView return null");
            listener.onError("getBannerAdView return null");
            return;
        }
        ad.setExpressInteractionListener(new TTNativeExpressOb.ExpressObInteractionListener() {

            @Override
            public void onObClicked(View view, int type) {
                Log.d(TAG, "banner click");
                listener.onClick();
            }

            @Override
            public void onObShow(View view, int type) {
                Log.d(TAG, "banner show");
                listener.onShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d(TAG, "banner render fail");
                listener.onError("banner render fail");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d(TAG, "banner render success");
                // Old content is removed first so the container holds only this one ad view.
                holderView.removeAllViews();
                holderView.addView(view);
                listener.onResult(true);
            }
        });

        // Download progress events are accepted and ignored.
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
        ad.setDislikeCallback(activity, new TTObDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                Log.d(TAG, "dislike click");
                // Choosing a dislike reason removes the banner from its container but, unlike
                // hideAd, calls neither onResult nor onHide.
                holderView.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "dislike close");
            }
        });

        // 如果是Banner广告,可设置轮播间隔时间
        ad.setSlideIntervalTime(30 * 1000);
        // 开始渲染
        ad.render();
    }

}
