/*
 * Applies one fixed WebView configuration: JavaScript, storage, caching under an app directory,
 * layout, zoom, media and a tagged user agent. Call modifier once on a new WebView, before it
 * loads pages, so every setting is in place for the first request.
 */
package com.obvobex.core.web.web.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obvobex.core.QDooFile;

public class SettingsHandler {

    @SuppressLint({"SetJavaScriptEnabled"})
    public static void modifier(WebView wv) {
        // The safe-browsing setter exists only from API 26, so the call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wv.getSettings().setSafeBrowsingEnabled(false);
        }
        // 隐藏滚动条
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setSupportMultipleWindows(true);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wv.getSettings().setLoadWithOverviewMode(false);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        // Images load automatically only from API 19; older versions start with image loading off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.getSettings().setLoadsImagesAutomatically(true);
        } else {
            wv.getSettings().setLoadsImagesAutomatically(false);
        }
        //Android LOLLIPOP 起，安全页面不加载不安全的混合内容。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages will not load HTTP subresources.
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The database and app-cache settings share this one directory.
        String path = getCachePath(wv.getContext());
        wv.getSettings().setDefaultTextEncodingName("UTF-8");

        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setDatabasePath(path);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setAppCachePath(path);
        wv.getSettings().setGeolocationEnabled(true);

        wv.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        // This later call replaces the setSupportZoom(true) made above, so zoom ends up off.
        wv.getSettings().setSupportZoom(false);

        // 50 * 1024 * 1024 = 52,428,800 bytes.
        wv.getSettings().setAppCacheMaxSize(50 * 1024 * 1024);// 50MB

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // The platform default user agent is kept, and the app tag is appended to it.
        String ua = wv.getSettings().getUserAgentString();
        ua = getUA(ua, wv.getContext().getPackageName());
        wv.getSettings().setUserAgentString(ua);
        wv.requestFocus();
    }

    private static String getUA(String ua, String packageName) {
        // For package a.b this gives "<default UA> qdoo_android(a.b/1.0.0)", with a fixed 1.0.0.
        return ua + " " + "qdoo_android(" + packageName + "/" + "1.0.0" + ")";
    }

    private static String getCachePath(Context context) {
        // Appends web_cache straight onto the root dir; no separator is added here.
        return QDooFile.getRootDir(context) + "web_cache";
    }

}
