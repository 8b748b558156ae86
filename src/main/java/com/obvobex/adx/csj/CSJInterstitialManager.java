/*
 * Loads one express interstitial ad through the shared TTObManager and shows it in the
 * interstitial container from the caller's listener, with an optional mask view behind it and an
 * optional close view. showAd validates its input, gets the manager, builds a one-ad slot and
 * starts the load. The first loaded ad goes to checkDisplayAd, which wires up the close view and
 * the ad's listeners and starts rendering. A successful render adds the view and shows the mask.
 * Close, dislike and hideAd each clear the container and hide the mask. The single instance's
 * mLoading flag allows one load at a time.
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

public class CSJInterstitialManager implements IAdManager {

    private static final String TAG = "CSJInterstitialManager";
    /**
     * Made on the first getManager call and reused afterwards, so every caller shares mLoading.
     */
    private static IAdManager mManager;
    /**
     * True from the load request until the SDK reports an error or a result. In the meantime
     * showAd replies "loading lock".
     */
    private boolean mLoading = false;

    private CSJInterstitialManager() {
    }

    public static IAdManager getManager() {
        if (mManager == null) {
            mManager = new CSJInterstitialManager();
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
        try {
            // A thrown exception, such as a missing app_id on the first call, is swallowed and
            // becomes "invalid manager" below.
            ttManager = CSJAdManager.createManager(activity, data);
        } catch (Exception ignored) {
        }
        if (ttManager == null) {
            if (listener != null) {
                listener.onError("invalid manager");
            }
            return;
        }
        // Checked after createManager, so a rejected call may still have updated the shared
        // manager's app id.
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
        int image_height = data.getInt("image_height", 600);
        // 广告视图宽度DP
        float expressview_width = 360f;
        // 广告视图高度DP
        float expressview_height = 0f;

        // With no keys given the image size is 600 x 600 px. The express view is fixed at 360 dp
        // wide and 0 high, and one ad is requested.
        TTObSlot ttObSlot = new TTObSlot.Builder()
                .setCodeId(slot_id)
                .setObCount(1)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(expressview_width, expressview_height)
                .setImageAcceptedSize(image_width, image_height)
                .build();

        // 加载广告
        mLoading = true;
        ttNative.loadInteractionExpressOb(ttObSlot, new TTObNative.NativeExpressObListener() {

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "interstitial load error : " + code + ", " + message);
                if (listener != null) {
                    listener.onError(message);
                }
                mLoading = false;
            }

            @Override
            public void onNativeExpressObLoad(List<TTNativeExpressOb> ads) {
                // A null or empty list is a failure. Otherwise only ads.get(0) is shown.
                if (ads == null || ads.size() == 0) {
                    Log.d(TAG, "interstitial load failure");
                    if (listener != null) {
                        listener.onError("interstitial load failure");
                    }
                    mLoading = false;
                    return;
                }
                Log.d(TAG, "interstitial load success");
                if (listener != null) {
                    // onLoad comes before rendering, so a render failure can still follow it as
                    // onError.
                    listener.onLoad();
                }
                TTNativeExpressOb ad = ads.get(0);
                if (ad != null) {
                    checkDisplayAd(activity, ad, listener);
                }
                // Released right after render is started, not when the ad appears.
                mLoading = false;
            }

        });
    }

    @Override
    public void hideAd(Activity activity, Bundle data, IAdListener listener) {
        // With no listener there is nothing to clear or report, so it returns silently. data is
        // only checked for null.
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

        ViewGroup maskView = adView.getInteractionMaskView();
        ViewGroup holderView = adView.getInteractionAdView();
        // Only the ad container is required. If it is missing, nothing is touched and the result
        // is false. Otherwise the mask is hidden when present, the container is cleared, and
        // onResult(true) and onHide follow.
        if (holderView == null) {
            listener.onResult(false);
            return;
        }
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
        holderView.removeAllViews();
        listener.onResult(true);
        listener.onHide();
    }

    /**
     * The listener must supply an IAdView with an interstitial container, otherwise onError is
     * reported and nothing is rendered. The close and mask views may be null. After wiring
     * everything up it sets a 30 * 1000 = 30000 ms carousel interval and calls render, whose
     * outcome arrives through the interaction listener.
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
        final View closeView = adView.getInteractionCloseView();
        final ViewGroup maskView = adView.getInteractionMaskView();
        final ViewGroup holderView = adView.getInteractionAdView();
        if (holderView == null) {
            Log.d(TAG, "getInteractionAdView return null");
            listener.onError("getInteractionAdView return null");
            return;
        }
        // Tapping the close view clears the container and hides the mask without notifying the
        // listener.
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    holderView.removeAllViews();
                    if (maskView != null) {
                        maskView.setVisibility(View.GONE);
                    }
                }
            });
        }
        ad.setExpressInteractionListener(new TTNativeExpressOb.ExpressObInteractionListener() {

            @Override
            public void onObClicked(View view, int type) {
                Log.d(TAG, "interstitial click");
                listener.onClick();
            }

            @Override
            public void onObShow(View view, int type) {
                Log.d(TAG, "interstitial show");
                listener.onShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d(TAG, "interstitial render fail");
                listener.onError("interstitial render fail");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d(TAG, "interstitial render success");
                // Clearing old content keeps a single ad view in the container, and the mask is
                // shown only after a successful render.
                holderView.removeAllViews();
                holderView.addView(view);
                if (maskView != null) {
                    maskView.setVisibility(View.VISIBLE);
                }
                listener.onResult(true);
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
        ad.setDislikeCallback(activity, new TTObDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                Log.d(TAG, "dislike click");
                // A dislike choice closes the ad the same way the close view does, again with no
                // onResult or onHide.
                holderView.removeAllViews();
                if (maskView != null) {
                    maskView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "dislike close");
            }
        });

        // 设置轮播间隔时间
        ad.setSlideIntervalTime(30 * 1000);
        // 开始渲染
        ad.render();
    }

}
