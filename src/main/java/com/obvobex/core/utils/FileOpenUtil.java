package com.obvobex.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.obvobex.core.QDooFile;

import java.io.File;

/**
 * 文件打开
 */
public class FileOpenUtil {

    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Opens the file with whichever app handles its type (an .apk goes to the installer). The
     * uri comes from QDooFile, so the receiving app is granted read access. Nothing happens when
     * no app handles it.
     */
    public static void openFile(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            return;
        }
        try {
            Uri uri = QDooFile.parseUri(context, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getMimeType(file.getName()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getMimeType(String name) {
        String ext = "";
        int pos = name.lastIndexOf('.');
        if (pos >= 0) {
            ext = name.substring(pos + 1).toLowerCase();
        }
        if ("apk".equals(ext)) {
            return APK_MIME;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null ? mime : "*/*";
    }
}
