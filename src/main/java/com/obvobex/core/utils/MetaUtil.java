/*
 * Reads one application meta-data entry from the app's own manifest and returns it as text.
 * Returns an empty string when there is no meta-data bundle, the key is absent or its value is
 * null.
 */
package com.obvobex.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaUtil {

    public static String get(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(name)) {
                Object value = info.metaData.get(name);
                if (value != null) {
                    // toString() lets non-string meta-data values, such as integers or booleans,
                    // come back as text.
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // nothing
        }
        return "";
    }
}
