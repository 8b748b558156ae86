/*
 * Forwards ad show and hide requests to an IAdManager implementation obtained reflectively from
 * the class named "com.obvobex.adx.QDooAdManager" and cached in a static field. When no
 * implementation can be obtained, the listener receives an error instead.
 */
package com.obvobex.core.manager;

import android.app.Activity;
import android.os.Bundle;

import com.obvobex.core.ad.IAdListener;
import com.obvobex.core.ad.IAdManager;
import com.obvobex.core.utils.ReflectUtil;

public class AdManager {

    /**
     * Stays null while the lookup fails, so each later call retries the reflective lookup.
     */
    private static IAdManager sAdManager;

    private static IAdManager get() {
        if (sAdManager == null) {
            try {
                sAdManager = (IAdManager) ReflectUtil.on("com.obvobex.adx.QDooAdManager").call("getManager").get();
            } catch (Exception e) {
            }
        }
        return sAdManager;
    }

    public static void showAd(Activity activity, Bundle args, IAdListener listener) {
        IAdManager adManager = get();
        if (adManager != null) {
            adManager.showAd(activity, args, listener);
        } else {
            if (listener != null) {
                // With a null listener, the missing manager goes unreported.
                listener.onError("not found AdManager");
            }
        }
    }

    public static void hideAd(Activity activity, Bundle args, IAdListener listener) {
        IAdManager adManager = get();
        if (adManager != null) {
            adManager.hideAd(activity, args, listener);
        } else {
            if (listener != null) {
                listener.onError("not found AdManager");
            }
        }
    }

}
