/*
 * Builds the ad SDK's TTObManager once per process from a Bundle of settings and returns the same
 * instance on every later call. The banner, interstitial and reward-video managers in this package
 * each call createManager before they load an ad. The first call needs a non-empty app_id and
 * initialises the SDK. Later calls only refresh the app id.
 */
package com.obvobex.adx.csj;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvobex.core.support.FileProviderCompat;
import com.ttshell.sdk.api.config.TTObConfig;
import com.ttshell.sdk.api.config.TTObManager;
import com.ttshell.sdk.api.config.TTObSdk;

public class CSJAdManager extends FileProviderCompat {

    /**
     * Null until the first successful createManager. After that it is never replaced, so every
     * setting except app_id stays as first given.
     */
    private static TTObManager mTTManager;

    /**
     * 创建穿山甲广告管理器
     */
    public static TTObManager createManager(Context context, Bundle data) throws Exception {

        // A missing or empty app_id on this path keeps the current id instead of failing, and
        // app_name and app_debug are not read.
        if (mTTManager != null) {
            String app_id = data.getString("app_id");
            if (!TextUtils.isEmpty(app_id)) {
                mTTManager.setAppId(app_id);
            }
            return mTTManager;
        }

        // 应用ID
        String app_id = data.getString("app_id");
        if (TextUtils.isEmpty(app_id)) {
            throw new Exception("app_id 不能为空");
        }

        // 应用名称
        String app_name = data.getString("app_name");
        // A missing or empty app_name falls back to the application label, or to an empty string
        // when that lookup throws.
        if (TextUtils.isEmpty(app_name)) {
            app_name = getAppName(context);
        }

        // 启用调试
        boolean app_debug = data.getBoolean("app_debug", false);

        // 创建管理器
        mTTManager = TTObSdk.init(context, new TTObConfig.Builder()
                .appId(app_id) // 必填
                .useTextureView(false)
                .appName(app_name)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(app_debug)
                .directDownloadNetworkType(4, 5, 3)
                .supportMultiProcess(true)
                .asyncInit(true) // 异步初始化
                .build());

        return mTTManager;
    }


    /**
     * 获取APP名称
     */
    private static String getAppName(Context context) {
        try {
            // 获取包管理器
            PackageManager packageManager = context.getPackageManager();
            // 获取应用信息
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // 通过上下文获取程序别名
            return applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception ex) {
            // 获取失败时返回空字符串
        }
        return "";
    }
}
