/*
 * Stores strings per user in one named MMKV instance opened in multi-process mode. Every key is
 * stored as uid + "$" + key, so uid "42" and key "name" are kept as "42$name". MMKV is initialized
 * lazily on the first access, and every access throws a RuntimeException when the MMKV class is
 * not on the classpath.
 */
package com.obvobex.core.utils;

import android.content.Context;

import com.obvobex.core.QDooLogger;
import com.tencent.mmkv.MMKV;

public class MmkvUtil {

    private static final String MMKV_PREFERENCES = "qgame_preference";

    /**
     * Tracks whether MMKV.initialize has run in this process, so it runs once before the first
     * mmkvWithID call.
     */
    private static boolean sInit = false;

    private static MMKV get(Context context) {
        if (!isSupport()) {
            throw new RuntimeException("not support mmkv");
        }
        if (!sInit) {
            sInit = true;
            MMKV.initialize(context);
        }
        return MMKV.mmkvWithID(MMKV_PREFERENCES, MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * Class.forName throws rather than returning null when the class is missing, so the catch is
     * the path that reports no support.
     */
    public static boolean isSupport() {
        try {
            if (Class.forName("com.tencent.mmkv.MMKV") != null) {
                return true;
            }
        } catch (Exception e) {
            QDooLogger.debug("MmkvUtil not support mmkv");
        }
        return false;
    }

    /**
     * A missing key returns "" rather than null.
     */
    public static String getString(Context context, String uid, String key) {
        return get(context).decodeString(uid + "$" + key, "");
    }

    public static boolean hasString(Context context, String uid, String key) {
        return get(context).contains(uid + "$" + key);
    }

    public static void putString(Context context, String uid, String key, String value) {
        get(context).encode(uid + "$" + key, value);
    }

    public static void removeString(Context context, String uid, String key) {
        get(context).remove(uid + "$" + key);
        get(context).commit();
    }

}
