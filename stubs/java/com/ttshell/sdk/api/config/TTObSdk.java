// Stand-in for the ad SDK's entry point (com.ttshell.sdk, which no registry serves): no ad server is contacted.
package com.ttshell.sdk.api.config;

import android.content.Context;
import android.util.Log;

public class TTObSdk {

    public static TTObManager init(Context context, TTObConfig config) {
        Log.d("TTObSdk", "init appId=" + config.appId + " appName=" + config.appName + " debug=" + config.debug);
        return new TTObManager(config);
    }
}
