/*
 * Wraps a pooled X5 web view behind the IWebView interface and turns the X5 SDK's callbacks into
 * calls on the app's own listener types. The constructor builds the chrome client and the view
 * client before it fetches the view. Their anonymous adapters read the listener fields only when a
 * callback fires, so setters called after construction still take effect. Dialog results, file
 * chooser arguments and SSL handlers are wrapped in Basic* adapters, so listeners never touch SDK
 * types directly. Teardown returns the view through the same pool, keyed by the stack id given at
 * construction.
 */
package com.obvobex.core.web.x5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvobex.core.web.basic.BasicFileChooserParams;
import com.obvobex.core.web.basic.BasicJsPromptResult;
import com.obvobex.core.web.basic.BasicJsResult;
import com.obvobex.core.web.basic.BasicSslError;
import com.obvobex.core.web.basic.BasicSslErrorHandler;
import com.obvobex.core.web.basic.BasicValueCallback;
import com.obvobex.core.web.basic.BasicWebResource;
import com.obvobex.core.web.basic.IFileChooserParams;
import com.obvobex.core.web.basic.IJsPromptResult;
import com.obvobex.core.web.basic.IJsResult;
import com.obvobex.core.web.basic.ISslErrorHandler;
import com.obvobex.core.web.basic.IValueCallback;
import com.obvobex.core.web.basic.IWebView;
import com.obvobex.core.web.basic.OnWebConsoleListener;
import com.obvobex.core.web.basic.OnWebDialogListener;
import com.obvobex.core.web.basic.OnWebDownloadListener;
import com.obvobex.core.web.basic.OnWebErrorListener;
import com.obvobex.core.web.basic.OnWebFileListener;
import com.obvobex.core.web.basic.OnWebLoadListener;
import com.obvobex.core.web.basic.OnWebOfflineListener;
import com.obvobex.core.web.basic.OnWebOverrideLinkListener;
import com.obvobex.core.web.basic.OnWebProgressListener;
import com.obvobex.core.web.basic.OnWebTitleListener;
import com.obvobex.core.web.basic.OnWebWindowListener;
import com.obvobex.core.web.bridge.BridgeManager;
import com.obvobex.core.web.pool.X5QWebPool;
import com.obvobex.core.web.x5.listener.OnConsoleListener;
import com.obvobex.core.web.x5.listener.OnDialogListener;
import com.obvobex.core.web.x5.listener.OnFileListener;
import com.obvobex.core.web.x5.listener.OnLoadListener;
import com.obvobex.core.web.x5.listener.OnOverrideLinkListener;
import com.obvobex.core.web.x5.listener.OnProgressListener;
import com.obvobex.core.web.x5.listener.OnTitleListener;
import com.obvobex.core.web.x5.listener.OnWindowListener;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

/**
 * Every public method except getCookie checks mWebView for null first and does nothing, or returns
 * null or false, when it is absent.
 */
public class X5QWeb implements IWebView {

    /**
     * Comes from X5QWebPool in the constructor and is handed back to the pool in onDestroy.
     */
    private X5QWebView mWebView;
    private String mStackId;
    /**
     * Defaults to false, so unless setUseStack(true) is called, onDestroy always asks the pool to
     * destroy the view.
     */
    private boolean mUseStack;

    private OnWebWindowListener mWindowListener = null;
    private OnWebConsoleListener mConsoleListener = null;
    private OnWebDialogListener mDialogListener = null;
    private OnWebDownloadListener mDownloadListener = null;
    private OnWebFileListener mFileListener = null;
    private OnWebOverrideLinkListener mOverrideLinkListener = null;
    private OnWebProgressListener mProgressListener = null;
    private OnWebTitleListener mTitleListener = null;
    private OnWebLoadListener mLoadListener = null;
    private OnWebErrorListener mErrorListener = null;
    private OnWebOfflineListener mOfflineListener = null;

