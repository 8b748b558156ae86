/*
 * Tracks one download and drives it from the caller's thread. Builder-style setters fill a shared
 * TaskHelper with request options and display data. start() marks the task waiting and queues a
 * job on DownloaderQueue, which builds or reuses a DownloaderRequest and runs its download. The
 * request's callbacks run on the job's thread, so each one only updates TaskHelper fields or posts
 * a message. The Handler then updates the state flags, calls the registered listeners, saves the
 * task with DownloadManager and sends a throttled notification. Output and temp file paths are
 * built from root, dir and a name taken from filename, ext or the URL.
 */
package com.obvobex.core.support.download.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obvobex.core.R;
import com.obvobex.core.support.download.DownloadManager;
import com.obvobex.core.support.download.OnDownloadListener;
import com.obvobex.core.utils.FileOpenUtil;
import com.obvobex.core.utils.FileUtil;
import com.obvobex.core.utils.Md5Util;
import com.obvobex.core.utils.PackageUtil;
import com.obvobex.core.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Map;

public class DownloaderTask {

    /**
     * Message codes that the download job posts to handler; each one selects a single branch of
     * handleMessage.
     */
    private static final int MSG_FAILURE = -1;

    private static final int MSG_START = 0;

    private static final int MSG_PROGRESS = 1;

    private static final int MSG_SUCCESS = 2;

    private static final int MSG_STOP = 3;

    /**
     * Holds every option and all live state of this task; the setters, the download callbacks and
     * the handler all read and write it.
     */
    private final TaskHelper mHelper = new TaskHelper();
    /**
     * Per-event listener lists. The on* adders skip null and duplicates, and callStop clears every
     * list, so a registration lasts only until the next stop or failure.
     */
    private final ArrayList<DownloadManager.OnStopListener> mStopListener = new ArrayList<>();
    private final ArrayList<DownloadManager.OnStartListener> mStartListener = new ArrayList<>();
    private final ArrayList<DownloadManager.OnSuccessListener> mSuccessListener = new ArrayList<>();
    private final ArrayList<DownloadManager.OnFailureListener> mFailureListener = new ArrayList<>();
    private final ArrayList<DownloadManager.OnProgressListener> mProgressListener = new ArrayList<>();
    /**
     * A single extra listener set by setListener; unlike the lists, callStop does not clear it.
     */
    private OnDownloadListener mListener = null;
    private Context mContext;
    private String mUrl;
    /**
     * Built lazily by getRequest and reused afterwards, so option changes made after the first
     * getRequest call never reach it.
     */
    private DownloaderRequest mRequest = null;

    public DownloaderTask(Context context, String root, String url) {
        mHelper.root = root;
        mContext = context;
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mHelper.title;
    }

    public String getPackageName() {
        return mHelper.packageName;
    }

    public String getIcon() {
        return mHelper.icon;
    }

    public Exception getError() {
        return mHelper.error;
    }

    public int getErrorCode() {
        return mHelper.errorCode;
    }


    /**
     * Counts as paused only once a request exists, some bytes have been counted and the request
     * reports a pause; a fresh task still has currentSize -1, so it is never paused.
     */
    public boolean isPaused() {
        return mRequest != null && mHelper.currentSize > 0 && mRequest.isPaused();
    }

    public boolean isDownloading() {
        return mHelper.downloading;
    }

    /**
     * True whenever the finished file already exists on disk, even if this task never ran, or
     * after a success message.
     */
    public boolean isSuccess() {
        return getOutputFile().exists() || mHelper.success;
    }

    public boolean isFailure() {
        return mHelper.error != null;
    }

    /**
     * Deleted tasks, and tasks that match none of the other states, count as unknown.
     */
    public boolean isUnknown() {
        return isDeleted() || (!isWaiting() && !isPaused() && !isDownloading() && !isSuccess() && !isFailure());
    }

    public boolean isWaiting() {
        return mHelper.waiting;
    }

    public boolean isDeleted() {
        return mHelper.deleted;
    }

    public Context getContext() {
        return mContext;
    }

    public float getCurrentProgress() {
        return mHelper.currentProgress;
    }

    public int getCurrentSpeed() {
        return mHelper.currentSpeed;
    }

    public long getCurrentSize() {
        return mHelper.currentSize;
    }

    public long getTotalSize() {
        return mHelper.totalSize;
    }

