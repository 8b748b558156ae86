/*
 * Holds fixed AES settings and exposes them through static getters, along with an IV string
 * derived from the current date.
 */
package com.obvobex.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QDooEncrypt {

    // 用于AES加密的秘钥
    private static final String encryptKey = "YOUR_ENCRYPT_KEY";
    // AES算法字符串
    private static final String encryptTransformation = "AES/CBC/PKCS5Padding";
    // OPENSSL AES算法字符串
    private static final String encryptAlgorithm = "aes-128-cbc";
    // AES秘钥长度
    private static final int encryptKeySize = 16;

    /**
     * 获取算法向量
     * 8位日期字符串(yyyyMMdd)
     */
    public static String getEncryptIv() {
        // Uses the device's default time zone, so devices in different zones, or calls made on
        // either side of midnight, get different strings; Locale.US keeps the digits ASCII under
        // any device locale.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    // OPENSSL AES算法字符串
    public static String getEncryptAlgorithm() {
        return encryptAlgorithm;
    }

    // 用于AES加密的秘钥
    public static String getEncryptKey() {
        return encryptKey;
    }

    // AES秘钥长度
    public static int getEncryptKeySize() {
        // Sixteen bytes is the 128-bit key length that the aes-128-cbc algorithm name calls for.
        return encryptKeySize;
    }

    // AES算法字符串
    public static String getEncryptTransformation() {
        return encryptTransformation;
    }
}
