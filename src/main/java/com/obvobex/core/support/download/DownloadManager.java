/*
 * Keeps one download task per URL in memory and mirrors the task list into preferences so it
 * survives restarts. init rebuilds tasks from the stored comma-separated URL list and their
 * per-URL JSON records, restarting those saved as downloading. with should only run after init,
 * because new tasks take the stored context, which is null until then. putTask and deleteTask
 * update the in-memory list, the stored record and the URL list, then call every registered change
 * listener.
 */
package com.obvobex.core.support.download;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obvobex.core.QDooFile;
import com.obvobex.core.support.download.core.DownloaderTask;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.utils.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class DownloadManager {

    public interface OnTaskChangedListener {
        void onChanged();
    }

    // Set once the first init call gets past the check; later calls do nothing.
    private static final AtomicBoolean mInit = new AtomicBoolean(false);
    private static final List<OnTaskChangedListener> sListeners = new ArrayList<>();
    // Only tasks added by init or putTask; calling with alone does not add a task here.
    private static final List<DownloaderTask> mTasks = new ArrayList<>();
    // Every task ever created by with, keyed by URL, including ones not in the list.
    private static final Map<String, DownloaderTask> sRequests = new HashMap<>();
    private static AtomicReference<Context> sContext = new AtomicReference<>(null);

    public static void init(Context context) {
        if (!mInit.get()) {
            mInit.set(true);
            // Stores the application context, so tasks created later are not tied to the activity
            // or service that was passed in.
            sContext.set(context.getApplicationContext());
            String list = PreferenceUtil.getString(context, "downloader_list", "list");
            if (!TextUtils.isEmpty(list)) {
                String[] array = list.split(",");
                List<String> added = new ArrayList<>();
                for (String item : array) {
                    // Skips empty and repeated entries, so "a,,a,b" yields tasks for a and b only.
                    if (!added.contains(item) && !TextUtils.isEmpty(item)) {
                        added.add(item);
                        JsonUtil.Entity info = JsonUtil.parseEntity(PreferenceUtil.getString(context, "downloader_info", item));
                        DownloaderTask task = DownloadManager.with(item);
                        if (task != null) {
                            task.title(info.getString("title")).icon(info.getString("icon"))
                                    .filename(info.getString("filename")).packageName(info.getString("package_name"))
                                    .ext(info.getString("ext")).reset(info.getBoolean("reset")).open(info.getBoolean("open"))
                                    .cache(info.getBoolean("cache"));
                            task.setTotalSize(info.getLong("total_size"));
                            task.setCurrentSize(info.getLong("current_size"));
                            // A task saved while downloading starts again straight away.
                            if (info.getBoolean("downloading"))
                                task.start();
                            mTasks.add(task);
                        }
                    }
                }
            }
        }
    }

    public static DownloaderTask get(String url) {
        // Unlike with, never creates a task; returns null for an unknown URL.
        return sRequests.containsKey(url) ? sRequests.get(url) : null;
    }

    public static DownloaderTask with(String url) {
        // Reuses the existing task for a URL, so repeated calls return the same object.
        if (sRequests.containsKey(url)){
            return sRequests.get(url);
        }
        Context context = sContext.get();
        DownloaderTask task = new DownloaderTask(context, QDooFile.getRootDir(context), url);
        sRequests.put(url, task);
        return task;
    }

    // Returns the live list, not a copy. On Android N and later it is sorted in place with
    // downloading tasks first, then waiting ones, each group in insertion order; below N it stays
    // in insertion order.
    public static List<DownloaderTask> getList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTasks.sort(new Comparator<DownloaderTask>() {
                @Override
                public int compare(DownloaderTask left, DownloaderTask right) {
                    if (left.isDownloading() != right.isDownloading()) return left.isDownloading() ? -1 : 1;
                    if (left.isWaiting() != right.isWaiting()) return left.isWaiting() ? -1 : 1;
                    return 0;
                }
            });
        }
        return mTasks;
    }

    public static void putTask(DownloaderTask downloaderTask) {
        // Adding is idempotent, but the record and URL list are rewritten on every call, saving
        // the task's current state.
        if (!mTasks.contains(downloaderTask)) {
            mTasks.add(downloaderTask);
        }
        JSONObject info = new JSONObject();
        // A failing put leaves only the fields added before it; that partial record is still
        // saved.
        try {
            info.put("icon", downloaderTask.getIcon());
            info.put("title", downloaderTask.getTitle());
            info.put("ext", downloaderTask.getFileExt());
            info.put("filename", downloaderTask.getFileName());
            info.put("cache", downloaderTask.isCacheEnable());
            info.put("reset", downloaderTask.isResetEnable());
            info.put("open", downloaderTask.isOpenEnable());
            info.put("downloading", downloaderTask.isDownloading());
            info.put("package_name", downloaderTask.getPackageName());
            info.put("total_size", downloaderTask.getTotalSize());
            info.put("current_size", downloaderTask.getCurrentSize());
        } catch (Exception ignored) {
        }
        PreferenceUtil.putString(downloaderTask.getContext(), "downloader_info", downloaderTask.getUrl(), info.toString());
        // Rebuilds the list with this URL first, followed by the stored ones without repeats or
        // empty entries: stored "a,b" plus c becomes "c,a,b".
        String newList = downloaderTask.getUrl();
        String list = PreferenceUtil.getString(downloaderTask.getContext(), "downloader_list", "list");
        if (!TextUtils.isEmpty(list)) {
            String[] array = list.split(",");
            List<String> added = new ArrayList<>();
            for (String item : array) {
                if (!added.contains(item) && !TextUtils.isEmpty(item)) {
                    added.add(item);
                    newList = appendStr(newList, item);
                }
            }
        }
        PreferenceUtil.putString(downloaderTask.getContext(), "downloader_list", "list", newList);
        // Indexed loop over the live listener list, so a listener added during the callbacks is
        // also called.
        for (int i = 0; i < sListeners.size(); i++) {
            sListeners.get(i).onChanged();
        }
    }

    public static void deleteTask(DownloaderTask task) {
        // Removes from memory and preferences only; the task stays in the per-URL map, so with
        // returns the same object afterwards.
        mTasks.remove(task);
        PreferenceUtil.removeString(task.getContext(), "downloader_info", task.getUrl());
        String list = PreferenceUtil.getString(task.getContext(), "downloader_list", "list");
        if (!TextUtils.isEmpty(list)) {
            String[] array = list.split(",");
            List<String> added = new ArrayList<>();
            // Keeps the other URLs in stored order without repeats: "a,b,a" minus b becomes "a".
            // An empty or missing list is left unwritten.
            String newList = "";
            for (String item : array) {
                if (!added.contains(item) && !TextUtils.isEmpty(item) && !item.equals(task.getUrl())) {
                    added.add(item);
                    newList = appendStr(newList, item);
                }
            }
            PreferenceUtil.putString(task.getContext(), "downloader_list", "list", newList);
        }
        for (int i = 0; i < sListeners.size(); i++) {
            sListeners.get(i).onChanged();
        }
    }

    private static String appendStr(String oldStr, String newStr) {
        // Joins with a comma, except that an empty start yields the new item alone, so no leading
        // comma appears.
        return TextUtils.isEmpty(oldStr) ? newStr : oldStr + "," + newStr;
    }

    public static void notifyTask(DownloaderTask t) {
    }

    public static void onChanged(OnTaskChangedListener listener) {
        // Registers a listener once; a repeat call with the same object has no effect.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void offChanged(OnTaskChangedListener listener) {
        sListeners.remove(listener);
    }

    public interface OnStartListener {
        void onStart();
    }

    // Takes progress before speed, the reverse of OnDownloadListener.
    public interface OnProgressListener {
        void onProgress(long currentSize, long totalSize, int progress, int speed);
    }

    public interface OnFailureListener {
        void onFailure(int errorCode, Exception failureMessage);
    }

    public interface OnSuccessListener {
        void onSuccess(File file, boolean cache);
    }

    public interface OnStopListener {
        void onStop();
    }
}
