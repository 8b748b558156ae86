// Stand-in for the TeaAgent app-log SDK (com.ss.android.common.applog, which no registry serves): records and logs
// what it is given in CALLS and the fields below; nothing is sent anywhere.
package com.ss.android.common.applog;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TeaAgent {
    private static final String TAG = "TeaAgent";
    /** Calls received, e.g. "init aid=1 appName=x channel=y" or "onResume com.example.MainActivity". */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();
    public static volatile TeaConfig sConfig;
    public static volatile boolean sDebug;
    public static volatile String sUserUniqueId;

    public static void init(TeaConfig config) {
        sConfig = config;
        record("init aid=" + config.aid + " appName=" + config.appName + " channel=" + config.channel);
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
        record("setDebug " + debug);
    }

    public static void setUserUniqueID(String id) {
        sUserUniqueId = id;
        record("setUserUniqueID " + id);
    }

    public static void onActivityCreate(Activity activity) {
        record("onActivityCreate " + activity.getClass().getName());
    }

    public static void onResume(Activity activity) {
        record("onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        record("onPause " + activity.getClass().getName());
    }

    private static void record(String call) {
        CALLS.add(call);
        Log.d(TAG, call);
    }
}
