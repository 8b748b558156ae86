package com.obvobex.core.ad;

import android.view.View;
import android.view.ViewGroup;

/**
 * 广告容器
 *
 * The views an ad manager draws its banner, splash and interstitial ads into.
 */
public interface IAdView {

    ViewGroup getBannerAdView();

    ViewGroup getSplashAdView();

    ViewGroup getInteractionAdView();

    View getInteractionCloseView();

    ViewGroup getInteractionMaskView();

    void showAdLoading();

    void hideAdLoading();
}
