/*
 * WebView subclass that applies security and settings modifiers at construction, exposes one
 * BridgeManager to page script, and posts callbacks back into the page until the view is
 * destroyed.
 */
package com.obvobex.core.web.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obvobex.core.web.bridge.BridgeContext;
import com.obvobex.core.web.bridge.BridgeManager;
import com.obvobex.core.web.web.handler.FunctionHandler;
import com.obvobex.core.web.web.handler.SecurityHandler;
import com.obvobex.core.web.web.handler.SettingsHandler;

/**
 * QWebView
 * 通过 addJavascriptInterface 注册 bridge
 */
public class QWebView extends WebView {

    private boolean mDestroy = false;
    private BridgeManager mBridgeManager = null;
    private String mUrl = null;

    // 初始化
    @SuppressLint("SetJavaScriptEnabled")
    public QWebView(Context context) {
        super(context);
        SecurityHandler.modifier(this);
        SettingsHandler.modifier(this);
    }

    @SuppressLint("AddJavascriptInterface")
    public void setBridgeContext(String name, BridgeContext context) {
        // Only the first call creates the manager and registers it under its own getName(); later
        // calls only swap the context, so a different name is ignored.
        if (mBridgeManager != null) {
            mBridgeManager.setContext(context);
        } else {
            mBridgeManager = new BridgeManager(name, context);
            addJavascriptInterface(mBridgeManager, mBridgeManager.getName());
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        mDestroy = true;
    }

    public void callHandler(final String data) {
        post(new Runnable() {
            @Override
            public void run() {
                // Skips calls made before a bridge exists or after destroy. For example, a bridge
                // named app invokes app_handle_callback, and any exception from it is dropped.
                if (mBridgeManager != null && !mDestroy) {
                    String function = mBridgeManager.getName() + "_handle_callback";
                    try {
                        FunctionHandler.call(QWebView.this, function, data);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    public void openUrl(String url, boolean force) {
        // Skips the load when url matches the last URL loaded here or the page currently shown,
        // unless force is set; mUrl changes only when a load is issued.
        boolean needOpen = !TextUtils.equals(url, mUrl) && !TextUtils.equals(url, getUrl());
        if (force || needOpen) {
            loadUrl(url);
            mUrl = url;
        }
    }
}
