/*
 * Wraps PackageManager queries: whether a package is installed, the names of installed packages,
 * and launching a package's main activity with optional extras. Every method catches its own
 * exceptions and falls back to false, an empty list or doing nothing.
 */
package com.obvobex.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {

    private static final String TAG = PackageUtil.class.getSimpleName();

    /**
     * An empty or null name returns false. Any successful lookup returns true, and the flag passed
     * also lets packages whose data is still kept after uninstalling count as present.
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            Log.d(TAG, "checkAppInstalled : " + applicationInfo.packageName + " / " + applicationInfo.name);
            return true;
        } catch (Exception e) {
            // nothing
        }
        return false;
    }

    /**
     * Returns names in the order PackageManager gives them. Any failure returns the names
     * collected so far, which may be none.
     */
    public static List<String> getAppPackageList(Context context) {
        List<String> packNames = new ArrayList<>();
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                packNames.add(packages.get(i).packageName);
            }
        } catch (Exception e) {
            // nothing
        }
        return packNames;
    }

    /**
     * Does nothing when the package has no launch intent. The extras are copied into that intent
     * before the activity is started.
     */
    public static void openApp(Context context, String packageName, Bundle bundle) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // nothing
        }
    }
}
