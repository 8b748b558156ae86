/*
 * Downloads a URL into a temporary file using up to six DownloaderThread workers, each covering
 * one contiguous block, then renames the result to the output file. download makes a probe request
 * to learn the final URL and the size. It can return a cached output file, then splits the file
 * into blocks and restores per-thread progress that DownloaderData saved under the original URL.
 * Next it starts the workers and polls them every 100 ms, restarting failed ones. The workers
 * report back through a listener that updates the shared total and the record under synchronized
 * methods, and they read the volatile pause flag, so pause() stops the run while keeping the
 * record for a later resume.
 */
package com.obvobex.core.support.download.core;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloaderRequest {

    private static String TAG = DownloaderTask.class.getSimpleName();

    private static final int THREAD_MAX_COUNT = 6;
    /**
     * At 5 MiB per thread, a 12 MiB file gives 12 / 5 + 1 = 3 threads.
     */
    private static final int THREAD_BLOCK_SIZE = 5 * 1024 * 1024;
    private static final int THREAD_MAX_RETRY = 3;

    /**
     * Written by pause or delete from another thread and read by the workers and the polling loop.
     */
    private volatile boolean mPaused; // 停止下载标志
    private boolean mReset; // 重置下载
    private boolean mCache;  // 是否使用缓存

    private DownloaderData mData;

    private String mUrl; // 下载路径
    private String mMethod;
    private Map<String, String> mHeaders;

    private File mTempFile; // 保存数据临时存储文件
    private File mOutputFile; // 保存数据存储文件

    private long mDownloadSize = 0; // 下载的文件大小
    private long mFileSize = 0; // 文件大小

    /**
     * Starts empty, so a cache hit before any download reports zero threads.
     */
    private DownloaderThread[] mThreads = new DownloaderThread[0]; // 根据文件大小确定线程个数
    /**
     * Maps thread ids 1..n to the downLength each worker last reported for its own block.
     */
    private Map<Integer, Long> mRecord = new ConcurrentHashMap<>(); // 下载记录

    DownloaderRequest(DownloaderTask task, String url, String method, Map<String, String> headers, File output, File temp, boolean reset, boolean cache) {
        mOutputFile = output;
        mTempFile = temp;
        mReset = reset;
        mCache = cache;
        mUrl = url;
        mMethod = method;
        mHeaders = headers;
        // Progress is stored under the URL as given, not under the redirected one.
        mData = new DownloaderData(task.getContext(), url);
    }

    /**
     * Called from several worker threads through the listener.
     */
    private synchronized void appendSize(long len) {
        mDownloadSize += len;
    }

    /**
     * Every call rewrites the whole map to the database; synchronized so that writes do not
     * interleave.
     */
    private synchronized void updateRecord(int threadId, long pos) {
        mRecord.put(threadId, pos);
        mData.setData(mRecord);
    }

    private long getContentLengthFromHeader(URLConnection conn) {
        // Returns -1 when the header is absent. A value that is not a number throws, and
        // download's catch then tries the cache.
        List<String> values = conn.getHeaderFields().get("content-Length");
        if (values != null && !values.isEmpty()) {
            String headerField = values.get(0);
            if (headerField != null) {
                return Long.parseLong(headerField, 10);
            }
        }
        return -1;
    }

    /**
     * With autoLocation the connection is opened, and each 302 answer is followed recursively
     * using mMethod and mHeaders. Without it the connection is returned unopened.
     */
    private HttpURLConnection getConnection(String url, String method, Map<String, String> headers, boolean autoLocation) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("Connection", "Keep-Alive");
        // Asks for no content encoding, so the reported length counts the bytes actually received.
        conn.setRequestProperty("Accept-Encoding", "identity");
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(5 * 1000);
        conn.setRequestMethod(method);
        conn.setDoInput(true);
        if (autoLocation) {
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                conn = getConnection(conn.getHeaderField("Location"), mMethod, mHeaders, true);
                conn.connect();
            }
        }
        return conn;
    }

    /**
     * Uses the output file only when caching is on, the file is non-empty, and its length equals
     * fileSize or fileSize is 0, meaning unchecked. It then reports full progress, onSuccess(true)
     * and onStop.
     */
    private boolean returnCache(Listener listener, long fileSize) {
        if (mCache && mOutputFile.exists()) {
            long cacheSize = mOutputFile.length();
            if (cacheSize > 0 && (fileSize == 0 || fileSize == cacheSize)) {
                mFileSize = cacheSize;
                if (listener != null) {
                    listener.onDownloadSize(mOutputFile, mFileSize, mFileSize, mThreads.length);
                }
                if (listener != null) {
                    listener.onSuccess(true);
                }
                if (listener != null) {
                    listener.onStop();
                }
                return true;
            }
        }
        return false;
    }

    boolean isPaused() {
        return mPaused;
    }

    void pause() {
        this.mPaused = true;
    }

    /**
     * Also sets mPaused; download clears it again further below, just before the workers start.
     */
    void delete() {
        this.mPaused = true;
        this.mDownloadSize = 0;
        deleteFile(mTempFile);
        deleteFile(mOutputFile);
        mData.deleteData();
        mRecord.clear();
    }

    /**
     * 开始下载文件
     */
    void download(final Listener listener) throws Exception {
        HttpURLConnection conn;
        String realUrl;
        // 判断之前是否已下载完成
        try {
            conn = getConnection(mUrl, mMethod, mHeaders, true);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("Server error：" + code);
            }
            realUrl = conn.getURL().toString();
            // 获取文件大小
            mFileSize = conn.getContentLength();
            // 通过流长度未得到，则通过请求头获取
            if (mFileSize < 0) {
                mFileSize = getContentLengthFromHeader(conn);
            }
            if (mFileSize <= 0) {
                throw new Exception("Unknown file size");
            }
        } catch (Exception e) {
            // Any probe failure, including an unknown size, falls back to the cache without a size
            // check, and otherwise rethrows.
            if (returnCache(listener, 0)) {
                return;
            }
            throw e;
        }

        if (returnCache(listener, mFileSize)) {
            return;
        }

        final DownloaderThread.Listener threadListener = new DownloaderThread.Listener() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onUpdateRecord(int threadId, long downLength) {
                if (!mPaused) {
                    updateRecord(threadId, downLength);
                }
            }

            @Override
            public void onAppendSize(long size) {
                if (!mPaused) {
                    appendSize(size);
                }
            }

            @Override
            public boolean isPaused() {
                return mPaused;
            }
        };

        mDownloadSize = 0;

        // A 40 MiB file gives 40 / 5 + 1 = 9, which is capped to 6. An exact 10 MiB gives 3, so
        // the count is always at least 1.
        int count = (int) (mFileSize / THREAD_BLOCK_SIZE + 1);
        mThreads = new DownloaderThread[count > THREAD_MAX_COUNT ? THREAD_MAX_COUNT : count];

        // 当前程序所要下载的文件块大小
        long blockSize = mFileSize % mThreads.length == 0 ? mFileSize / mThreads.length : mFileSize / mThreads.length + 1;

        // 读取数据库中的下载数据
        Map<Integer, Long> map = mData.getData();
        if (map.size() > 0) {
            for (Map.Entry<Integer, Long> entry : map.entrySet()) {
                mRecord.put(entry.getKey(), entry.getValue());
            }
        }

        // 获取已下载的文件总大小
        if (mRecord.size() == mThreads.length) {
            for (int i = 0; i < mThreads.length; i++) {
                mDownloadSize += mRecord.get(i + 1);
            }
        }

        // delete removes the temporary file, the output file, the database row and mRecord, so a
        // reset or a record with nothing downloaded starts over.
        if (mReset || mDownloadSize == 0) {
            delete();
        }

        if (!mTempFile.exists()) {
            newFile(mTempFile);
        }

        // Covers a fresh start and a record saved with a different thread count.
        if (mRecord.size() != mThreads.length) {
            mRecord.clear();
            for (int i = 0; i < mThreads.length; i++) {
                mRecord.put(i + 1, 0L); // 初始化每条线程已经下载的数据长度
            }
        }

        // The temporary file is set to the full length up front.
        RandomAccessFile file = new RandomAccessFile(mTempFile, "rw");
        if (mFileSize > 0) {
            file.setLength(mFileSize);
        }
        file.close();

        mPaused = false;

        // 开启指定个线程来下载
        for (int i = 0; i < mThreads.length; i++) {
            // A fully downloaded file, or a block already complete, starts no thread. Null slots are
            // skipped by the wait loop.
            if (mDownloadSize >= mFileSize && mFileSize >= 0 || mRecord.get(i + 1) >= Math.min(blockSize, mFileSize - blockSize * i)) {
                mThreads[i] = null;
            } else {
                mThreads[i] = new DownloaderThread(getConnection(realUrl, mMethod, mHeaders, false), mTempFile,
                        blockSize, mRecord.get((i + 1)), (i + 1), threadListener);
                mThreads[i].start();
            }
        }

        // 保存文件下载任务
        mData.setData(mRecord);

        boolean isNotFinished = true; // 下载未完成
        int retry = 0;
        while (isNotFinished) {
            // 循环判断所有线程是否完成下载
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            isNotFinished = false; // 假定全部线程下载完成
            for (int i = 0; i < mThreads.length; i++) {
                if (mThreads[i] != null && !mThreads[i].isFinish()) {
                    // 如果发现线程未完成下载
                    isNotFinished = true; // 设置标志为下载没有完成
                    // 如果下载失败,再重新下载
                    if (mThreads[i].getDownLength() == -1) {
                        // Retries are counted over all blocks; past the last one the download
                        // fails, and resumes from its record when started again.
                        if (retry++ == THREAD_MAX_RETRY) {
                            throw new IOException("Download failed: " + realUrl);
                        }
                        mThreads[i] = new DownloaderThread(getConnection(realUrl, mMethod, mHeaders, false), mTempFile,
                                blockSize, mRecord.get((i + 1)), (i + 1), threadListener);
                        mThreads[i].start();
                    }
                }
            }
            // While running, progress is reported against the temporary file.
            if (listener != null) {
                listener.onDownloadSize(mTempFile, mDownloadSize, mFileSize, mThreads.length);
            }
        }

        if (listener != null) {
            listener.onDownloadSize(mOutputFile, mDownloadSize, mFileSize, mThreads.length);
        }

        // After a pause the record and the temporary file are kept for resuming, and only onStop
        // is called.
        if (!mPaused) {
            // 下载完成删除记录
            mData.deleteData();

            // A failed rename is only logged, and onSuccess(false) is still called.
            renameFile(mTempFile, mOutputFile);

            if (listener != null) {
                listener.onSuccess(false);
            }
        }

        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * Creates the file and any missing parents; an existing file is deleted and recreated empty.
     * Failures are only logged.
     */
    private void newFile(File tempFile) throws IOException {
        if (!tempFile.exists()) {
            if (!tempFile.getParentFile().exists()) {
                if (!tempFile.getParentFile().mkdirs()) {
                    Log.d(TAG, "mkdirs " + tempFile.getParentFile().getAbsolutePath() + " fail");
                }
            }
            if (!tempFile.createNewFile()) {
                Log.d(TAG, "createNewFile " + tempFile.getAbsolutePath() + " fail");
            }
        } else {
            if (!tempFile.delete()) {
                Log.d(TAG, "delete " + tempFile.getAbsolutePath() + " fail");
            }
            if (!tempFile.createNewFile()) {
                Log.d(TAG, "createNewFile " + tempFile.getAbsolutePath() + " fail");
            }
        }
    }

    /**
     * Deletes directories recursively, and returns false if a delete throws.
     */
    private boolean deleteFile(File file) {
        if (!file.isDirectory()) {
            try {
                return file.delete();
            } catch (Exception ignored) {
            }
        } else {
            if (file.listFiles() == null) return true;
            boolean result = true;
            for (File subFile : file.listFiles()) {
                result = result & this.deleteFile(subFile);
            }
            try {
                return result & file.delete();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private void renameFile(File tempFile, File outputFile) {
        if (!tempFile.renameTo(outputFile)) {
            Log.d(TAG, tempFile.getAbsolutePath() + " renameTo " + outputFile.getAbsolutePath() + " fail");
        }
    }

    public interface Listener {

        void onStart();

        void onStop();

        /**
         * cache is true only when returnCache served the existing output file.
         */
        void onSuccess(boolean cache);

        void onDownloadSize(File file, long current, long total, int threadCount);

    }
}
