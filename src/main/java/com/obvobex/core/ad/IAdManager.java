package com.obvobex.core.ad;

import android.app.Activity;
import android.os.Bundle;

/**
 * 广告管理
 *
 * The bundle carries the ad's options (group, type, app_id, slot_id ...).
 */
public interface IAdManager {

    void showAd(Activity activity, Bundle args, IAdListener listener);

    void hideAd(Activity activity, Bundle args, IAdListener listener);
}
