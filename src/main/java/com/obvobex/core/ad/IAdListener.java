package com.obvobex.core.ad;

/**
 * 广告回调
 */
public interface IAdListener {

    /**
     * The container the ad is shown in.
     */
    IAdView getAdView();

    void onResult(boolean isSuccess);

    void onError(String message);

    void onLoad();

    void onShow();

    void onClick();

    void onHide();
}
