// Stand-in for the UMENG analytics SDK (com.umeng.analytics, which no registry serves): records and logs what it is
// given in CALLS; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    /** Calls received, e.g. "setPageCollectionMode MANUAL" or "onResume com.example.MainActivity". */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();
    public static volatile PageMode sPageMode = PageMode.AUTO;

    public enum PageMode {
        AUTO, MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
        sPageMode = mode;
        record("setPageCollectionMode " + mode);
    }

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getName());
    }

    private static void record(String call) {
        CALLS.add(call);
        Log.d(TAG, call);
    }
}
