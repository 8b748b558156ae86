/*
 * Keeps a process-wide pool of QWebView instances keyed by stack id, so a page can reuse a web
 * view instead of building a new one. get() takes the pooled view for the id, rebinding its
 * MutableContextWrapper to the caller's context and detaching it from any old parent, or else
 * wraps the context in a fresh MutableContextWrapper for a new view. destroy() clears both clients
 * and then either destroys the view or parks it under the id. init() acts only on its first call,
 * warming up a view under the empty id.
 */
package com.obvobex.core.web.pool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvobex.core.QDooSettings;
import com.obvobex.core.utils.StackMap;
import com.obvobex.core.web.web.QWebView;

import java.util.concurrent.atomic.AtomicReference;

public class QWebPool {
    @SuppressLint("StaticFieldLeak")
    private static  QWebPool sInstance;
    private static final AtomicReference<QWebPool> mAtomicReference = new AtomicReference<>();
    private static final int sPoolSize = 5;
    private boolean mInit = false;
    private StackMap<String, QWebView> mWebViews = new StackMap<>();

    /**
     * If compareAndSet fails, another thread published its instance first, and this thread loops
     * until it reads sInstance.
     */
    public static QWebPool getInstance() {
        for (;;) {
            QWebPool current = sInstance;
            if (current != null) {
                return current;
            }
            if (mAtomicReference.compareAndSet(null, new QWebPool())) {
                sInstance = mAtomicReference.get();
                return sInstance;
            }
        }
    }

    private QWebPool() {

    }

    public void init(Context context) {
        if (mInit) {
            return;
        }
        mInit = true;

        if (QDooSettings.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The warm-up view is taken but not parked here, so the pool stays empty after init.
        QWebView webView = get(context, "");
        webView.loadUrl("javascript:console.log('pre init web view')");
    }

    public QWebView get(Context context, String stackId) {
        QWebView webView = mWebViews.remove(stackId);
        if (webView == null) {
            webView = new QWebView(new MutableContextWrapper(context));
        } else {
            // The cast holds because every view made in get() is built around a
            // MutableContextWrapper.
            MutableContextWrapper contextWrapper = (MutableContextWrapper) webView.getContext();
            contextWrapper.setBaseContext(context);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
        }
        return webView;
    }

    public void destroy(final QWebView webView, String stackId, boolean destroy) {
        try {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            if (destroy) {
                webView.destroy();
            } else {
                mWebViews.put(stackId, webView);
            }

            // Once more than five views are parked, the view that shift() returns is destroyed.
            if (mWebViews.size() > sPoolSize) {
                mWebViews.shift().destroy();
            }
        } catch (Exception e) { 
        }
    }
}
