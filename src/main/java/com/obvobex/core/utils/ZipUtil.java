/*
 * Extracts every file entry of a ZipInputStream under a target directory. It returns true when the
 * stream is read to its end and false at the first IOException. Directory entries are skipped,
 * because createFile makes the parent directories of each file. An existing file at the same path
 * is deleted and recreated empty before the entry is written into it.
 */
package com.obvobex.core.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    private static String TAG = ZipUtil.class.getSimpleName();

    public static boolean unzipFile(ZipInputStream zipInputStream, String unZipPath) {
        ZipEntry zipEntry;
        try {
            // The trailing separator means a sibling such as /data/out2/a does not pass the prefix
            // check for /data/out.
            String targetDir = new File(unZipPath).getCanonicalPath() + File.separator;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                if (!zipEntry.isDirectory()) {
                    File file = new File(unZipPath + File.separator + fileName);
                    // skip entries that would be written outside the target directory
                    if (!file.getCanonicalPath().startsWith(targetDir)) {
                        continue;
                    }
                    createFile(file, true);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    // read returns -1 at the end of the current entry rather than the whole
                    // archive, so this loop copies exactly one entry.
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                        fileOutputStream.flush();
                    }
                    fileOutputStream.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Makes missing parent directories, deletes any existing file, then creates an empty file when
     * create is true; with create false only the directories and the deletion happen. Failures are
     * logged under TAG and not thrown.
     */
    private static void createFile(File file, boolean create) throws IOException {
        if (!file.exists()) {
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                Log.d(TAG, "mkdirs " + file.getParentFile().getAbsolutePath() + " fail");
            }
            if (!create) {
                return;
            }
            if (!file.createNewFile()) {
                Log.d(TAG, "createNewFile " + file.getAbsolutePath() + " fail");
            }
        } else {
            if (!file.delete()) {
                Log.d(TAG, "delete " + file.getAbsolutePath() + " fail");
            }
            if (!create) {
                return;
            }
            if (!file.createNewFile()) {
                Log.d(TAG, "createNewFile " + file.getAbsolutePath() + " fail");
            }
        }
    }
}
