/*
 * Shows a toast through ToastCompat from either a string resource id or a plain string. The
 * duration passed to makeText is fixed at 1500 for short and 3000 for long.
 */
package com.obvobex.core.utils;

import android.content.Context;

import com.obvobex.core.support.ToastCompat;

@SuppressWarnings("unused")
public class ToastUtil {

    public static void showShort(Context context, int res) {
        ToastCompat.makeText(context, res, 1500).show();
    }

    public static void showShort(Context context, String msg) {
        ToastCompat.makeText(context, msg, 1500).show();
    }

    public static void showLong(Context context, int res) {
        ToastCompat.makeText(context, res, 3000).show();
    }

    public static void showLong(Context context, String msg) {
        ToastCompat.makeText(context, msg, 3000).show();
    }
}
