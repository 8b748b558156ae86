/*
 * Routes ad show and hide requests to a manager chosen by ad network and format from the request
 * Bundle. getManager builds one shared IAdManager whose methods post their work to the activity's
 * UI thread. There, createManager reads the "group" and "type" strings and returns the matching
 * CSJ or GDT manager. That manager receives the same activity, bundle and listener. Unknown values
 * throw, and the exception's message reaches listener.onError instead of leaving run().
 */
package com.obvobex.adx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obvobex.adx.csj.CSJBannerManager;
import com.obvobex.adx.csj.CSJInterstitialManager;
import com.obvobex.adx.csj.CSJRewardVideoManager;
import com.obvobex.adx.csj.CSJSplashManager;
import com.obvobex.adx.gdt.GDTRewardVideoManager;
import com.obvobex.core.ad.IAdListener;
import com.obvobex.core.ad.IAdManager;

public class QDooAdManager {

    /**
     * Built on the first getManager call and returned as-is on later calls.
     */
    private static IAdManager mManager;

    public static IAdManager getManager() {
        if (mManager != null) {
            return mManager;
        }
        mManager = new IAdManager() {

            @Override
            public void showAd(final Activity activity, final Bundle param, final IAdListener listener) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            // A null bundle ends the request silently, with no listener callback.
                            if (param == null || activity == null) {
                                return;
                            }

                            IAdManager manager = createManager(activity, param);

                            if (manager != null) {
                                manager.showAd(activity, param, listener);
                            }

                        } catch (Exception e) {
                            // Any exception from the lookup or the delegate's showAd is reported
                            // by its localized message, which may be null. With no listener, the
                            // exception is dropped.
                            if (listener != null) {
                                listener.onError(e.getLocalizedMessage());
                            }
                        }
                    }
                });
            }

            @Override
            public void hideAd(final Activity activity, final Bundle param, final IAdListener listener) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            if (param == null || activity == null) {
                                return;
                            }

                            // Hide repeats the same lookup, so the bundle must carry the same
                            // group and type that were used to show the ad.
                            IAdManager manager = createManager(activity, param);

                            if (manager != null) {
                                manager.hideAd(activity, param, listener);
                            }

                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onError(e.getLocalizedMessage());
                            }
                        }
                    }
                });
            }
        };
        return mManager;
    }

    /**
     * Only the "csj" group accepts banner, interstitial and splash; "gdt" accepts only reward. A
     * missing key reads as null, which matches no case, so a bundle without "group" throws with
     * the message ending in "null".
     */
    private static IAdManager createManager(Context context, Bundle param) throws Exception {
        IAdManager manager = null;

        String group = param.getString("group");
        String type = param.getString("type");

        // For example, "csj" with "reward" yields CSJRewardVideoManager.getManager(), while "gdt"
        // with "banner" throws the invalid-type exception.
        if ("csj".equals(group)) {
            if ("banner".equals(type)) {
                manager = CSJBannerManager.getManager();
            } else if ("reward".equals(type)) {
                manager = CSJRewardVideoManager.getManager();
            } else if ("interstitial".equals(type)) {
                manager = CSJInterstitialManager.getManager();
            } else if ("splash".equals(type)) {
                manager = CSJSplashManager.getManager();
            } else {
                throw new Exception("无效的type:" + type);
            }
        } else if ("gdt".equals(group)) {
            if ("reward".equals(type)) {
                manager = GDTRewardVideoManager.getManager();
            } else {
                throw new Exception("无效的type:" + type);
            }
        } else {
            throw new Exception("无效的group:" + group);
        }

        // When the chosen getManager returns null, both callers skip the request without any
        // listener callback.
        return manager;
    }
}
