/*
 * Writes messages to the Android debug log under this class's simple name, adding the stack trace
 * when a throwable is given.
 */
package com.obvobex.core.http.utils;

import android.util.Log;

public class HttpLogger {

    private static final String TAG = HttpLogger.class.getSimpleName();

    public static void log(String message, Throwable throwable) {
        if (null == throwable) {
            Log.d(TAG, message);
        } else {
            Log.d(TAG, message, throwable);
        }
    }
}
