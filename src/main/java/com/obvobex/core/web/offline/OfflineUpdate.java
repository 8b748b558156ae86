/*
 * Installs and removes offline packages per host and records the installed version in preferences.
 * An install downloads a zip, unpacks it into the host's folder and stores the version only when
 * unpacking succeeds; an uninstall deletes that folder and clears the version. A request for a
 * host whose job is still running joins its listener list instead of starting another job. Every
 * listener then hears the single outcome on the UI thread executor. batchUpdateOffline fans a list
 * of models out to these jobs and gathers one JSON entry per model.
 */
package com.obvobex.core.web.offline;

import android.content.Context;
import android.text.TextUtils;

import com.obvobex.core.QDooFile;
import com.obvobex.core.inters.ICallback;
import com.obvobex.core.request.model.AppOfflineModel;
import com.obvobex.core.support.task.Callable;
import com.obvobex.core.support.task.Continuation;
import com.obvobex.core.support.task.Task;
import com.obvobex.core.utils.CallbackUtil;
import com.obvobex.core.utils.FileUtil;
import com.obvobex.core.utils.HttpUtil;
import com.obvobex.core.utils.PreferenceUtil;
import com.obvobex.core.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineUpdate {

    /**
     * Per-host listener lists for running jobs. An entry exists from the start of a job until its
     * last step has notified everyone and removed it.
     */
    private static Map<String, List<Listener>> mInstallPending = new HashMap<>();
    private static Map<String, List<Listener>> mUninstallPending = new HashMap<>();

    public interface Listener {
        void onResult(boolean result, String host, Exception error);
    }

    public static void batchUpdateOffline(final Context context, List<AppOfflineModel> models, final ICallback<JSONArray> callback) {
        // Sized to the number of models. Each model reports once under its own index, and onResult
        // receives the gathered results keyed by index.
        CallbackUtil.CallbackHolder<String> callbackHolder = new CallbackUtil.CallbackHolder<String>(models.size()) {
            @Override
            protected void onResult(HashMap<Integer, CallbackUtil.CallbackResult<String>> results) {
                if (callback != null) {
                    JSONArray array = new JSONArray();
                    // Each entry carries the host and, when that model failed, the error message;
                    // for example, an install of an already stored version yields the error
                    // "Already up to date".
                    for (CallbackUtil.CallbackResult<String> res : results.values()) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("host", res.getResp());
                            if (res.getError() != null) {
                                object.put("error", res.getError().getMessage());
                            }
                            array.put(object);
                        } catch (Exception e) {
                        }
                    }
                    callback.onResult(array);
                }
            }
        };
        for (int index = 0; index < models.size(); index++) {
            AppOfflineModel model = models.get(index);
            // Status 1 means install; any other status value means uninstall.
            if (model.getStatus() == 1) {
                final int i = index;
                OfflineUpdate.install(context, model.getHostUrl(), model.getPackageUrl(), model.getVersion(), new Listener() {
                    @Override
                    public void onResult(boolean result, String host, Exception error) {
                        // A failed install that carries no error of its own still reports one.
                        callbackHolder.result(i, host, result || error != null ? error : new Exception("Install failed"));
                    }
                });
            } else {
                final int i = index;
                OfflineUpdate.uninstall(context, model.getHostUrl(), new Listener() {
                    @Override
                    public void onResult(boolean result, String host, Exception error) {
                        // Only the error is passed on, so a delete that returned false without
                        // throwing is reported with no error.
                        callbackHolder.result(i, host, error);
                    }
                });
            }
        }
    }

    private static void install(final Context context, final String host, final String url, final String version, final Listener listener) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(version) || TextUtils.isEmpty(url) || context == null) {
            listener.onResult(false, host, new Exception("Invalid offline"));
            return;
        }
        // The stored version is keyed by host in the offline preference group. An equal version
        // stops here; for example, stored "3" and requested "3".
        String prevVersion = PreferenceUtil.getString(context, OfflineConst.OFFLINE_PROPERTY_KEY, host);
        if (TextUtils.equals(prevVersion, version)) {
            listener.onResult(false, host, new Exception("Already up to date"));
            return;
        }
        // A second install for a host that is already downloading waits on the first one's outcome
        // instead of fetching again, even if it asked for a different version.
        if (mInstallPending.containsKey(host) && mInstallPending.get(host).size() > 0) {
            mInstallPending.get(host).add(listener);
            return;
        }
        List<Listener> listeners = new ArrayList<>();
        listeners.add(listener);
        mInstallPending.put(host, listeners);

        Task.call(new Callable<HttpUtil.Response>() {
            @Override
            public HttpUtil.Response call() throws Exception {
                return HttpUtil.request(url, "GET", null, 0L);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<HttpUtil.Response, ZipInputStream>() {
            @Override
            public ZipInputStream then(Task<HttpUtil.Response> task) throws Exception {
                // Rethrowing carries the first error through the later steps so the last step
                // reports it.
                if (task.isFaulted()) {
                    throw task.getError();
                }
                // A response without a stream carries the reason in its error text, which becomes
                // an IOException.
                if (task.getResult().getInputStream() == null) {
                    throw new IOException(task.getResult().getError());
                }
                return new ZipInputStream(task.getResult().getInputStream());
            }
        }).continueWith(new Continuation<ZipInputStream, Boolean>() {
            @Override
            public Boolean then(Task<ZipInputStream> task) throws Exception {
                if (task.isFaulted()) {
                    throw task.getError();
                }
                ZipInputStream stream = task.getResult();
                // Unzips straight into the host's folder. A false from ZipUtil or a null stream
                // fails the install without an error.
                return stream != null && ZipUtil.unzipFile(stream, getFilePath(context, host));
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // A faulted step leaves no result, which counts as a failed install.
                boolean result = Boolean.TRUE.equals(task.getResult());
                if (result) {
                    // Only a successful unpack records the version, so after a failure the same
                    // version is not treated as up to date.
                    PreferenceUtil.putString(context, OfflineConst.OFFLINE_PROPERTY_KEY, host, version);
                }
                if (mInstallPending.containsKey(host)) {
                    List<Listener> list = mInstallPending.get(host);
                    for (int i = 0; i < list.size(); i++) {
                        // Every waiting listener gets the same outcome and error. The entry is
                        // removed afterwards so a new install can start.
                        list.get(i).onResult(result, host, task.getError());
                    }
                    mInstallPending.remove(host);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static void uninstall(final Context context, final String host, Listener listener) {
        if (mUninstallPending.containsKey(host) && mUninstallPending.get(host).size() > 0) {
            mUninstallPending.get(host).add(listener);
            return;
        }
        List<Listener> listeners = new ArrayList<>();
        listeners.add(listener);
        mUninstallPending.put(host, listeners);
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return FileUtil.deleteAllFile(OfflineUpdate.getFilePath(context, host));
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // The stored version is cleared whatever the delete returned, so a later install
                // of any version goes ahead.
                PreferenceUtil.removeString(context, OfflineConst.OFFLINE_PROPERTY_KEY, host);
                if (mUninstallPending.containsKey(host)) {
                    List<Listener> list = mUninstallPending.get(host);
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).onResult(task.getResult(), host, task.getError());
                    }
                    mUninstallPending.remove(host);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static String getFilePath(Context context, String host) {
        // The host's folder under the offline root, the same place OfflineIntercept reads
        // installed files from.
        return QDooFile.getRootDir(context) + OfflineConst.OFFLINE_DIR_KEY + File.separator + host;
    }

}
