/*
 * Bridges file downloads to web script. downloadFile either opens an already installed app, when
 * "open" is set and the package is present, or builds a DownloaderTask from the JSON options. It
 * can show a progress dialog, then starts the task, and the handler receives the file path on
 * success. getDownloadInfo finds a task by URL to report progress, and openFile hands a path to
 * FileOpenUtil with no callback.
 */
package com.obvobex.core.apis;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.obvobex.core.dialog.DownDialog;
import com.obvobex.core.manager.DialogManager;
import com.obvobex.core.support.download.DownloadManager;
import com.obvobex.core.support.download.core.DownloaderTask;
import com.obvobex.core.utils.FileOpenUtil;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.utils.PackageUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.web.bridge.BridgeHandler;

import java.io.File;

import org.json.JSONObject;

/**
 * 下载器接口
 *
 */

public class DownloaderApi extends BridgeApi {

    @JsApi
    public void openFile(String params) {
        final JsonUtil.Entity args = JsonUtil.parseEntity(params);
        FileOpenUtil.openFile(getContext(), new File(args.getString("file")));
    }

    @JsApi
    public void downloadFile(String params, final BridgeHandler handler) {
        final JsonUtil.Entity args = JsonUtil.parseEntity(params);
        // The shortcut applies only when "open" is true; with "open" false the download runs even
        // if the app is installed.
        if (args.getBoolean("open")) {
            if (PackageUtil.checkAppInstalled(getContext(), args.getString("package_name"))) {
                PackageUtil.openApp(getContext(), args.getString("package_name"), null);
                // This success carries no payload, unlike a finished download, which sends a
                // "file" path.
                handler.success();
                return;
            }
        }
        // Both listeners are attached on the builder before start() is called at the end, so no
        // result can arrive before the callbacks exist.
        final DownloaderTask downloaderTask = DownloadManager.with(args.getString("url"))
                .cache(args.getBoolean("cache"))
                .open(args.getBoolean("open"))
                .reset(args.getBoolean("reset"))
                .title(args.getString("title"))
                .icon(args.getString("icon"))
                .ext(args.getString("ext"))
                .filename(args.getString("filename"))
                .packageName(args.getString("package_name"))
                .onSuccess(new DownloadManager.OnSuccessListener() {
                    @Override
                    public void onSuccess(File file, boolean complete) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("file", file.getAbsolutePath());
                        } catch (Exception ignored) {
                        }
                        handler.success(result.toString());
                    }
                })
                .onFailure(new DownloadManager.OnFailureListener() {
                    @Override
                    public void onFailure(int retryCount, Exception e) {
                        handler.failure();
                    }
                });
        final Activity activity = getActivity();
        // The progress dialog needs a FragmentActivity and "show_ui" set; any other activity, or
        // none, still downloads but without UI.
        if (activity instanceof FragmentActivity) {
            if (args.getBoolean("show_ui")) {
                // Dialog creation is posted to the UI thread, and start() below does not wait for
                // it, so the dialog may appear after the download has begun.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DownDialog downDialog = new DownDialog(activity);
                        downDialog.setDownloaderTask(downloaderTask);
                        DialogManager.showDialog(downDialog);
                    }
                });
            }
        }
        downloaderTask.start();
    }

    @JsApi
    public void getDownloadInfo(String params, BridgeHandler handler) {
        JsonUtil.Entity args = JsonUtil.parseEntity(params);
        DownloaderTask downloaderTask = DownloadManager.get(args.getString("url"));
        JSONObject result = new JSONObject();
        // An unknown URL yields an empty object "{}" through success rather than a failure.
        if (downloaderTask != null) {
            try {
                result.put("progress", downloaderTask.getCurrentProgress());
                result.put("downloading", downloaderTask.isDownloading());
            } catch (Exception ignored) {
            }
        }
        handler.success(result.toString());
    }
}
