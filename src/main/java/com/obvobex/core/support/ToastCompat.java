package com.obvobex.core.support;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.obvobex.core.support.toast.IToast;
import com.obvobex.core.support.toast.ToastCustom;
import com.obvobex.core.support.toast.ToastSystem;

/**
 * Picks the toast implementation for the running platform. ToastCustom adds a TYPE_TOAST window
 * of its own and honours any duration in milliseconds, but from API 25 such windows need the
 * overlay permission, so newer platforms use the system toast with the nearest system length.
 */
public class ToastCompat {

    /**
     * Milliseconds above the system short length (2 s) map to LENGTH_LONG on the system toast.
     */
    private static final long SHORT_DURATION = 2000;

    private ToastCompat() {

    }

    public static IToast makeText(Context context, int res, long millis) {
        return makeText(context, context.getText(res), millis);
    }

    public static IToast makeText(Context context, CharSequence s, long millis) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return ToastCustom.makeText(context, s, millis);
        }
        return ToastSystem.makeText(context, s, millis > SHORT_DURATION ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
