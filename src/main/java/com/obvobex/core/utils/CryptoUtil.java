/*
 * Wraps javax.crypto symmetric encryption and decryption, with Base64 text on the ciphertext side.
 * Callers pass the key algorithm name (from), the cipher transformation, and pass phrases for the
 * key and IV. Each phrase is hashed to hex, and a keySize-character slice of that hex becomes the
 * raw key or IV bytes. A lazily created Crypto instance does the cipher work and turns any
 * exception into a null result.
 */
package com.obvobex.core.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * Created on first use by getCrypto. Crypto has no fields, so one instance serves every call.
     */
    private static Crypto crypto;

    private CryptoUtil() {
        
    }

    private static Crypto getCrypto() {
        if (crypto == null) {
            crypto = new Crypto();
        }
        return crypto;
    }

    public static String encrypt(byte[] bytes, String from, String ivFrom,
                                 String transform, String fromKey, int keySize) {
        // A null or empty ivFrom passes an empty IV string, which makes Crypto initialise the
        // cipher without an IvParameterSpec.
        return getCrypto().encrypt(bytes, from,
                TextUtils.isEmpty(ivFrom) ? "" : getKey(ivFrom, keySize),
                transform,
                getKey(fromKey, keySize));
    }

    public static byte[] decrypt(String data, String from, String ivFrom,
                                 String transform, String fromKey, int keySize) {
        return getCrypto().decrypt(data, from,
                TextUtils.isEmpty(ivFrom) ? "" : getKey(ivFrom, keySize),
                transform,
                getKey(fromKey, keySize));
    }

    /**
     * Returns the lowercase hex form of the MD5 digest of the string's default-charset bytes (32
     * characters), or "" if MD5 is unavailable.
     */
    private static String md5(String string) {
        String value = "";
        try {
            // 创建基于MD5算法的信息摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组更新摘要
            md.update(string.getBytes());
            // 完成哈希计算，给出密文并释放资源
            byte[] digest = md.digest();
            // 创建16进制数字的StringBuilder对象
            StringBuilder hex = new StringBuilder();
            // 循环投入数组
            for (int b : digest) {
                // 取得无符号位(ANDing with 0xFF 取无符号位)
                int i = b & 0xFF;
                // 对i进行Hex转换
                // 少于16需要补0
                if (i < 16) {
                    // Pads values below 16 to two digits, so 0x0a becomes "0a" and the output
                    // stays exactly 32 characters.
                    hex.append("0");
                }
                hex.append(Integer.toHexString(i));
            }
            value = hex.toString();

        } catch (NoSuchAlgorithmException e) {
            return value;
        }
        return value;
    }

    private static String getKey(String key, int bits) {
        // Takes bits hex characters starting at index 4. For example, bits 16 gives characters 4
        // to 19, which become 16 key bytes. Any bits above 28 runs past the 32-character hash and
        // throws StringIndexOutOfBoundsException.
        return md5(key).substring(4, bits + 4);
    }

    private static class Crypto {

        @SuppressLint("TrulyRandom")
        private String encrypt(byte[] data, String from, String iv, String transform, String key) {
            try {
                // The key bytes are the hex characters themselves, so keySize characters give
                // keySize bytes.
                SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), from);
                // 设置cipher
                Cipher cipher = Cipher.getInstance(transform);
                // 设置为加密模式
                if (!TextUtils.isEmpty(iv)) {
                    // The IV byte length must match the cipher's block size. Otherwise init
                    // throws, and the method returns null.
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
                } else {
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                }
                // 执行操作
                return Base64Util.encode(cipher.doFinal(data));

            } catch (Exception e) {
                // Any failure, such as an unknown transformation or a wrong key length, is printed
                // and reported as null.
                e.printStackTrace();
            }
            return null;
        }

        private byte[] decrypt(String str, String from, String iv, String transform, String key) {

            try {
                // The input must be the Base64 text that encrypt produces. A wrong key or padding
                // mismatch surfaces as an exception below and yields null.
                byte[] bytes = Base64Util.decode(str);
                // 生成密钥
                SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), from);
                // 设置cipher
                Cipher cipher = Cipher.getInstance(transform);
                // 设置为解密模式
                if (!TextUtils.isEmpty(iv)) {
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
                } else {
                    cipher.init(Cipher.DECRYPT_MODE, secretKey);
                }
                // 执行操作
                return cipher.doFinal(bytes);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
