/*
 * Applies one fixed configuration to a web view: video playback parameters, hidden scroll bars,
 * JavaScript and file access, layout and zoom, storage and cache under the app's root directory,
 * and a user agent tagged with the package name. It runs once from the web view's constructor,
 * after the security handler. Automatic image loading is off below API 19, and the client switches
 * it back on when a page finishes.
 */
package com.obvobex.core.web.x5.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.obvobex.core.QDooFile;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class SettingsHandler {

    @SuppressLint("SetJavaScriptEnabled")
    public static void modifier(WebView view) {
        view.setVideoFullScreen(view.getContext(), false);

        Bundle data = new Bundle();
        data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏
        data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
        data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始，2：以全屏开始
        // When the extension is null, the video parameters and the extension's scroll bars are
        // skipped, and only the plain view settings below apply.
        IX5WebViewExtension ix5WebViewExtension = view.getX5WebViewExtension();
        if (ix5WebViewExtension != null) {
            ix5WebViewExtension.invokeMiscMethod("setVideoParams", data);
            // 禁止水平滚动条显示
            ix5WebViewExtension.setHorizontalScrollBarEnabled(false);
            // 禁止垂直滚动条显示
            ix5WebViewExtension.setVerticalScrollBarEnabled(false);
        }

        view.setHorizontalScrollBarEnabled(false);
        view.setVerticalScrollBarEnabled(false);

        view.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        view.getSettings().setJavaScriptEnabled(true);

        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setSupportMultipleWindows(true);

        view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        view.getSettings().setLoadWithOverviewMode(false);
        // Zoom support is set again further down, to false, and that later call is the one left in
        // effect.
        view.getSettings().setSupportZoom(true);
        view.getSettings().setBuiltInZoomControls(true);
        view.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        // Images stay off on older platforms until X5QWebViewClient.onPageFinished turns them on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.getSettings().setLoadsImagesAutomatically(true);
        } else {
            view.getSettings().setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, HTTP content is never loaded into an HTTPS page.
            view.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // One directory serves both the database and the app cache: the root directory with
        // web_cache appended directly.
        String appCachePath = getCachePath(view.getContext());

        view.getSettings().setDefaultTextEncodingName("UTF-8");
        view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        view.getSettings().setDomStorageEnabled(true);
        view.getSettings().setDatabaseEnabled(true);
        view.getSettings().setDatabasePath(appCachePath);
        view.getSettings().setAppCacheEnabled(true);
        view.getSettings().setAppCachePath(appCachePath);

        view.getSettings().setGeolocationEnabled(true);
        view.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

        // 50 * 1024 * 1024 is 52,428,800 bytes.
        view.getSettings().setAppCacheMaxSize(50 * 1024 * 1024);
        // 关闭缩放
        view.getSettings().setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17, media can start playing without a user tap.
            view.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        String userAgent = view.getSettings().getUserAgentString();
        // For the package pkg, the user agent becomes the platform's string followed by
        // qdoo_android(pkg/1.0.0). The version part is fixed.
        userAgent = getUA(userAgent, view.getContext().getPackageName());

        view.getSettings().setUserAgentString(userAgent);

        view.requestFocus();
    }

    private static String getUA(String userAgent, String appId) {
        return userAgent + " qdoo_android(" + appId + "/1.0.0)";
    }

    private static String getCachePath(Context context) {
        return QDooFile.getRootDir(context) + "web_cache";
    }

}
