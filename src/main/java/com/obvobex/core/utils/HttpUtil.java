/*
 * Wraps HttpURLConnection for one-shot GET-style requests whose result is a Response holding the
 * status code, the Content-Length and, on HTTP 200 only, the open body stream. request() sets
 * headers and 5 second timeouts, rejects bodies over an optional size limit before reading the
 * status, and hands the stream to Response. The caller then reads it once, either as text through
 * string() or into a file through save(), which streams into a ".temp" sibling and renames it onto
 * the target only when the byte count matches. newFile(), renameFile() and streamToStr() are the
 * file and stream helpers behind those two methods.
 */
package com.obvobex.core.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUtil {

    private static String TAG = HttpUtil.class.getSimpleName();

    /**
     * Filled in only by request(). The body stream is owned by whoever reads it: save() closes it,
     * but string() leaves it open. When the size limit rejects a request, statusCode stays 0
     * because the status is never read.
     */
    public static class Response {
        private long length = 0;
        private int statusCode = 0;
        private InputStream inputStream = null;
        private String error = null;

        private Response() {
        }

        private void setLength(long length) {
            this.length = length;
        }

        private void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        private void setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public void setError(String error) {
            this.error = error;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public long getLength() {
            return length;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getError() {
            return error;
        }

        /**
         * Consumes the body, so a later save() or string() finds the stream already at its end.
         * Returns an empty string for an empty body.
         */
        public String string() throws IOException {
            return streamToStr(inputStream);
        }

        /**
         * Does nothing when there is no body stream, which is the case for every error response.
         */
        public void save(File file, OnSaveListener listener) throws IOException {
            if (inputStream == null) {
                return;
            }
            // Deletes any existing target first, so from here on a failed or short download leaves
            // no old copy behind, only the ".temp" file.
            newFile(file, false);
            File tempFile = new File(file.getAbsolutePath() + ".temp");
            newFile(tempFile, true);
            OutputStream outputStream = new FileOutputStream(tempFile);
            byte buffer[] = new byte[4096];
            int read = 0;
            long cur = 0;
            while ((read = inputStream.read(buffer)) != -1) {
                cur += read;
                outputStream.write(buffer, 0, read);
                if (listener != null) {
                    listener.onSaveProgress(cur);
                }
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            // A Content-Length of -1 means the server gave no length, so any byte count is
            // accepted. Otherwise, for example, 1500 bytes read against a length of 2000 skips the
            // rename and leaves the data in "<name>.temp".
            if (length < 0 || cur == length) {
                renameFile(tempFile, file);
            }
        }
    }

    public interface OnSaveListener {
        /**
         * 下载进度
         *
         * @param read 已下载大小
         */
        void onSaveProgress(long read);
    }

    /**
     * limitLength of 0 or less turns the size check off. Each call opens its own connection, and
     * the caller must read or close the returned stream.
     */
    public static Response request(String urlPath, String method, Map<String, String> header, long limitLength) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        Response response = new Response();
        HttpURLConnection urlConnection;
        // The prefix test ignores case, and the cast holds because an https URL opens an
        // HttpsURLConnection.
        if (urlPath.toLowerCase().startsWith("https")) {
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) new URL(urlPath).openConnection();
            urlConnection = httpsUrlConnection;
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Default trust managers and hostname verification are used
            sslContext.init(null, null, new SecureRandom());
            httpsUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        } else {
            urlConnection = (HttpURLConnection) new URL(urlPath).openConnection();
        }
        // Asks for an uncompressed body so the Content-Length header matches the raw bytes that
        // save() counts.
        urlConnection.setRequestProperty("Accept-Encoding", "identity");
        if (header != null && header.size() > 0) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        urlConnection.setConnectTimeout(5 * 1000);
        urlConnection.setReadTimeout(5 * 1000);
        urlConnection.setRequestMethod(method);
        urlConnection.setDoInput(true);
        urlConnection.connect();
        int contentLength = urlConnection.getContentLength();
        response.setLength(contentLength);
        // With limit 1000, a length of 1500 or 0 is rejected, while -1 (length unknown) passes and
        // is read in full.
        if (limitLength > 0 && (contentLength > limitLength || contentLength == 0)) {
            // 超过限制长度
            urlConnection.disconnect();
            response.setError("File size limit exceeded:" + limitLength);
            return response;
        }
        int statusCode = urlConnection.getResponseCode();
        response.setStatusCode(statusCode);
        // Only 200 counts as success; any other code, including 206, disconnects and stores an
        // error message.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            response.setInputStream(urlConnection.getInputStream());
        } else {
            response.setError("Bad response statusCode:" + statusCode);
            urlConnection.disconnect();
        }
        return response;
    }


    private static void renameFile(File src, File dst) {
        if (!src.renameTo(dst)) {
            Log.d(TAG, src.getAbsolutePath() + " renameTo " + dst.getAbsolutePath() + " fail");
        }
    }

    /**
     * When create is false, this only makes sure the parent folder exists and deletes any existing
     * file. When create is true, it also leaves a fresh empty file. Failures are only logged, so a
     * later open or rename will surface them.
     */
    private static void newFile(File file, boolean create) throws IOException {
        if (!file.exists()) {
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                Log.d(TAG, "mkdirs " + file.getParentFile().getAbsolutePath() + " fail");
            }
            if (create) {
                if (!file.createNewFile()) {
                    Log.d(TAG, "createNewFile " + file.getAbsolutePath() + " fail");
                }
            }
        } else {
            if (!file.delete()) {
                Log.d(TAG, "delete " + file.getAbsolutePath() + " fail");
            }
            if (create) {
                if (!file.createNewFile()) {
                    Log.d(TAG, "createNewFile " + file.getAbsolutePath() + " fail");
                }
            }
        }
    }

    /**
     * Reads to end of stream and decodes the whole body with the platform default charset. The
     * stream is not closed here.
     */
    private static String streamToStr(InputStream stream) throws IOException {
        int readSize;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buffer[] = new byte[4096];
        while (true) {
            readSize = stream.read(buffer);
            if (readSize == -1) {
                return out.toString();
            }
            out.write(buffer, 0, readSize);
        }
    }
}
