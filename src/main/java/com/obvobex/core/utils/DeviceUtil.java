/*
 * Reads device, SIM and app identifiers from the platform. The three telephony getters cache their
 * first non-empty result in static fields and return it on later calls without touching
 * TelephonyManager. A null or empty result, or an exception such as a missing permission, is not
 * cached, so the next call queries again. The other methods query fresh on every call and fall
 * back to an empty string or 0 on failure.
 */
package com.obvobex.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceUtil {

    /**
     * These fields are shared by all callers in the process. The getters below fill them lazily,
     * and nothing clears them.
     */
    private static String sDeviceId;
    private static String sPhoneNumber;
    private static String sSubscriberId;

    /**
     * 获取手机IMEI码，并做缓存
     * @param context Context
     * @return 返回 IMEI，出错时返回 null
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceCode(Context context) {
        // An empty string counts as not cached, so an empty value from the service is fetched
        // again next time.
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        try {
            TelephonyManager mainTelephonyMgr = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mainTelephonyMgr != null) {
                // getDeviceId throws a SecurityException without the phone-state permission. The
                // catch leaves the cache unset and the current value is returned.
                sDeviceId = mainTelephonyMgr.getDeviceId();
            }
        } catch (Exception e) {
            // ignore
        }
        return sDeviceId;
    }

    /**
     * 获取手机号，并做缓存
     * @param context Context
     * @return 返回手机号，出错时返回 null
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        if (!TextUtils.isEmpty(sPhoneNumber)) {
            return sPhoneNumber;
        }
        try {
            TelephonyManager mainTelephonyMgr = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mainTelephonyMgr != null) {
                // getLine1Number can return null or empty when the SIM does not hold the number.
                // That value is returned as is and re-queried on the next call.
                sPhoneNumber = mainTelephonyMgr.getLine1Number();
            }
        } catch (Exception e) {
            // ignore
        }
        return sPhoneNumber;
    }

    /**
     * 获取SIM码，并做缓存
     * @param context Context
     * @return 返回 IMSI，出错时返回 null
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        if (!TextUtils.isEmpty(sSubscriberId)) {
            return sSubscriberId;
        }

        try {
            TelephonyManager mainTelephonyMgr = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mainTelephonyMgr != null) {
                sSubscriberId = mainTelephonyMgr.getSubscriberId();
            }
        } catch (Exception e) {
            //ignore
        }
        return sSubscriberId;
    }

    /**
     * 获取androidId 可用于第一次运行app的区分
     * @param context 应用上下文
     * @return android_id
     */
    public static String getAndroidId(Context context) {
        // This value is not cached; each call reads the settings provider.
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取手机序列号码，它也是惟一的
     * @return String
     */
    public synchronized static String getSerialNumber() {
        String serial = null;
        try {
            // SystemProperties cannot be called directly, so its static get(key, default) is found
            // by reflection with an empty default. Any lookup or invoke failure yields "" rather
            // than null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            if (c != null) {
                Method get = c.getMethod("get", String.class, String.class);
                if (get != null) {
                    // get is static, so the receiver passed to invoke is ignored.
                    serial = (String) get.invoke(c, "ro.serialno", "");
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return serial == null ? "" : serial;
    }

    /**
     * 获取屏幕的密度
     * @param context 应用上下文
     * @return 密度
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static String getAppName(Context context) {
        String appName;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Any exception, including a missing label, gives an empty name instead of
            // propagating.
            appName = context.getApplicationInfo().loadLabel(packageManager).toString();
        } catch (Exception e) {
            appName = "";
        }
        return appName;
    }

    public static String getVersionName(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A package lookup failure gives "". versionName may still be null if the manifest
            // does not set it.
            versionName = "";
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        int appCode;
        try {
            appCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            appCode = 0;
        }
        return appCode;
    }
}
