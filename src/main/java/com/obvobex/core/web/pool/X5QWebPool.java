/*
 * Does for X5QWebView what QWebPool does for QWebView: pooled views are keyed by stack id, handed
 * back with their MutableContextWrapper rebound and any old parent removed, and destroyed beyond
 * five. init() acts only on its first call. It returns early when QbSdk cannot be loaded.
 * Otherwise it starts X5 setup through QbSdk.initX5Environment, whose callback may later set the
 * flag that isSupportX5() reports, and then warms up a view under the empty id.
 */
package com.obvobex.core.web.pool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.view.ViewGroup;

import com.obvobex.core.QDooLogger;
import com.obvobex.core.QDooSettings;
import com.obvobex.core.utils.StackMap;
import com.obvobex.core.web.x5.X5QWebView;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.util.concurrent.atomic.AtomicReference;

public class X5QWebPool {
    @SuppressLint("StaticFieldLeak")
    private static  X5QWebPool sInstance;
    private static final AtomicReference<X5QWebPool> mAtomicReference = new AtomicReference<>();
    private static final int sPoolSize = 5;
    private boolean mInit = false;
    /**
     * Stays false until onViewInitFinished reports success, so it is also false after a failed X5
     * setup and when init returned early.
     */
    private boolean mSupportX5 = false;
    private StackMap<String, X5QWebView> mWebViews = new StackMap<>();

    public static X5QWebPool getInstance() {
        for (;;) {
            X5QWebPool current = sInstance;
            if (current != null) {
                return current;
            }
            if (mAtomicReference.compareAndSet(null, new X5QWebPool())) {
                sInstance = mAtomicReference.get();
                return sInstance;
            }
        }
    }

    private X5QWebPool() {

    }

    public boolean isSupportX5() {
        return mSupportX5;
    }

    public void init(Context context) {
        if (mInit) {
            return;
        }
        mInit = true;
        if (!checkX5()) {
            return;
        }

        // Callbacks from the SDK may arrive after init has returned, so isSupportX5() can read
        // false for a while even when X5 later loads.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            public void onViewInitFinished(boolean success) {
                QDooLogger.debug("X5QWebPool.init >>> onViewInitFinished:" + success + " version:4.3.0.1072");
                mSupportX5 = success;
            }

            public void onCoreInitFinished() {
                QDooLogger.debug("X5QWebPool.init >>> onCoreInitFinished");
            }
        };

        // Lets the SDK fetch its core without Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(context, cb);

        // In debug builds on API 19 and up, debugging is enabled for both the X5 WebView class and
        // the system WebView class.
        if (QDooSettings.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
            android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        }

        // The warm-up view is built right after initX5Environment is called, possibly before the
        // callback has reported.
        X5QWebView webView = get(context, "");
        webView.loadUrl("javascript:console.log('pre init x5 web view')");
    }

    public X5QWebView get(Context context, String stackId) {
        X5QWebView webView = mWebViews.remove(stackId);
        if (webView == null) {
            webView = new X5QWebView(new MutableContextWrapper(context));
        } else {
            MutableContextWrapper contextWrapper = (MutableContextWrapper) webView.getContext();
            contextWrapper.setBaseContext(context);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
        }
        return webView;
    }

    public void destroy(final X5QWebView webView, String stackId, boolean destroy) {
        try {
            webView.setWebChromeClient(null);
            // Both clients are cleared before the view is parked, so a pooled view no longer calls
            // back into the owner that released it.
            webView.setWebViewClient(null);
            if (destroy) {
                webView.destroy();
            } else {
                mWebViews.put(stackId, webView);
            }

            if (mWebViews.size() > sPoolSize) {
                mWebViews.shift().destroy();
            }
        } catch (Exception e) {
        }
    }

    private boolean checkX5() {
        try {
            // Class.forName either returns the class or throws, so this is true exactly when QbSdk
            // loads; the exception goes to the catch, which logs and yields false.
            return Class.forName("com.tencent.smtt.sdk.QbSdk") != null;
        } catch (Exception e) {
            QDooLogger.debug("X5QWebPool.checkX5 >>> not support x5");
        }
        return false;
    }
}