    /**
     * Opens the finished file. When a package name is set and that app is installed, the app is
     * launched instead.
     */
    public void openFile() {
        if (isSuccess()) {
            if (TextUtils.isEmpty(getPackageName()) || !PackageUtil.checkAppInstalled(getContext(), getPackageName())) {
                FileOpenUtil.openFile(getContext(), getOutputFile());
            } else {
                PackageUtil.openApp(getContext(), getPackageName(), null);
            }
        }
    }

    public boolean isCacheEnable() {
        return mHelper.cache;
    }

    public boolean isResetEnable() {
        return mHelper.reset;
    }

    public boolean isOpenEnable() {
        return mHelper.open;
    }

    /**
     * With no filename set, the name is the MD5 of the URL plus getFileExt, so the same URL always
     * maps to the same file name.
     */
    public String getFileName() {
        return !TextUtils.isEmpty(mHelper.filename) ? mHelper.filename : Md5Util.toMd5(getUrl()) + getFileExt();
    }

    /**
     * Takes the extension from the first source that yields one: the set filename, then the ext
     * option, then the URL, and finally the fixed ".file".
     */
    public String getFileExt() {
        String ext = null;
        if (!TextUtils.isEmpty(mHelper.filename)) {
            ext = FileUtil.getFileExt(mHelper.filename);
        }
        if (ext != null) return ext;
        if (!TextUtils.isEmpty(mHelper.ext)) {
            return mHelper.ext;
        }
        ext = FileUtil.getFileExt(getUrl());
        if (ext != null) return ext;
        return ".file";
    }

    /**
     * The path joins root and dir with no separator between them, so root must end with one. For
     * example, root "/data/" and dir "download" give "/data/download/" followed by the name.
     */
    private File getOutputFile() {
        String filePath = mHelper.root + mHelper.dir + File.separator + getFileName();
        return new File(filePath);
    }

    /**
     * Same path as the output file with ".down" appended; it is passed to the request as its temp
     * file.
     */
    private File getTempFile() {
        String filePath = mHelper.root + mHelper.dir + File.separator + getFileName() + ".down";
        return new File(filePath);
    }

    /**
     * Builder setters only change TaskHelper. Settings that getRequest reads take effect only if
     * they are made before the request is first built.
     */
    public DownloaderTask method(String method) {
        mHelper.method = method;
        return this;
    }

    public DownloaderTask headers(Map<String, String> headers) {
        mHelper.headers = headers;
        return this;
    }

    public DownloaderTask open(boolean open) {
        mHelper.open = open;
        return this;
    }

    public DownloaderTask cache(boolean cache) {
        mHelper.cache = cache;
        return this;
    }

    public DownloaderTask reset(boolean reset) {
        mHelper.reset = reset;
        return this;
    }

    public DownloaderTask ext(String ext) {
        mHelper.ext = ext;
        return this;
    }

    public DownloaderTask filename(String filename) {
        mHelper.filename = filename;
        return this;
    }

    public DownloaderTask packageName(String packageName) {
        mHelper.packageName = packageName;
        return this;
    }

    public DownloaderTask title(String title) {
        mHelper.title = title;
        return this;
    }

    public DownloaderTask icon(String icon) {
        mHelper.icon = icon;
        return this;
    }

    public DownloaderTask onStop(DownloadManager.OnStopListener l) {
        if (l != null && !mStopListener.contains(l)) {
            mStopListener.add(l);
        }
        return this;
    }

    public DownloaderTask onStart(DownloadManager.OnStartListener l) {
        if (l != null && !mStartListener.contains(l)) {
            mStartListener.add(l);
        }
        return this;
    }

    public DownloaderTask onSuccess(DownloadManager.OnSuccessListener l) {
        if (l != null && !mSuccessListener.contains(l)) {
            mSuccessListener.add(l);
        }
        return this;
    }

    public DownloaderTask onFailure(DownloadManager.OnFailureListener l) {
        if (l != null && !mFailureListener.contains(l)) {
            mFailureListener.add(l);
        }
        return this;
    }

    public DownloaderTask onProgress(DownloadManager.OnProgressListener l) {
        if (l != null && !mProgressListener.contains(l)) {
            mProgressListener.add(l);
        }
        return this;
    }

    public void setListener(OnDownloadListener listener) {
        this.mListener = listener;
    }

