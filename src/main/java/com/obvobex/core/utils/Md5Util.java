/*
 * Turns a string into its MD5 digest as 32 lowercase hex characters. Returns an empty string for
 * null or empty input or when the digest fails.
 */
package com.obvobex.core.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

public class Md5Util {

    public static String toMd5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash of non-ASCII text depends
            // on that charset.
            byte[] md5 = messageDigest.digest(text.getBytes());
            StringBuilder builder = new StringBuilder();
            String str;
            for (byte b : md5) {
                // The mask turns a signed byte into 0..255, and one-digit results get a leading
                // zero: byte -1 gives "ff" and byte 10 gives "0a".
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    str = '0' + hex;
                } else {
                    str = hex;
                }
                builder.append(str);
            }
            return builder.toString();
        } catch (Exception e) {
            // nothing
        }
        return "";
    }
}
