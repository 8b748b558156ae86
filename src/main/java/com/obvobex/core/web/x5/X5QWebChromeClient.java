/*
 * Extends the X5 WebChromeClient so that each browser event is offered first to an optional
 * listener set through a setter. A listener that returns true consumes the event; otherwise the
 * superclass's default handling runs. Title and progress events are passed on after super runs.
 * Pop-up windows are sent to the window listener as a URL instead of being opened. Geolocation
 * requests are refused.
 */
package com.obvobex.core.web.x5;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;

import com.obvobex.core.web.x5.listener.OnConsoleListener;
import com.obvobex.core.web.x5.listener.OnDialogListener;
import com.obvobex.core.web.x5.listener.OnFileListener;
import com.obvobex.core.web.x5.listener.OnProgressListener;
import com.obvobex.core.web.x5.listener.OnTitleListener;
import com.obvobex.core.web.x5.listener.OnWindowListener;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Each listener field stays null until its setter is called, and every callback checks for null
 * before using it.
 */
public class X5QWebChromeClient extends WebChromeClient {

    private OnWindowListener mOnWindowListener = null;
    private OnDialogListener mOnDialogListener = null;
    private OnTitleListener mOnTitleListener = null;
    private OnProgressListener mOnProgressListener = null;
    private OnConsoleListener mOnConsoleListener = null;
    private OnFileListener mOnFileListener = null;

    public void setOnFileListener(OnFileListener listener) {
        mOnFileListener = listener;
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mOnDialogListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }

    public void setOnTitleListener(OnTitleListener listener) {
        mOnTitleListener = listener;
    }

    public void setOnConsoleListener(OnConsoleListener listener) {
        mOnConsoleListener = listener;
    }

    public void setOnWindowListener(OnWindowListener listener) {
        mOnWindowListener = listener;
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // super runs first, then the title listener is called with the same view and title.
        super.onReceivedTitle(view, title);
        if (mOnTitleListener != null) {
            mOnTitleListener.onTitleChanged(view, title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mOnProgressListener != null) {
            mOnProgressListener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        // Hand the new window's first URL to the window listener instead of loading it
        WebView newWebView = new WebView(view.getContext());
        // The new view's client catches its first navigation, passes the URL to the window
        // listener, and returns true so that the throwaway view does not load the page itself.
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mOnWindowListener != null) {
                    mOnWindowListener.onNewWindow(url);
                }
                return true;
            }
        });
        // resultMsg.obj is cast to a WebViewTransport. Sending the message after setWebView gives
        // the new view to the engine that asked for the window.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        // Returning true tells the engine that a window was supplied, whether or not a window
        // listener is set.
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        if (mOnFileListener != null && mOnFileListener.onShowFileChooser(webView, valueCallback, fileChooserParams)) {
            return true;
        }
        return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The level is passed as the enum constant's name. For example, an error message arrives
        // as "ERROR", along with the message, source and line.
        if (mOnConsoleListener != null && mOnConsoleListener.onConsoleMessage(
                consoleMessage.messageLevel().name(),
                consoleMessage.message(),
                consoleMessage.sourceId(),
                consoleMessage.lineNumber()
        )) {
            return true;
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // Denies every origin. The final false asks the engine not to remember the decision, so
        // the page can ask again later.
        callback.invoke(origin, false, false);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Each of the four dialog hooks follows this pattern: the listener is offered the dialog
        // first, and only when it is absent or returns false does the SDK default dialog run.
        if (mOnDialogListener != null && mOnDialogListener.onJsAlert(view, url, message, result)) {
            return true;
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (mOnDialogListener != null && mOnDialogListener.onJsConfirm(view, url, message, result)) {
            return true;
        }
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        if (mOnDialogListener != null && mOnDialogListener.onJsBeforeUnload(view, url, message, result)) {
            return true;
        }
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (mOnDialogListener != null && mOnDialogListener.onJsPrompt(view, url, message, defaultValue, result)) {
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
