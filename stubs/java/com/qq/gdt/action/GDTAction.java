// Stand-in for the GDT user-action SDK (com.qq.gdt.action, which no registry serves): records and logs what it is
// given in CALLS; nothing is sent anywhere. logAction before init is dropped.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GDTAction {
    private static final String TAG = "GDTAction";
    /** Calls received, e.g. "init SET_ID" or "logAction PAGE_VIEW {...}". */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();
    private static boolean sInit;

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        sInit = true;
        record("init " + userActionSetId);
    }

    public static void logAction(String action, JSONObject extInfo) {
        if (!sInit) {
            Log.w(TAG, "logAction before init: " + action);
            return;
        }
        record("logAction " + action + (extInfo == null ? "" : " " + extInfo));
    }

    private static void record(String call) {
        CALLS.add(call);
        Log.d(TAG, call);
    }
}
