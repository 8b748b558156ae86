/*
 * Routes WebView page-loading events to an optional load listener and decides which navigations
 * the WebView may perform itself. Links from both shouldOverrideUrlLoading overloads go through
 * onOverrideLink. There, blacklisted links are swallowed, links the scheme pattern rejects are
 * opened as deep links, and the rest are left to the link listener or the WebView. Resource
 * requests may be answered by the listener's onIntercept, and a null response falls back to normal
 * loading. SSL errors are the listener's to resolve and are cancelled when no listener is set.
 */
package com.obvobex.core.web.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvobex.core.QDooLogger;
import com.obvobex.core.manager.LinkManager;
import com.obvobex.core.web.web.listener.OnLoadListener;
import com.obvobex.core.web.web.listener.OnOverrideLinkListener;

import java.util.regex.Pattern;

/**
 * WebViewClient2
 */
@SuppressWarnings("deprecation")
public class QWebViewClient extends WebViewClient {

    private OnLoadListener mOnLoadListener = null;
    private OnOverrideLinkListener mOnOverrideLinkListener = null;
    /**
     * Case-insensitive. It accepts http, https, ftp and file followed by ://, the inline, data,
     * about and javascript schemes, or any string with a colon before an @. For example,
     * mailto:a@b matches the last branch, while tel:123 matches none.
     */
    private final Pattern ACCEPTED_URI_SCHEME = Pattern.compile("(?i)((?:http|https|ftp|file)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

    public void setOnOverrideLinkListener(OnOverrideLinkListener onOverrideLinkListener) {
        mOnOverrideLinkListener = onOverrideLinkListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        QDooLogger.debug("WebViewClient.onReceivedError>>> " + failingUrl);
    }

    @SuppressLint("ObsoleteSdkInt")
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            QDooLogger.debug("WebViewClient.onReceivedError>>> " + request.getUrl().toString());
            // Only main-frame failures reach the listener, and only on API 23 and later, where the
            // description is read; on API 21 and 22 the error is only logged.
            if (mOnLoadListener != null && request.isForMainFrame()) {
                CharSequence description = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) ? error.getDescription() : "";
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    mOnLoadListener.onError(view, request.getUrl().toString(), description.toString());
                }
            }
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    // 页面加载完成后恢复自动加载图片，并通知监听
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Image loading is switched back on whenever a page finishes with it off. Null or
        // about:blank finishes are not reported as loads.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }
        if (url != null && !"about:blank".equals(url) && mOnLoadListener != null) {
            mOnLoadListener.onLoad(view, url);
        }
    }

    // 页面开始加载
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mOnLoadListener != null) {
            mOnLoadListener.onStart(view, url);
        }
    }

    // 拦截 Url
    @SuppressLint("ObsoleteSdkInt")
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Delegating to the String overload makes both entry points apply the same link rules.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    // 拦截 Url
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True from onOverrideLink keeps the WebView from loading the URL; otherwise the base
        // class decides.
        return onOverrideLink(view, url) || super.shouldOverrideUrlLoading(view, url);
    }

    // 5.0以下执行
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This path has no request details, so the listener receives GET, null headers and a
        // main-frame flag of true.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP && mOnLoadListener != null) {
            WebResourceResponse response = mOnLoadListener.onIntercept(view, url, "GET", null, true);
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    // 5.0及以上执行
    @SuppressLint("ObsoleteSdkInt")
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            if (mOnLoadListener != null) {
                WebResourceResponse response = mOnLoadListener.onIntercept(view, url, request.getMethod(), request.getRequestHeaders(), request.isForMainFrame());
                if (response != null) {
                    return response;
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (mOnLoadListener != null) {
            mOnLoadListener.onSslError(view, handler, error);
        } else {
            // With no listener, the connection with the certificate error is refused.
            handler.cancel();
        }
    }

    private boolean isAcceptedScheme(String url) {
        url = url.toLowerCase();
        return ACCEPTED_URI_SCHEME.matcher(url).matches();
    }

    private boolean onOverrideLink(WebView view, String url) {
        // The checks run in order: a blacklisted link is blocked before its scheme is examined,
        // and the link listener sees only accepted schemes. Returning true means the WebView does
        // not load the URL.
        if (LinkManager.checkBlacklistLink(view.getContext(), url)) {
            return true;
        }
        if (!isAcceptedScheme(url)) {
            LinkManager.openDeepLink(view.getContext(), url);
            return true;
        } else if (mOnOverrideLinkListener != null) {
            return mOnOverrideLinkListener.shouldOverrideUrlLink(view, url);
        }
        return false;
    }
}
