// Stand-in for the ad SDK's manager (com.ttshell.sdk, which no registry serves): hands out loaders of placeholder ads.
package com.ttshell.sdk.api.config;

import android.content.Context;
import android.util.Log;

import com.ttshell.sdk.api.TTObNative;

public class TTObManager {
    private final TTObConfig config;

    TTObManager(TTObConfig config) {
        this.config = config;
    }

    public String getAppId() {
        return config.appId;
    }

    public TTObManager setAppId(String appId) {
        Log.d("TTObManager", "setAppId " + appId);
        config.appId = appId;
        return this;
    }

    public TTObNative createObNative(Context context) {
        return new TTObNative(context);
    }
}
