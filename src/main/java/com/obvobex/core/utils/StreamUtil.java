/*
 * Reads an input stream to its end into a byte array, 4096 bytes at a time. The stream is left
 * open for the caller to close.
 */
package com.obvobex.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流处理
 */
public class StreamUtil {

    /**
     * 将输入流读取为字节数组
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while (-1 != (len = inputStream.read(buffer))) {
            // Writes only the len bytes just read, because a read may fill the buffer only partly.
            byteArrayOutputStream.write(buffer, 0, len);
        }
        return byteArrayOutputStream.toByteArray();
    }

}
