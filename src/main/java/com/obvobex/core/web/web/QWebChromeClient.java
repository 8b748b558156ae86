/*
 * Adapts WebView's browser-chrome callbacks to six optional listeners, each set through its own
 * setter and null until set. Each callback checks its listener first; for file choosers, console
 * messages and JavaScript dialogs, a listener that returns true consumes the event, and otherwise
 * the WebChromeClient default runs. Title and progress always go to super before they are
 * forwarded. New-window requests get a fresh WebView whose navigations go to the window listener
 * instead of loading. Geolocation prompts are denied without consulting any listener.
 */
package com.obvobex.core.web.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvobex.core.web.web.listener.OnConsoleListener;
import com.obvobex.core.web.web.listener.OnDialogListener;
import com.obvobex.core.web.web.listener.OnFileListener;
import com.obvobex.core.web.web.listener.OnProgressListener;
import com.obvobex.core.web.web.listener.OnTitleListener;
import com.obvobex.core.web.web.listener.OnWindowListener;

/**
 * 程序代理类2
 */
public class QWebChromeClient extends WebChromeClient {

    /**
     * A null listener makes the matching callback fall back to the default behaviour, and passing
     * null to a setter later removes it.
     */
    private OnWindowListener mOnWindowListener = null;
    private OnDialogListener mOnDialogListener = null;
    private OnTitleListener mOnTitleListener = null;
    private OnProgressListener mOnProgressListener = null;
    private OnConsoleListener mOnConsoleListener = null;
    private OnFileListener mOnFileListener = null;

    public void setOnFileListener(OnFileListener onFileListener) {
        mOnFileListener = onFileListener;
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        mOnDialogListener = onDialogListener;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        mOnProgressListener = onProgressListener;
    }

    public void setOnTitleListener(OnTitleListener onTitleListener) {
        mOnTitleListener = onTitleListener;
    }

    public void setOnConsoleListener(OnConsoleListener onConsoleListener) {
        mOnConsoleListener = onConsoleListener;
    }

    public void setOnWindowListener(OnWindowListener onWindowListener) {
        mOnWindowListener = onWindowListener;
    }

    /**
     * A listener that returns true takes ownership of filePathCallback; false, or no listener,
     * leaves the request to the platform default.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (mOnFileListener != null) {
            if (mOnFileListener.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
                return true;
            }
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Deprecated
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (mOnFileListener != null) {
            mOnFileListener.openFileChooser(uploadMsg, acceptType, capture);
        }
    }

    /**
     * 支持跳转新窗口
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newWebView = new WebView(view.getContext());
        // Every navigation in the new window is intercepted: its URL goes to the window listener,
        // and returning true stops the new WebView from loading it.
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mOnWindowListener != null) {
                    mOnWindowListener.onNewWindow(url);
                }
                return true;
            }
        });
        // The new WebView is returned to the platform through the WebViewTransport in resultMsg,
        // and sending the message completes the hand-off; returning true reports that a window was
        // supplied.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap icon) {
        super.onReceivedIcon(webView, icon);
    }

    /**
     * 标题变化
     */
    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        if (mOnTitleListener != null) {
            mOnTitleListener.onTitleChanged(webView, title);
        }
    }

    /**
     * 进度变化
     */
    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        if (mOnProgressListener != null) {
            mOnProgressListener.onProgressChanged(webView, progress);
        }
    }

    /**
     * 旧版日志信息输出
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // The legacy callback has no level, so messages are tagged LOG, and super runs only when
        // the listener does not consume the message.
        if (mOnConsoleListener == null || !mOnConsoleListener.onConsoleMessage("LOG", message, sourceID, lineNumber)) {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    /**
     * 日志信息输出
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The level enum is passed by name, e.g. ERROR, so the listener sees the same string form
        // as the legacy LOG path.
        if (mOnConsoleListener == null || !mOnConsoleListener.onConsoleMessage(consoleMessage.messageLevel().name(), consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber())) {
            return super.onConsoleMessage(consoleMessage);
        } else {
            return true;
        }
    }

    /**
     * 设置定位权限
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // With allow false and retain false, the origin is refused now and is not remembered, so
        // the page can prompt again.
        callback.invoke(origin, false, false);
    }

    /**
     * Js alert
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // A listener returning true must finish result itself with confirm or cancel, because the
        // page's script waits on it.
        if (mOnDialogListener == null || !mOnDialogListener.onJsAlert(view, url, message, result)) {
            return super.onJsAlert(view, url, message, result);
        } else {
            return true;
        }
    }

    /**
     * Js confirm
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (mOnDialogListener == null || !mOnDialogListener.onJsConfirm(view, url, message, result)) {
            return super.onJsConfirm(view, url, message, result);
        } else {
            return true;
        }
    }

    /**
     * Js beforeUnload
     */
    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // A consuming listener decides whether the page may unload by confirming or cancelling
        // result.
        if (mOnDialogListener == null || !mOnDialogListener.onJsBeforeUnload(view, url, message, result)) {
            return super.onJsBeforeUnload(view, url, message, result);
        } else {
            return true;
        }
    }

    /**
     * Js prompt
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // A consuming listener answers through JsPromptResult, either confirming with text or
        // cancelling.
        if (mOnDialogListener == null || !mOnDialogListener.onJsPrompt(view, url, message, defaultValue, result)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        } else {
            return true;
        }
    }

}
