/*
 * Sizes and empties a fixed set of cache folders. getCacheDirs gathers the candidates and keeps
 * only those that exist as directories. getCacheInfo sums their files recursively, and clearCache
 * deletes each entry inside them.
 */
package com.obvobex.core.manager;

import android.content.Context;

import com.obvobex.core.QDooFile;
import com.obvobex.core.utils.FileUtil;
import com.obvobex.core.utils.SizeUtil;
import com.obvobex.core.web.offline.OfflineConst;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 临时文件管理
 *
 * The temporary files are the app's cache dirs, the web view cache (web_cache) and the files the
 * offline packages cached from the network (local_cache), all under the app's own storage.
 */
public class TempManager {

    public static class TempInfo {

        /**
         * Total bytes counted when the info was made; it is not updated if the files change later.
         */
        private final long mSize;

        private TempInfo(long size) {
            mSize = size;
        }

        public long getSize() {
            return mSize;
        }

        public String getSizeFormat() {
            return SizeUtil.getFormatSize(mSize);
        }
    }

    public static TempInfo getCacheInfo(Context context) {
        long size = 0;
        for (File dir : getCacheDirs(context)) {
            size += getFileSize(dir);
        }
        return new TempInfo(size);
    }

    /**
     * Empties each dir and keeps the dir itself.
     */
    public static void clearCache(Context context) {
        for (File dir : getCacheDirs(context)) {
            File[] files = dir.listFiles();
            // listFiles gives null when the folder cannot be read or was removed after the check;
            // such a folder is skipped.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                FileUtil.deleteAllFile(file.getAbsolutePath());
            }
        }
    }

    private static List<File> getCacheDirs(Context context) {
        List<File> dirs = new ArrayList<>();
        dirs.add(context.getCacheDir());
        // getExternalCacheDir can be null when shared storage is unavailable; the filter below
        // drops the null entry.
        dirs.add(context.getExternalCacheDir());
        String root = QDooFile.getRootDir(context);
        // The root is joined by plain concatenation, so these paths lie inside it only when the
        // root already ends with a separator.
        dirs.add(new File(root + "web_cache"));
        dirs.add(new File(root + OfflineConst.OFFLINE_DIR_KEY + File.separator + OfflineConst.CACHE_DIR_KEY));
        List<File> result = new ArrayList<>();
        for (File dir : dirs) {
            if (dir != null && dir.isDirectory()) {
                result.add(dir);
            }
        }
        return result;
    }

    /**
     * A file counts its length. A folder counts the sum of its children, recursing to any depth,
     * and a folder that cannot be listed counts 0.
     */
    private static long getFileSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFileSize(child);
            }
        }
        return size;
    }
}
