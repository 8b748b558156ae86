/*
 * Writes debug lines to logcat under one fixed tag; String.valueOf turns a null message into the
 * text "null".
 */
package com.obvobex.core;

import android.util.Log;

/**
 * 日志输出
 */
public class QDooLogger {

    private static final String TAG = "QDoo";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message, Throwable throwable) {
        Log.d(TAG, String.valueOf(message), throwable);
    }
}
