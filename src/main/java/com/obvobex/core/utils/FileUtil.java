/*
 * Path helpers that extract a short file extension and delete a file or a whole directory tree.
 */
package com.obvobex.core.utils;

import java.io.File;
import java.util.regex.Pattern;

public class FileUtil {

    private static final Pattern EXT_PATTERN = Pattern.compile("^[A-Za-z0-9.]{0,20}$");

    public static String getFileExt(String path) {
        // Any query string is dropped first, and the extension is taken from the last dot. For
        // example, "a/b.PNG?x=1" gives ".png". A dot at index 0, or no dot at all, gives an empty
        // extension.
        path = path.split("\\?")[0];
        int pos = path.lastIndexOf('.');
        String ext = "";
        if (pos > 0) {
            ext = path.substring(pos).toLowerCase();
        }
        // The extension, dot included, may be at most 20 letters, digits or dots. An empty
        // extension returns "", and anything else returns null, so "a.b/c" gives null because of
        // the slash.
        if (EXT_PATTERN.matcher(ext).matches()) {
            return ext;
        }
        return null;
    }

    /**
     * 删除指定目录下的文件
     * 如果是目录则递归删除目录下的所有文件
     * @param folderPath 要删除文件的完整路径
     * @return 删除成功返回 true， 否则返回 false
     */
    public static boolean deleteAllFile(String folderPath) {
        File file = new File(folderPath);
        boolean result = true;
        if (!file.isDirectory()) {
            try {
                result = file.delete();
            } catch (Exception e) {
                result = false;
            }
            return result;
        }
        // 如果是目录，删除目录下的文件
        if (file.listFiles() == null) {
            // A null listing, for example from an unreadable directory, counts as success and
            // leaves the directory in place.
            return true;
        }
        File[] files = file.listFiles();

        for (File afile : files) {
            // The non-short-circuit & keeps deleting the remaining children after one fails. The
            // directory's own delete then fails if any child is left.
            result = result & deleteAllFile(afile.getAbsolutePath());
        }
        try {
            result = result & file.delete();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
