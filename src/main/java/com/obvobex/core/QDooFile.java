/*
 * Builds shareable Uris for files and fixed "qdoo" directory paths. It extends FileProviderCompat
 * so that getUriForFile can be called with an authority built from the app's package name. On
 * older API levels, or when the provider lookup fails, parseUri falls back to a plain file Uri.
 */
package com.obvobex.core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.obvobex.core.support.FileProviderCompat;

import java.io.File;

/**
 * 文件定位
 */
public class QDooFile extends FileProviderCompat {

    /**
     * Appended to the package name, so a package named com.example.app gives
     * "com.example.app.authority.QDooFile"; this must match the authority the provider is
     * registered under.
     */
    private static final String AUTHORITY = ".authority.QDooFile";

    /**
     * Uri转换
     */
    public static Uri parseUri(Context context, File file) {
        // The file must have a parent path; missing parent directories are created before any Uri
        // is built.
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        try {
            // On API 24 and above this tries a content Uri; any exception, such as a file outside
            // the provider's configured paths, falls through to a file Uri, as older API levels
            // always do.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = context.getPackageName() + AUTHORITY;
                return QDooFile.getUriForFile(context, authority, file);
            }
        } catch (Exception ignored) {
        }
        return Uri.fromFile(file);
    }

    /**
     * 获取文件根目录
     *
     * @param context 上下文
     * @return 文件根目录
     */
    public static String getRootDir(Context context) {
        // Ends with a separator so callers can append names directly: a files directory of
        // /data/x/files gives "/data/x/files/qdoo/".
        return context.getFilesDir().getAbsolutePath() + File.separator + "qdoo" + File.separator;
    }

    /**
     * 获取文件外部存储盘根目录
     *
     * @param context 上下文
     * @return 文件外部存储根目录
     */
    public static String getExternalDir(Context context) {
        // Same layout as getRootDir but under the external storage root, again ending with a
        // separator.
        return Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "qdoo" + File.separator;
    }
}
