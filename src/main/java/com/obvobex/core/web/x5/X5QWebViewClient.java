/*
 * A web view client that passes page start, finish, error, request-interception and SSL events to
 * an optional load listener, and filters link navigation before the web view follows it. Both
 * shouldOverrideUrlLoading overloads end in onOverrideLink, which checks a blacklist, sends links
 * with unaccepted schemes out as deep links, and then asks an optional link listener. The listener
 * is consulted by the string interception overload only below API 21, and by the request overload
 * only from API 21 up.
 */
package com.obvobex.core.web.x5;

import android.graphics.Bitmap;
import android.os.Build;

import com.obvobex.core.QDooLogger;
import com.obvobex.core.manager.LinkManager;
import com.obvobex.core.web.x5.listener.OnLoadListener;
import com.obvobex.core.web.x5.listener.OnOverrideLinkListener;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.regex.Pattern;

public class X5QWebViewClient extends WebViewClient {

    private OnLoadListener mOnLoadListener = null;
    private OnOverrideLinkListener mOnOverrideLinkListener = null;
    /**
     * Matches the whole URL, ignoring case, against three forms: http, https, ftp or file followed
     * by ://; inline, data, about or javascript followed by a colon; or any text with a colon
     * before an @. For example, tel:123 matches none of them.
     */
    private final Pattern ACCEPTED_URI_SCHEME = Pattern.compile("(?i)((?:http|https|ftp|file)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

    public void setOnOverrideLinkListener(OnOverrideLinkListener onOverrideLinkListener) {
        this.mOnOverrideLinkListener = onOverrideLinkListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.mOnLoadListener = onLoadListener;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        QDooLogger.debug("X5QWebViewClient.onReceivedError>>> " + failingUrl);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError webResourceError) {
        super.onReceivedError(webView, request, webResourceError);
        QDooLogger.debug("X5QWebViewClient.onReceivedError>>> " + request.getUrl().toString());
        // Only main-frame failures reach the listener, so a failed image or script does not report
        // the whole page as failed.
        if (this.mOnLoadListener != null && request.isForMainFrame()) {
            this.mOnLoadListener.onError(webView, request.getUrl().toString(), webResourceError.getDescription().toString());
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, request, webResourceResponse);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // SettingsHandler turns automatic image loading off below API 19, and it is switched back
        // on here once a page has finished.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }

        // Null URLs and about:blank never reach onLoad.
        if (url != null && !"about:blank".equals(url) && this.mOnLoadListener != null) {
            this.mOnLoadListener.onLoad(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (this.mOnLoadListener != null) {
            this.mOnLoadListener.onStart(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // From API 21 the request is reduced to its URL and handled by the string overload, so
        // both paths go through onOverrideLink.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return shouldOverrideUrlLoading(webView, request.getUrl().toString());
        } else {
            return super.shouldOverrideUrlLoading(webView, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true stops the web view from loading the URL. super is asked only when
        // onOverrideLink returns false.
        return onOverrideLink(webView, url) || super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && this.mOnLoadListener != null) {
            // Below API 21 there is no request object, so GET, null headers and main frame true
            // are passed instead.
            WebResourceResponse response = this.mOnLoadListener.onIntercept(webView, url, "GET", null, true);
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            if (this.mOnLoadListener != null) {
                // A null response from the listener falls back to the default handling.
                WebResourceResponse response = this.mOnLoadListener.onIntercept(webView, url, request.getMethod(), request.getRequestHeaders(), request.isForMainFrame());
                if (response != null) {
                    return response;
                }
            }
        }
        return super.shouldInterceptRequest(webView, request);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The listener takes over the decision through the handler. With no listener, the load is
        // cancelled.
        if (this.mOnLoadListener != null) {
            this.mOnLoadListener.onSslError(webView, sslErrorHandler, sslError);
        } else {
            sslErrorHandler.cancel();
        }
    }

    private boolean isAcceptedScheme(String url) {
        url = url.toLowerCase();
        return this.ACCEPTED_URI_SCHEME.matcher(url).matches();
    }

    /**
     * The checks run in order and the first hit wins. A blacklisted link is swallowed. A link
     * whose scheme fails the pattern, such as tel:123, goes to openDeepLink. Only after that does
     * the link listener decide.
     */
    private boolean onOverrideLink(WebView webView, String url) {
        if (LinkManager.checkBlacklistLink(webView.getContext(), url)) {
            return true;
        }

        if (!isAcceptedScheme(url)) {
            LinkManager.openDeepLink(webView.getContext(), url);
            return true;
        }

        if (this.mOnOverrideLinkListener != null && this.mOnOverrideLinkListener.shouldOverrideUrlLink(webView, url)) {
            return true;
        }

        return false;
    }
}
