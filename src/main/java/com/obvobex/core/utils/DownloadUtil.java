/*
 * Queues a file download with the system DownloadManager. The caller's cookie and user agent are
 * copied into request headers, and the file is saved in the app's external Downloads directory
 * under a name guessed from the URL, Content-Disposition and MIME type.
 */
package com.obvobex.core.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

public class DownloadUtil {

    public static boolean download(Context context, String url,
                                   String userAgent,String contentDisposition,
                                   String mimeType, String cookie) {
        // The Request constructor rejects URLs whose scheme is not http or https with
        // IllegalArgumentException, which is not caught here.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        //添加请求头
        request.addRequestHeader("cookie", cookie);
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription("Downloading file...");
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置下载的路径
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
        DownloadManager mgr = (DownloadManager) context.getApplicationContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // true only means the request was queued, not that the download finished. The download id
        // returned by enqueue is discarded.
        if (mgr != null) {
            mgr.enqueue(request);
            return true;
        }
        return false;
    }




}
