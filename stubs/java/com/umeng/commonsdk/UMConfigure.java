// Stand-in for the UMENG common SDK (com.umeng.commonsdk, which no registry serves): records and logs what it is
// given in CALLS; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UMConfigure {
    private static final String TAG = "UMConfigure";
    public static final int DEVICE_TYPE_PHONE = 1;
    /** Calls received, e.g. "init KEY channel 1" or "setLogEnabled true". */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();
    public static volatile boolean sLogEnabled;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        record("init " + appKey + " " + channel + " " + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
        record("setLogEnabled " + enabled);
    }

    private static void record(String call) {
        CALLS.add(call);
        Log.d(TAG, call);
    }
}
