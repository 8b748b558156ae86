/*
 * Returns two identifiers stored under type "system" through PreferenceUtil. guid is the MD5 of
 * the device serial number followed by the Android ID, and quid also appends the package name.
 * Each is computed and saved the first time it is read as empty, and later calls return the stored
 * value.
 */
package com.obvobex.core.utils;

import android.content.Context;
import android.text.TextUtils;

public class QuidUtil {

    public static String getGuid(Context context) {
        String guid = PreferenceUtil.getString(context, "system", "guid");
        if (TextUtils.isEmpty(guid)) {
            guid = newGuid(context);
            PreferenceUtil.putString(context, "system", "guid", guid);
        }
        return guid;
    }

    public static String getQuid(Context context) {
        String quid = PreferenceUtil.getString(context, "system", "quid");
        if (TextUtils.isEmpty(quid)) {
            quid = newQuid(context);
            PreferenceUtil.putString(context, "system", "quid", quid);
        }
        return quid;
    }

    private static String newQuid(Context context) {
        return Md5Util.toMd5(DeviceUtil.getSerialNumber() + DeviceUtil.getAndroidId(context) + context.getPackageName());
    }

    private static String newGuid(Context context) {
        return Md5Util.toMd5(DeviceUtil.getSerialNumber() + DeviceUtil.getAndroidId(context));
    }
}
