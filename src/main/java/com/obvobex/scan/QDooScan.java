/*
 * Starts a QR scan activity and routes its result through a static map of listeners keyed by a
 * source key. init registers the activity under /qdoo_scan, scan stores the listener and launches
 * the activity with the key as an extra, and handle gives a result once to the matching listener,
 * then removes it.
 */
package com.obvobex.scan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvobex.core.QDoo;
import com.obvobex.core.manager.RouterManager;
import com.obvobex.scan.ui.QRScanActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码
 */
public class QDooScan {

    private static Map<String, OnScanListener> LISTENERS = new HashMap<>();

    /**
     * 初始化
     */
    public static void init(Context context) {
        RouterManager.routerActivity("/qdoo_scan", QRScanActivity.class);
    }

    /**
     * 扫码
     */
    public static void scan(Context context, String sourceKey, OnScanListener listener) {
        // An empty key or a null listener still launches the scan, but handle then passes the
        // result to QDoo.openLink.
        if (!TextUtils.isEmpty(sourceKey) && listener != null) {
            LISTENERS.put(sourceKey, listener);
        }
        Intent it = new Intent(context, QRScanActivity.class);
        it.putExtra("SCAN_REQUEST_KEY", sourceKey);
        // NEW_TASK lets a context that is not an Activity start the activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * 处理返回
     */
    public static void handle(Context context, String sourceKey, String result) {
        if (LISTENERS.containsKey(sourceKey)) {
            LISTENERS.get(sourceKey).onResult(result);
            LISTENERS.remove(sourceKey);
        } else {
            QDoo.openLink(context, result, null);
        }
    }

    public interface OnScanListener {
        void onResult(String string);
    }
}
