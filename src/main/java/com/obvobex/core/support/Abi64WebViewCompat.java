package com.obvobex.core.support;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.obvobex.core.utils.FileUtil;

import java.io.File;

/**
 * The WebView keeps a GPU cache built for the ABI the process ran with. When an update switches
 * the app between 32 and 64 bit, the old cache makes the WebView crash, so it is removed once on
 * the first start after the switch.
 */
public class Abi64WebViewCompat {

    private static final String PREFERENCE_NAME = "qdoo_webview_abi";
    private static final String KEY_ABI = "abi";

    /**
     * Cache folders of the system WebView under the app's data folder, for older and newer
     * WebView versions.
     */
    private static final String[] WEBVIEW_CACHE_DIRS = {
            "app_webview" + File.separator + "GPUCache",
            "app_webview" + File.separator + "Default" + File.separator + "GPUCache",
    };

    private Abi64WebViewCompat() {

    }

    /**
     * Compares the ABI of this start with the one remembered from the last start, deletes the
     * WebView cache when they differ, and then remembers the current one. Never throws.
     */
    public static void obliterate(Application app) {
        try {
            String abi = is64Bit() ? "64" : "32";
            SharedPreferences preferences = app.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            String lastAbi = preferences.getString(KEY_ABI, null);
            // The first start has nothing to compare with, so nothing is deleted.
            if (!TextUtils.isEmpty(lastAbi) && !abi.equals(lastAbi)) {
                File dataDir = app.getFilesDir().getParentFile();
                for (String dir : WEBVIEW_CACHE_DIRS) {
                    File cache = new File(dataDir, dir);
                    if (cache.exists()) {
                        FileUtil.deleteAllFile(cache.getAbsolutePath());
                    }
                }
            }
            if (!abi.equals(lastAbi)) {
                preferences.edit().putString(KEY_ABI, abi).apply();
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean is64Bit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return Process.is64Bit();
            } catch (Throwable ignored) {
            }
        }
        String arch = System.getProperty("os.arch");
        return arch != null && arch.contains("64");
    }
}
