/*
 * Vibrates the device for the given number of milliseconds through the system Vibrator service,
 * and does nothing when that service is unavailable.
 */
package com.obvobex.core.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtil {

    @SuppressWarnings("MissingPermission")
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (null == vibrator) {
            return;
        }
        vibrator.vibrate(milliseconds);
    }

}
