/*
 * Writes and reads plain text on the system clipboard and swallows every failure. With no
 * clipboard service or on an exception, set does nothing and get returns an empty string.
 */
package com.obvobex.core.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    public static void setClipboardData(Context context, String data) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        try {
            // The clip label is null; only the text is stored.
            ClipData clipData = ClipData.newPlainText(null, data);
            clipboard.setPrimaryClip(clipData);
        } catch (Exception e) {
        }
    }

    public static CharSequence getClipboardData(Context context) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return "";
        }
        try {
            // getPrimaryClip can return null when the clipboard is empty, and the exception that
            // follows is caught, giving "". Otherwise the text at the first index whose MIME type
            // is text/plain is returned.
            ClipData clipData = clipboard.getPrimaryClip();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                // 获取文字
                if (ClipDescription.MIMETYPE_TEXT_PLAIN.equals(clipData.getDescription().getMimeType(i))) {
                    return clipData.getItemAt(i).getText();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
}
