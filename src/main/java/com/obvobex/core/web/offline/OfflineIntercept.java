/*
 * Decides whether a web request is answered from files on the device under the offline root,
 * returning null to leave it alone. For a GET it tries the host's installed files, then the app
 * folder, then the cache, each time also trying a named index file beside the missing one. The
 * x-res-process parameter steers this: "no_cache" skips every lookup, and "use_cache" turns on the
 * cache, downloading a missing entry in the background.
 */
package com.obvobex.core.web.offline;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.obvobex.core.QDooFile;
import com.obvobex.core.QDooLogger;
import com.obvobex.core.support.task.Callable;
import com.obvobex.core.support.task.Continuation;
import com.obvobex.core.support.task.Task;
import com.obvobex.core.utils.HttpUtil;
import com.obvobex.core.utils.QueryUtil;
import com.obvobex.core.web.basic.BasicWebResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class OfflineIntercept {

    public static BasicWebResource intercept(final Context context, final String url, final String method, final Map<String, String> headers, boolean mainFrame) {
        try {
            if (!"GET".equals(method.toUpperCase())) {
                return null;
            }

            QueryUtil.Entity entity = QueryUtil.parse(url);
            Uri uri = Uri.parse(url);
            String filePath = uri.getHost() + uri.getPath();
            String indexFile = entity.getParam("x-res-index");
            String process = entity.getParam("x-res-process");
            if (process.equals("no_cache")) {
                return null;
            }

            // getFilePath with an empty name yields the offline root itself, and every candidate
            // below is checked against it.
            File baseDir = new File(OfflineIntercept.getFilePath(context, ""));
            File file = new File(OfflineIntercept.getFilePath(context, filePath));
            if (isInsideDir(baseDir, file) && file.exists() && file.isFile()) {
                return createFileResource(file);
            }

            // The index file stands in for a path that has no file of its own: for "a.com/p/page"
            // with x-res-index "index.html" it tries "a.com/p/index.html".
            if (!TextUtils.isEmpty(indexFile)) {
                File index = new File(file.getParent(), indexFile);
                if (isInsideDir(baseDir, index) && index.exists() && index.isFile()) {
                    return createFileResource(index);
                }
            }

            String appFilePath = OfflineConst.APP_DIR + File.separator + uri.getHost() + uri.getPath();
            File appFile = new File(OfflineIntercept.getFilePath(context, appFilePath));
            if (isInsideDir(baseDir, appFile) && appFile.exists() && appFile.isFile()) {
                return createFileResource(appFile);
            }

            if (!TextUtils.isEmpty(indexFile)) {
                File index = new File(appFile.getParent(), indexFile);
                if (isInsideDir(baseDir, index) && index.exists() && index.isFile()) {
                    return createFileResource(index);
                }
            }

            if (process.equals("use_cache")) {
                // The cache lives under the same root, so the containment check applies to it as
                // to the other folders.
                File cacheFile = new File(OfflineIntercept.getFilePath(context, OfflineConst.CACHE_DIR_KEY + File.separator + filePath));
                if (!isInsideDir(baseDir, cacheFile)) {
                    return null;
                }
                if (cacheFile.exists()) {
                    return createFileResource(cacheFile);
                }
                // This request still returns null; only a later request, after the background save
                // finishes, is served from the file.
                cacheFile(url, method, headers, cacheFile);
                return null;
            }

            // Reached only when nothing matched above and caching was not asked for. Matching
            // paths get a resource with no stream and an empty MIME type instead of null.
            if (OfflineConst.IGNORE_FILES.matcher(filePath).matches()) {
                return createStreamResource(null, "");
            }
        } catch (Exception e) {
            QDooLogger.debug("OfflineIntercept.onIntercept>>> error", e);
        }
        return null;
    }

    /**
     * Repeats the request with its original method and headers on the background executor and
     * hands the response the target file to save into; a null response saves nothing.
     */
    private static void cacheFile(final String url, final String method, final Map<String, String> headers, final File file) {
        Task.call(new Callable<HttpUtil.Response>() {
            @Override
            public HttpUtil.Response call() throws Exception {
                return HttpUtil.request(url, method, headers, 0L);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<HttpUtil.Response, Void>() {
            @Override
            public Void then(Task<HttpUtil.Response> task) throws Exception {
                if (task.getResult() != null) {
                    task.getResult().save(file, null);
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Derives the MIME type from the path's extension. A thrown lookup gives an empty string,
     * while an unknown extension can still give null.
     */
    private static String getFileType(String path) {
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Compares canonical paths, so "..", "." and links are resolved first. Appending the separator
     * keeps a sibling such as "web_offline2" from passing as inside "web_offline".
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }

    private static String getFilePath(Context context, String filePath) {
        return QDooFile.getRootDir(context) + OfflineConst.OFFLINE_DIR_KEY + File.separator + filePath;
    }

    /**
     * Opens the file and pairs it with a MIME type from its name; any failure gives null, the same
     * answer as no match.
     */
    private static BasicWebResource createFileResource(File file) {
        try {
            if (!file.exists()) {
                return null;
            }
            final FileInputStream inputStream = new FileInputStream(file);
            final String mimeType = OfflineIntercept.getFileType(file.getAbsolutePath());
            return createStreamResource(inputStream, mimeType);
        } catch (Exception e) {
        }
        return null;
    }

    private static BasicWebResource createStreamResource(final InputStream inputStream, final String mimeType) {
        return new BasicWebResource() {

            @Override
            public String getMimeType() {
                return mimeType;
            }

            @Override
            public InputStream getInputStream()  {
                return inputStream;
            }

            @Override
            public String getEncoding() {
                return "utf-8";
            }

        };
    }

}
