package com.obvobex.core.utils;

import java.util.Locale;

/**
 * 文件大小格式化
 */
public class SizeUtil {

    /**
     * Bytes as B, KB, MB or GB in steps of 1024, e.g. 512 gives "512B" and 1536 gives "1.50KB".
     * Negative sizes count as 0.
     */
    public static String getFormatSize(long size) {
        if (size < 1024) {
            return Math.max(size, 0) + "B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }
}