    /**
     * The stackId is kept so that onDestroy can hand the view back to the pool under the same key
     * it was fetched with.
     */
    public X5QWeb(final Context context, String stackId) {
        X5QWebViewClient webViewClient = createWebClient();
        X5QWebChromeClient webChromeClient = createChromeClient();
        mStackId = stackId;
        mWebView = X5QWebPool.getInstance().get(context, stackId);
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        // The download callback reads mDownloadListener at download time rather than capturing it
        // here, so a listener set later is still used.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Falls back to opening the URL with an ACTION_VIEW intent when no listener is set
                // or the listener returns false. For example, a listener that returns true for
                // mimetype "application/pdf" suppresses the intent only for that type.
                if (mDownloadListener == null || !mDownloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public View getView() {
        return mWebView;
    }

    @Override
    public String getUrl() {
        if (mWebView != null) {
            return mWebView.getUrl();
        }
        return null;
    }

    @Override
    public String getTitle() {
        if (mWebView != null) {
            return mWebView.getTitle();
        }
        return null;
    }

    @Override
    public void open(final String url, final boolean forceReload) {
        try {
            if (mWebView != null) {
                mWebView.openUrl(url, forceReload);
            }
        } catch (Exception e) {}
    }

    @Override
    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    public boolean canGoBack() {
        // Reports false while the current page is "about:blank", even when the history has earlier
        // entries, so goBack cannot step back from a blank page.
        return mWebView != null && !"about:blank".equals(mWebView.getUrl()) && mWebView.canGoBack();
    }

    @Override
    public void goBack() {
        if (canGoBack() && mWebView != null) {
            mWebView.goBack();
        }
    }

    @Override
    public void setUseCache(boolean useCache) {
        if (mWebView != null) {
            // true maps to LOAD_DEFAULT and false to LOAD_NO_CACHE; no other cache mode can be
            // chosen through this method.
            mWebView.getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        }
    }

    @Override
    public String getCookie(String url) {
        // Reads from the process-wide X5 CookieManager rather than from this view, so it works
        // even when mWebView is null.
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public void setUseStack(boolean useStack) {
        mUseStack = useStack;
    }

    @Override
    public void setOnWebFileListener(OnWebFileListener listener) {
        mFileListener = listener;
    }

    @Override
    public void setOnWebConsoleListener(OnWebConsoleListener listener) {
        mConsoleListener = listener;
    }

    @Override
    public void setOnWebOverrideLinkListener(OnWebOverrideLinkListener listener) {
        mOverrideLinkListener = listener;
    }

    @Override
    public void setOnWebProgressListener(OnWebProgressListener listener) {
        mProgressListener = listener;
    }

    @Override
    public void setOnWebTitleListener(OnWebTitleListener listener) {
        mTitleListener = listener;
    }

    @Override
    public void setOnWebLoadListener(OnWebLoadListener listener) {
        mLoadListener = listener;
    }

    @Override
    public void setOnWebOfflineListener(OnWebOfflineListener listener) {
        mOfflineListener = listener;
    }

    @Override
    public void setOnWebErrorListener(OnWebErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOnWebDialogListener(OnWebDialogListener listener) {
        mDialogListener = listener;
    }

    @Override
    public void setOnWebDownloadListener(OnWebDownloadListener listener) {
        mDownloadListener = listener;
    }

    @Override
    public void setOnWebWindowListener(OnWebWindowListener listener) {
        mWindowListener = listener;
    }

    @Override
    public void onResume() {
        if (mWebView != null) {
            // Timers are resumed before the view and paused after it in onPause, so the two
            // methods run in mirror order.
            mWebView.resumeTimers();
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.pauseTimers();
        }
    }

    @Override
    public void removeAllViews() {
        if (mWebView != null) {
            mWebView.removeAllViews();
        }
    }

    @Override
    public void onDestroy(boolean destroy) {
        if (mWebView != null) {
            // The last argument is true whenever stacking is off or the caller forces it. With
            // mUseStack true and destroy false, it is false.
            X5QWebPool.getInstance().destroy(mWebView, mStackId, !mUseStack || destroy);
        }
    }

    @Override
    public void callHandler(String json) {
        if (mWebView != null) {
            mWebView.callHandler(json);
        }
    }

    @Override
    public void setBridgeManager(BridgeManager bridgeManager) {
        if (mWebView != null) {
            // bridgeManager must not be null here, because its getters are called as soon as a
            // view exists.
            mWebView.setBridgeContext(bridgeManager.getName(), bridgeManager.getContext());
        }
    }

    /**
     * Each adapter returns false, or does nothing, when its app listener is unset.
     * X5QWebChromeClient then falls back to its superclass's default handling.
     */
    private X5QWebChromeClient createChromeClient() {
        X5QWebChromeClient webChromeClient = new X5QWebChromeClient();
        webChromeClient.setOnDialogListener(new OnDialogListener() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
                // The result is wrapped so that a listener can confirm or cancel it without SDK
                // types. The wrapper checks the SDK result for null, so a null result makes
                // confirm and cancel do nothing.
                return mDialogListener != null && mDialogListener.onJsAlert(webView, url, message, new BasicJsResult(new IJsResult() {
                    @Override
                    public void cancel() {
                        if (result != null) {
                            result.cancel();
                        }
                    }
                    @Override
                    public void confirm() {
                        if (result != null) {
                            result.confirm();
                        }
                    }
                }));
            }
            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
                return mDialogListener != null && mDialogListener.onJsConfirm(webView, url, message, new BasicJsResult(new IJsResult() {
                    @Override
                    public void cancel() {
                        if (result != null) {
                            result.cancel();
                        }
                    }
                    @Override
                    public void confirm() {
                        if (result != null) {
                            result.confirm();
                        }
                    }
                }));
            }
            @Override
            public boolean onJsBeforeUnload(WebView webView, String url, String message, final JsResult result) {
                return mDialogListener != null && mDialogListener.onJsBeforeUnload(webView, url, message, new BasicJsResult(new IJsResult() {
                    @Override
                    public void cancel() {
                        if (result != null) {
                            result.cancel();
                        }
                    }
                    @Override
                    public void confirm() {
                        if (result != null) {
                            result.confirm();
                        }
                    }
                }));
            }
            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult result) {
                // The prompt wrapper keeps both confirm forms: confirm(value) passes the typed
                // text back to the page, and confirm() passes no text.
                return mDialogListener != null && mDialogListener.onJsPrompt(webView, url, message, defaultValue, new BasicJsPromptResult(new IJsPromptResult() {
                    @Override
                    public void cancel() {
                        if (result != null) {
                            result.cancel();
                        }
                    }
                    @Override
                    public void confirm(String value) {
                        if (result != null) {
                            result.confirm(value);
                        }
                    }
                    @Override
                    public void confirm() {
                        if (result != null) {
                            result.confirm();
                        }
                    }
                }));
            }
        });
        webChromeClient.setOnFileListener(new OnFileListener() {
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> valueCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
                // The listener answers the page through the wrapped callback. A null callback
                // turns onReceiveValue into a no-op instead of a crash.
                return mFileListener != null && mFileListener.onShowFileChooser(webView, new BasicValueCallback<Uri[]>(new IValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] uris) {
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(uris);
                        }
                    }
                }), new BasicFileChooserParams(new IFileChooserParams() {
                    @Override
                    public int getMode() {
                        if (fileChooserParams != null) {
                            return fileChooserParams.getMode();
                        }
                        // When the SDK passes null params, the wrapper returns fixed defaults:
                        // mode 0, a null intent, an empty accept-type array, a null hint and
                        // title, and capture off.
                        return 0;
                    }

                    @Override
                    public Intent createIntent() {
                        if (fileChooserParams != null) {
                            return fileChooserParams.createIntent();
                        }
                        return null;
                    }

                    @Override
                    public String[] getAcceptTypes() {
                        if (fileChooserParams != null) {
                            return fileChooserParams.getAcceptTypes();
                        }
                        return new String[0];
                    }

                    @Override
                    public String getFilenameHint() {
                        if (fileChooserParams != null) {
                            return fileChooserParams.getFilenameHint();
                        }
                        return null;
                    }

                    @Override
                    public CharSequence getTitle() {
                        if (fileChooserParams != null) {
                            return fileChooserParams.getTitle();
                        }
                        return null;
                    }

                    @Override
                    public boolean isCaptureEnabled() {
                        if (fileChooserParams != null) {
                            return fileChooserParams.isCaptureEnabled();
                        }
                        return false;
                    }
                }));
            }
        });
        webChromeClient.setOnConsoleListener(new OnConsoleListener() {
            @Override
            public boolean onConsoleMessage(String level, String message, String sourceId, int lineNumber) {
                // The level arrives as the enum name produced in
                // X5QWebChromeClient.onConsoleMessage.
                return mConsoleListener != null && mConsoleListener.onConsoleMessage(level, message, sourceId, lineNumber);
            }
        });
        webChromeClient.setOnTitleListener(new OnTitleListener() {
            @Override
            public void onTitleChanged(WebView view, String title) {
                if (mTitleListener != null) {
                    mTitleListener.onTitleChanged(view, title);
                }
            }
        });
        webChromeClient.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressListener != null) {
                    mProgressListener.onProgressChanged(view, newProgress);
                }
            }
        });
        webChromeClient.setOnWindowListener(new OnWindowListener() {
            @Override
            public void onNewWindow(String url) {
                if (mWindowListener != null) {
                    mWindowListener.onNewWindow(url);
                }
            }
        });
        return webChromeClient;
    }

    /**
     * The view client fires each load event at the load listener first and then at the error
     * listener. SSL errors and request interception follow their own rules below.
     */
    private X5QWebViewClient createWebClient() {
        X5QWebViewClient webViewClient = new X5QWebViewClient();
        webViewClient.setOnOverrideLinkListener(new OnOverrideLinkListener() {
            @Override
            public boolean shouldOverrideUrlLink(WebView webView, String url) {
                // Returns true when no listener is set. Otherwise the listener's own answer
                // decides whether the link is overridden.
                return mOverrideLinkListener == null || mOverrideLinkListener.shouldOverrideUrlLink(webView, url);
            }
        });
        webViewClient.setOnLoadListener(new OnLoadListener() {
            @Override
            public WebResourceResponse onIntercept(WebView webView, String url, String method, Map<String, String> requestHeaders, boolean isMainFrame) {
                if (mLoadListener != null) {
                    BasicWebResource webResource = mLoadListener.onIntercept(webView, url, method, requestHeaders);
                    // A resource whose input stream is null counts as no answer, so the request
                    // falls through to the offline listener.
                    if (webResource != null && webResource.getInputStream() != null) {
                        return new WebResourceResponse(webResource.getMimeType(), webResource.getEncoding(), webResource.getInputStream());
                    }
                }
                if (mOfflineListener != null) {
                    BasicWebResource webResource = mOfflineListener.onIntercept(webView, url, method, requestHeaders, isMainFrame);
                    if (webResource != null && webResource.getInputStream() != null) {
                        return new WebResourceResponse(webResource.getMimeType(), webResource.getEncoding(), webResource.getInputStream());
                    }
                }
                return null;
            }
            @Override
            public void onStart(WebView webView, String url) {
                if (mLoadListener != null) {
                    mLoadListener.onStart(webView, url);
                }
                if (mErrorListener != null) {
                    mErrorListener.onStart(webView, url);
                }
            }
            @Override
            public void onLoad(WebView webView, String url) {
                if (mLoadListener != null) {
                    mLoadListener.onLoad(webView, url);
                }
                if (mErrorListener != null) {
                    mErrorListener.onLoad(webView, url);
                }
            }
            @Override
            public void onError(WebView view, String url, String description) {
                if (mLoadListener != null) {
                    mLoadListener.onError(view, url, description);
                }
                if (mErrorListener != null) {
                    mErrorListener.onError(view, url, description);
                }
            }
            @Override
            public void onSslError(WebView webView, final SslErrorHandler handler, final SslError error) {
                // Only the load listener receives SSL errors. When it is unset, this method calls
                // neither proceed nor cancel on the handler.
                if (mLoadListener != null) {
                    mLoadListener.onSslError(
                            webView,
                            new BasicSslErrorHandler(new ISslErrorHandler() {
                                @Override
                                public void proceed() {
                                    handler.proceed();
                                }
                                @Override
                                public void cancel() {
                                    handler.cancel();
                                }
                            }),
                            new BasicSslError(error)
                    );
                }
            }
        });
        return webViewClient;
    }
}
