/*
 * Finds the calling process's name by matching its pid against ActivityManager's running app
 * processes, and returns null if no entry matches.
 */
package com.obvobex.core.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtil {

    public static String getCurrentProcessName(Context context) {
        final int pid = android.os.Process.myPid();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess: activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

}
