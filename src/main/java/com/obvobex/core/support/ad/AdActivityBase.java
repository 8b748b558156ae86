/*
 * Activity-side hooks for the ad frame and for splash ad show and hide events.
 */
package com.obvobex.core.support.ad;

import com.obvobex.core.ad.IAdView;

public interface AdActivityBase {
    IAdView getAdView();
    void showSplashAd();
    void onSplashShow();
    void onSplashHidden();
}
