// Stand-in for an internal of the Getui push SDK (com.igexin.push, which no registry serves). The stand-in holds no
// key, so it does not encrypt: it returns a copy of the bytes unchanged.
package com.igexin.push.util;

public class EncryptUtils {

    public static byte[] getBytesEncrypted(byte[] data) {
        return data == null ? null : data.clone();
    }
}
