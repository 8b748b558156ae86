/*
 * A web view that applies the security and settings handlers when it is built, exposes one
 * JavaScript bridge object to the page, and sends JSON back to the page through a callback
 * function named after that bridge. callHandler does nothing until setBridgeContext has created
 * the bridge.
 */
package com.obvobex.core.web.x5;

import android.content.Context;
import android.text.TextUtils;

import com.obvobex.core.web.bridge.BridgeContext;
import com.obvobex.core.web.bridge.BridgeManager;
import com.obvobex.core.web.x5.handler.FunctionHandler;
import com.obvobex.core.web.x5.handler.SecurityHandler;
import com.obvobex.core.web.x5.handler.SettingsHandler;
import com.tencent.smtt.sdk.WebView;

public class X5QWebView extends WebView {

    private BridgeManager mBridgeManager = null;

    public X5QWebView(Context context) {
        super(context);
        SecurityHandler.modifier(this);
        SettingsHandler.modifier(this);
    }

    /**
     * Only the first call creates the bridge and registers it under its own name. Later calls just
     * swap its context, so a different bridgeName has no effect then.
     */
    public void setBridgeContext(String bridgeName, BridgeContext bridgeContext) {
        if (this.mBridgeManager != null) {
            this.mBridgeManager.setContext(bridgeContext);
        } else {
            this.mBridgeManager = new BridgeManager(bridgeName, bridgeContext);
            addJavascriptInterface(this.mBridgeManager, this.mBridgeManager.getName());
        }
    }

    public void callHandler(final String json) {
        // View.post queues the call on the view's own thread, so callers on other threads can use
        // it.
        post(new Runnable() {
            @Override
            public void run() {
                if (X5QWebView.this.mBridgeManager != null) {
                    try {
                        // With a bridge named app, this runs window.app_handle_callback with the
                        // JSON as its one quoted argument. Any exception is dropped.
                        FunctionHandler.call(X5QWebView.this, X5QWebView.this.mBridgeManager.getName() + "_handle_callback", json);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
    private String mUrl;
    public void openUrl(String url, boolean force) {
        // The load is skipped when the URL equals the last one requested here or the page's
        // current URL. force bypasses both checks.
        boolean needLoad = !TextUtils.equals(url, mUrl) && !TextUtils.equals(url, this.getUrl());
        if (force || needLoad) {
            this.loadUrl(url);
            mUrl = url;
        }
    }
}
