package com.obvobex.core.utils;

import android.util.Base64;

/**
 * Base64 编解码（不换行）
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Line breaks and other white space in the text are ignored.
     */
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