    /**
     * Removes the task from DownloadManager, deletes through the request, then sets every flag,
     * size and error field back to false, zero or null; a new task instead starts its sizes at -1.
     */
    public void delete() {
        DownloadManager.deleteTask(this);
        getRequest().delete();
        mHelper.deleted = true;
        mHelper.downloading = false;
        mHelper.success = false;
        mHelper.waiting = false;
        mHelper.currentProgress = 0;
        mHelper.currentSpeed = 0;
        mHelper.currentSize = 0;
        mHelper.totalSize = 0;
        mHelper.error = null;
        mHelper.errorCode = 0;
    }

    public void pause() {
        getRequest().pause();
    }

    /**
     * Refreshes output and temp on every call, so mHelper.output follows the current name, but
     * hands them to the request only when it is first built.
     */
    public DownloaderRequest getRequest() {
        mHelper.output = getOutputFile();
        mHelper.temp = getTempFile();
        if (mRequest == null) {
            mRequest = new DownloaderRequest(this, getUrl(),
                    mHelper.method, mHelper.headers, mHelper.output, mHelper.temp, mHelper.reset, mHelper.cache);
        }
        return mRequest;
    }

    /**
     * A second start is ignored while a download is running. Otherwise the old error is cleared
     * and the task stays waiting until the queued job posts MSG_START.
     */
    public void start() {
        if (mHelper.downloading) return;
        mHelper.error = null;
        mHelper.waiting = true;
        mHelper.deleted = false;
        DownloaderQueue.start(new Runnable() {
            @Override
            public void run() {
                // Stays true unless download returns normally, so each caught exception leads to
                // exactly one MSG_FAILURE.
                boolean failed = true;
                try {
                    DownloaderRequest request = getRequest();
                    request.download(new DownloaderRequest.Listener() {

                        @Override
                        public void onStart() {
                            handler.sendEmptyMessage(MSG_START);
                        }

                        @Override
                        public void onSuccess(boolean cache) {
                            handler.obtainMessage(MSG_SUCCESS, cache).sendToTarget();
                        }

                        @Override
                        public void onDownloadSize(File file, long length, long fileSize, int threads) {
                            // Runs on the download thread: the sizes are stored directly and only
                            // the notification is posted. The total is set first so that
                            // setCurrentSize computes progress against the new total.
                            setTotalSize(fileSize);
                            setCurrentSize(length);
                            setThreadNum(threads);
                            handler.sendEmptyMessage(MSG_PROGRESS);
                        }

                        @Override
                        public void onStop() {
                            handler.sendEmptyMessage(MSG_STOP);
                        }
                    });
                    failed = false;
                } catch (MalformedURLException e) {
                    setException(e);
                    setErrorCode(1001);
                } catch (FileNotFoundException e) {
                    setException(e);
                    setErrorCode(1002);
                } catch (Exception e) {
                    setException(e);
                    setErrorCode(1003);
                }
                if (failed) {
                    handler.sendEmptyMessage(MSG_FAILURE);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    mHelper.success = false;
                    mHelper.waiting = false;
                    mHelper.downloading = true;
                    callStart();
                    break;

                case MSG_PROGRESS:
                    callProgress();
                    break;

                case MSG_SUCCESS:
                    mHelper.success = true;
                    // The cache flag arrives in msg.obj as the Boolean that onSuccess boxed.
                    boolean isCache = (boolean) msg.obj;
                    callSuccess(isCache);
                    break;

                case MSG_FAILURE:
                    // A failure also calls the stop listeners, and that clears all listener lists,
                    // before the toast is shown and the flags are reset.
                    callFailure();
                    callStop();
                    if (mHelper.errorCode == 1001) {
                        ToastUtil.showShort(getContext(), R.string.qdoo_base_down_error_url);
                    } else if (mHelper.errorCode == 1002) {
                        ToastUtil.showShort(getContext(), R.string.qdoo_base_down_error_file);
                    } else {
                        ToastUtil.showShort(getContext(), R.string.qdoo_base_down_error);
                    }
                    mHelper.waiting = false;
                    mHelper.downloading = false;
                    break;

                case MSG_STOP:
                    mHelper.waiting = false;
                    mHelper.downloading = false;
                    callStop();
                    break;

                default:
                    break;
            }
            // Every message except progress saves the task with DownloadManager, unless the task
            // has been deleted.
            if (msg.what != MSG_PROGRESS) {
                if (!isDeleted()) {
                    DownloadManager.putTask(DownloaderTask.this);
                }
            }
            // Throttle task notifications to at most one every 500 ms.
            if (System.currentTimeMillis() - mHelper.notifyTime > 500) {
                // notifyTime starts at 0, so the first message always sends a notification.
                mHelper.notifyTime = System.currentTimeMillis();
                DownloadManager.notifyTask(DownloaderTask.this);
            }
        }
    };

    private void callStart() {
        for (int i = 0; i < mStartListener.size(); i++) {
            mStartListener.get(i).onStart();
        }
        if (mListener != null) {
            mListener.onStart();
        }
    }

    private void callProgress() {
        for (int i = 0; i < mProgressListener.size(); i++) {
            // Progress is passed as a whole percent, truncated from the float.
            mProgressListener.get(i).onProgress(mHelper.currentSize, mHelper.totalSize, (int) mHelper.currentProgress, mHelper.currentSpeed);
        }
        if (mListener != null) {
            mListener.onProgress(mHelper.currentSize, mHelper.totalSize, mHelper.currentSpeed, (int) mHelper.currentProgress);
        }
    }

    private void callFailure() {
        for (int i = 0; i < mFailureListener.size(); i++) {
            mFailureListener.get(i).onFailure(mHelper.errorCode, mHelper.error);
        }
        if (mListener != null) {
            mListener.onFailure(mHelper.errorCode, mHelper.error);
        }
    }

    private void callSuccess(boolean isCache) {
        // With open set, the file is opened before any success listener runs.
        if (mHelper.open) {
            openFile();
        }
        for (int i = 0; i < mSuccessListener.size(); i++) {
            mSuccessListener.get(i).onSuccess(mHelper.output, isCache);
        }
        if (mListener != null) {
            mListener.onSuccess(mHelper.output, isCache);
        }
    }

    /**
     * Clears all listener lists after notifying them; mListener is kept, so only it carries over
     * into a later start.
     */
    private void callStop() {
        for (int i = 0; i < mStopListener.size(); i++) {
            mStopListener.get(i).onStop();
        }
        if (mListener != null) {
            mListener.onStop();
        }
        mStartListener.clear();
        mStopListener.clear();
        mSuccessListener.clear();
        mFailureListener.clear();
        mProgressListener.clear();
    }

    private void setThreadNum(int threadNum) {
        mHelper.threadNum = threadNum;
    }

    public void setTotalSize(long totalSize) {
        mHelper.totalSize = totalSize;
        // Progress stays 0 while the total is zero or negative, which also keeps the division from
        // running on a zero total.
        if (mHelper.totalSize <= 0) {
            mHelper.currentProgress = 0.0f;
        } else {
            mHelper.currentProgress = mHelper.currentSize * 100.0f / mHelper.totalSize;
        }
    }

    public void setCurrentSize(long currentSize) {
        // Speed is the bytes added since the last sample times 1000, divided by the elapsed ms.
        // For example, 300000 bytes in 1500 ms gives 200000 bytes per second. Between samples the
        // previous speed is kept. On the first call logTime is 0, so the elapsed time is huge and
        // the speed comes out near 0.
        long add = currentSize - mHelper.logSize;
        mHelper.currentSize = currentSize;
        long time = System.currentTimeMillis() - mHelper.logTime;
        // Recompute the speed (bytes per second) at most once a second.
        if (time > 1000) {
            mHelper.logSize = currentSize;
            mHelper.logTime = System.currentTimeMillis();
            mHelper.currentSpeed = (int) (add * 1000 / time);
        }
        if (mHelper.totalSize <= 0) {
            mHelper.currentProgress = 0.0f;
        } else {
            // For example, 25 of 200 bytes gives 12.5.
            mHelper.currentProgress = mHelper.currentSize * 100.0f / mHelper.totalSize;
        }
    }

    private void setErrorCode(int code) {
        mHelper.errorCode = code;
    }

    private void setException(Exception e) {
        mHelper.error = e;
    }

    /**
     * Plain state holder for one task. The sizes and errorCode start at -1 and keep that value
     * until a run sets them.
     */
    public static class TaskHelper {
        String root;
        boolean waiting = false;
        boolean downloading = false;
        boolean success = false;
        boolean deleted = false;
        String dir = "download";
        String ext = null;
        String filename = null;
        String packageName = null;
        String title = null;
        String icon = null;
        File output = null;
        File temp = null;
        String method = "GET";
        Map<String, String> headers = null;
        boolean open = false;
        boolean cache = false;
        boolean reset = false;
        int currentSpeed = 0;
        float currentProgress = 0;
        long currentSize = -1L;
        long totalSize = -1L;
        int threadNum = 0;
        long logTime = 0;
        long logSize = 0;
        long notifyTime = 0l;
        int errorCode = -1;
        Exception error = null;
    }
}
