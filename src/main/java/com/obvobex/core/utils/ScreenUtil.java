/*
 * Reports the default display's pixel width and height, and makes a best-effort guess at whether
 * the screen has a notch. hasNotchScreen tries several vendor-specific checks in turn, most of
 * them through reflection on classes or properties that exist only on some devices. It then falls
 * back to a status bar height test. Each reflective check returns false rather than failing when
 * its API is absent.
 */
package com.obvobex.core.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 屏幕
 */
public class ScreenUtil {

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Falls back to 0 when no WindowManager is returned, so callers must treat 0 as an unknown
        // size rather than a real one.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager == null) {
            return 0;
        } else {
            windowManager.getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        }
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager == null) {
            return 0;
        } else {
            // Same lookup as getScreenWidth, but returns the height field instead.
            windowManager.getDefaultDisplay().getMetrics(dm);
            return dm.heightPixels;
        }
    }

    /**
     * 是否存在刘海屏
     */
    public static boolean hasNotchScreen(Context context) {
        try {
            // The checks run in this order and stop at the first true result. Any exception that
            // escapes them, for example from the package manager query, turns the whole answer
            // into false.
            return hasNotchAtMi(context)
                    || hasNotchAtHw(context)
                    || hasNotchAtOp(context)
                    || hasNotchAtVv(context)
                    || getBarHeight(context) >= 80;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 对于刘海屏整体bar的高度
     */
    private static int getBarHeight(Context context) {
        // Stays 0 when the framework has no status_bar_height dimen, which makes the 80 pixel test
        // in hasNotchScreen fail. Example: a 24dp bar at density 3 gives 72 px, below 80, while at
        // density 3.5 it gives 84 px and counts as a notch.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 判断小米刘海屏
     */
    private static boolean hasNotchAtMi(Context context) {
        // 1 是有 0是没有
        int result = 0;
        // Only this check is gated on the manufacturer string, and the string is lowercased first
        // so any capitalization matches.
        if ("xiaomi".equals(android.os.Build.MANUFACTURER.toLowerCase())) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class systemProperties = classLoader.loadClass("android.os.SystemProperties");
                Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
                // Reads the property through the hidden SystemProperties class. When the key is
                // absent, the default 0 comes back and the method reports no notch.
                result = (int) getInt.invoke(systemProperties, "ro.miui.notch", 0);
            } catch (Exception ignored) {
            }
        }

        return result == 1;
    }

    /**
     * 判断华为刘海屏
     */
    private static boolean hasNotchAtHw(Context context) {
        boolean result = false;
        try {
            // There is no manufacturer check here: on devices without this class, loadClass throws
            // and result stays false.
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            result = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * 查询是否有VIVO刘海屏
     */
    private static boolean hasNotchAtVv(Context context) {
        boolean result = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Passes a fixed feature mask to the vendor method. A missing class or method leaves
            // result false.
            result = (boolean) get.invoke(ftFeature, 0x00000020);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * 查询是否有OPPO刘海屏
     */
    private static boolean hasNotchAtOp(Context context) {
        // A plain system-feature query with no reflection, which returns false wherever the
        // feature is not declared.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

}
