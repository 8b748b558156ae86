/*
 * Small helpers for parsing, reading manifest metadata, and working out the current process.
 * Failures give fallback values instead of throwing: 0 for numbers, an empty string for metadata,
 * and null for the process name.
 */
package com.obvobex.shell.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

    public static int stringToInt(String value) {
        // Null or unparsable input gives 0. For example, "12a" returns 0, the same result as "0".
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception ignore) {
        }
        return result;
    }

    public static String getMeta(Context context, String key) {
        // Returns an empty string when the package is not found, there is no metadata bundle, the
        // key is absent, or its value is null. Any other value is turned into text with toString.
        String value = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null && applicationInfo.metaData.containsKey(key)) {
                Object metaValue = applicationInfo.metaData.get(key);
                if (metaValue != null) {
                    value = metaValue.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return value;
    }

    public static boolean notMainProcess(Context context) {
        // 判断是否主进程
        final String packageName = context.getPackageName();
        final String processName = getCurrentProcessName(context);
        // A null package name counts as the main process. A null process name, when no running
        // entry matches, counts as not main. For example, a process named "pkg:push" in package
        // "pkg" returns true.
        return !(packageName == null || packageName.equals(processName));
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for the one whose pid equals this process's pid.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        // Returns null when no entry matches.
        return null;
    }
}
