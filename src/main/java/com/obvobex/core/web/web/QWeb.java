/*
 * Wraps a pooled QWebView behind the IWebView interface, so callers drive loading, history, cache,
 * lifecycle and JavaScript bridge calls without touching the view. The constructor takes the view
 * from QWebPool for the given stack id and installs a QWebChromeClient and a QWebViewClient. Their
 * callbacks forward each event to whichever listener field is set when the event fires. Platform
 * objects such as JsResult, SslErrorHandler, ValueCallback and FileChooserParams reach the
 * listeners wrapped in Basic* types. onDestroy hands the view back to the pool, where setUseStack
 * and the destroy flag decide whether it is kept for reuse.
 */
package com.obvobex.core.web.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.obvobex.core.web.pool.QWebPool;
import com.obvobex.core.web.web.listener.OnConsoleListener;
import com.obvobex.core.web.web.listener.OnDialogListener;
import com.obvobex.core.web.web.listener.OnFileListener;
import com.obvobex.core.web.web.listener.OnLoadListener;
import com.obvobex.core.web.web.listener.OnOverrideLinkListener;
import com.obvobex.core.web.web.listener.OnProgressListener;
import com.obvobex.core.web.web.listener.OnTitleListener;
import com.obvobex.core.web.web.listener.OnWindowListener;

import java.util.Map;

public class QWeb implements IWebView {
    /**
     * Only when this is true can onDestroy park the view in the pool instead of destroying it.
     */
    private boolean mUseStack;
    /**
     * Key under which the view was taken from QWebPool and under which onDestroy returns it.
     */
    private String mStackId;

    private QWebView mWebView;
    /**
     * Every listener starts null and is read only when an event arrives, so a setter called after
     * construction still takes effect; a null listener gives the default outcome described at each
     * callback below.
     */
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
     * The clients are built before the view is fetched. A view parked earlier under stackId is
     * reused with its context rebound to this context; otherwise a new one is made. Background and
     * MATCH_PARENT RelativeLayout params are set on each construction, so a reused view ends up
     * like a fresh one.
     */
    public QWeb(final Context context, String stackId) {
        QWebChromeClient chromeClient = createChromeClient();
        QWebViewClient webViewClient = createWebClient();

        mStackId = stackId;
        mWebView = QWebPool.getInstance().get(context, stackId);

        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Setting both clients here points a reused view, whose clients the pool set to null when
        // parking it, at this QWeb's listener fields.
        mWebView.setWebChromeClient(chromeClient);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // The URL is handed to an outside app through ACTION_VIEW with the BROWSABLE
                // category whenever no download listener is set or the listener returns false;
                // only a true return keeps the download with the listener.
                if (mDownloadListener == null || !mDownloadListener.onDownloadStart(
                        url, userAgent, contentDisposition, mimetype, contentLength)) {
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
    public void open(String url, boolean forceReload) {
        try {
            if (mWebView != null) {
                // Any exception from openUrl is caught and dropped, so open never throws to its
                // caller.
                mWebView.openUrl(url, forceReload);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    public boolean canGoBack() {
        // about:blank counts as having nothing to go back to: with that URL loaded this returns
        // false even when the WebView's history is not empty, and goBack then does nothing.
        return mWebView != null && (!"about:blank".equals(mWebView.getUrl())
                && mWebView.canGoBack());
    }

    @Override
    public void goBack() {
        if (canGoBack()) {
            if (mWebView != null) {
                mWebView.goBack();
            }
        }
    }

    @Override
    public void setUseCache(boolean useCache) {
        if (mWebView != null) {
            // true maps to LOAD_DEFAULT, where the cache is used as HTTP headers allow; false maps
            // to LOAD_NO_CACHE, which always loads from the network.
            mWebView.getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        }
    }

    @Override
    public String getCookie(String url) {
        // Reads the process-wide CookieManager, so the result does not depend on this view and is
        // returned even when mWebView is null.
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public void setUseStack(boolean use) {
        this.mUseStack = use;
    }

    @Override
    public void setOnWebFileListener(OnWebFileListener fileListener) {
        mFileListener = fileListener;
    }

    @Override
    public void setOnWebConsoleListener(OnWebConsoleListener consoleListener) {
        mConsoleListener = consoleListener;
    }

    @Override
    public void setOnWebOverrideLinkListener(OnWebOverrideLinkListener overrideLinkListener) {
        mOverrideLinkListener = overrideLinkListener;
    }

    @Override
    public void setOnWebProgressListener(OnWebProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    @Override
    public void setOnWebTitleListener(OnWebTitleListener titleListener) {
        mTitleListener = titleListener;
    }

    @Override
    public void setOnWebLoadListener(OnWebLoadListener loadListener) {
        mLoadListener = loadListener;
    }

    @Override
    public void setOnWebOfflineListener(OnWebOfflineListener offlineListener) {
        mOfflineListener = offlineListener;
    }

    @Override
    public void setOnWebErrorListener(OnWebErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    @Override
    public void setOnWebDialogListener(OnWebDialogListener dialogListener) {
        mDialogListener = dialogListener;
    }

    @Override
    public void setOnWebDownloadListener(OnWebDownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    @Override
    public void setOnWebWindowListener(OnWebWindowListener windowListener) {
        mWindowListener = windowListener;
    }

    @Override
    public void onResume() {
        if (mWebView != null) {
            // Timers resume before the view's onResume and pause after its onPause, each order
            // mirroring the other; pauseTimers and resumeTimers act on every WebView in the
            // process, pooled ones included.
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
            // The view is destroyed unless setUseStack(true) was called and destroy is false. For
            // example, mUseStack true with destroy false gives !true || false = false, so the view
            // is parked under mStackId for a later QWeb with the same id.
            QWebPool.getInstance().destroy(mWebView, mStackId, !mUseStack || destroy);
        }
    }

    @Override
    public void callHandler(String data) {
        if (mWebView != null) {
            mWebView.callHandler(data);
        }
    }

    @Override
    public void setBridgeManager(BridgeManager manager) {
        if (mWebView != null) {
            // manager must not be null: its name and context are read and passed to the view's
            // bridge.
            mWebView.setBridgeContext(manager.getName(), manager.getContext());
        }
    }

    /**
     * Builds the chrome client whose callbacks test the matching listener field at call time. Each
     * dialog callback returns true only when mDialogListener exists and itself returns true. The
     * listener gets a BasicJsResult whose confirm and cancel forward to the platform JsResult, so
     * a listener that takes a dialog settles it through that wrapper.
     */
    private QWebChromeClient createChromeClient() {
        QWebChromeClient chromeClient = new QWebChromeClient();
        chromeClient.setOnDialogListener(new OnDialogListener() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return mDialogListener != null && mDialogListener.onJsAlert(view, url, message, new BasicJsResult(new IJsResult() {
                    @Override
                    public void cancel() {
                        result.cancel();
                    }

                    @Override
                    public void confirm() {
                        result.confirm();
                    }
                }));
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                return mDialogListener != null && mDialogListener.onJsConfirm(view, url, message, new BasicJsResult(new IJsResult() {
                    @Override
                    public void cancel() {
                        result.cancel();
                    }

                    @Override
                    public void confirm() {
                        result.confirm();
                    }
                }));
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
                return mDialogListener != null && mDialogListener.onJsBeforeUnload(view, url, message, new BasicJsResult(new IJsResult() {
                    @Override
                    public void cancel() {
                        result.cancel();
                    }

                    @Override
                    public void confirm() {
                        result.confirm();
                    }
                }));
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // Besides confirm and cancel, the prompt wrapper forwards confirm(value), which
                // lets the listener send typed text back to the page's prompt.
                return mDialogListener != null && mDialogListener.onJsPrompt(view, url, message, defaultValue, new BasicJsPromptResult(new IJsPromptResult() {
                    @Override
                    public void cancel() {
                        result.cancel();
                    }

                    @Override
                    public void confirm() {
                        result.confirm();
                    }

                    @Override
                    public void confirm(String value) {
                        result.confirm(value);
                    }
                }));
            }
        });
        chromeClient.setOnFileListener(new OnFileListener() {
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> valueCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
                return mFileListener != null && mFileListener.onShowFileChooser(webView, new BasicValueCallback<Uri[]>(new IValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] value) {
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(value);
                        }
                    }
                }), new BasicFileChooserParams(new IFileChooserParams() {
                    // The LOLLIPOP target matches FileChooserParams, whose getters exist only from
                    // API 21.
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public int getMode() {
                        if (fileChooserParams != null) {
                            return fileChooserParams.getMode();
                        }
                        return 0;
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public Intent createIntent() {
                        if (fileChooserParams != null) {
                            return fileChooserParams.createIntent();
                        }
                        return null;
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public String[] getAcceptTypes() {
                        if (fileChooserParams != null) {
                            return fileChooserParams.getAcceptTypes();
                        }
                        return new String[0];
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public String getFilenameHint() {
                        if (fileChooserParams != null) {
                            return fileChooserParams.getFilenameHint();
                        }
                        return null;
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public CharSequence getTitle() {
                        if (fileChooserParams != null) {
                            return fileChooserParams.getTitle();
                        }
                        return null;
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean isCaptureEnabled() {
                        if (fileChooserParams != null) {
                            return fileChooserParams.isCaptureEnabled();
                        }
                        return false;
                    }
                }));
            }

            @Override
            public boolean openFileChooser(final ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // Legacy single-file chooser path. It feeds the same onShowFileChooser listener,
                // passing mWebView because no view is given here, and every parameter reports its
                // empty default. Only the first Uri of the returned array reaches the legacy
                // callback; no file (null or empty) reaches it as null.
                return mFileListener != null && mFileListener.onShowFileChooser(mWebView, new BasicValueCallback<Uri[]>(new IValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] value) {
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(value != null && value.length > 0 ? value[0] : null);
                        }
                    }
                }), new BasicFileChooserParams(new IFileChooserParams() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public int getMode() {
                        return 0;
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public Intent createIntent() {
                        return null;
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public String[] getAcceptTypes() {
                        return new String[0];
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public String getFilenameHint() {
                        return null;
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public CharSequence getTitle() {
                        return null;
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean isCaptureEnabled() {
                        return false;
                    }
                }));
            }
        });
        chromeClient.setOnConsoleListener(new OnConsoleListener() {
            @Override
            public boolean onConsoleMessage(String level, String message, String sourceId, int lineNumber) {
                // With no console listener, false is returned for every message.
                return mConsoleListener != null && mConsoleListener.onConsoleMessage(
                        level, message, sourceId, lineNumber);
            }
        });
        chromeClient.setOnTitleListener(new OnTitleListener() {
            @Override
            public void onTitleChanged(WebView webView, String title) {
                // Title, progress and new-window events are simply dropped while no listener is
                // set, since they return nothing.
                if (mTitleListener != null) {
                    mTitleListener.onTitleChanged(webView, title);
                }
            }
        });
        chromeClient.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                if (mProgressListener != null) {
                    mProgressListener.onProgressChanged(webView, progress);
                }
            }
        });
        chromeClient.setOnWindowListener(new OnWindowListener() {
            @Override
            public void onNewWindow(String url) {
                if (mWindowListener != null) {
                    mWindowListener.onNewWindow(url);
                }
            }
        });
        return chromeClient;
    }

    private QWebViewClient createWebClient() {
        QWebViewClient webViewClient = new QWebViewClient();
        webViewClient.setOnOverrideLinkListener(new OnOverrideLinkListener() {
            @Override
            public boolean shouldOverrideUrlLink(WebView view, String url) {
                // Unlike the other callbacks, a missing link listener gives true here, so with
                // none set every link is reported as overridden; with one set, its answer passes
                // through.
                return mOverrideLinkListener == null || mOverrideLinkListener.shouldOverrideUrlLink(view, url);
            }
        });
        webViewClient.setOnLoadListener(new OnLoadListener() {
            @Override
            public WebResourceResponse onIntercept(WebView view, String url, String method, Map<String, String> headers, boolean isForMainFrame) {
                // The load listener is asked first, and its resource counts only if it carries a
                // non-null input stream; that stream, with the resource's mime type and encoding,
                // becomes the response. Otherwise the offline listener is asked, and it also
                // receives isForMainFrame, which the load listener never sees. For example, a load
                // resource with a null stream falls through to the offline listener; if neither
                // gives a stream, null is returned.
                if (mLoadListener != null) {
                    BasicWebResource resource = mLoadListener.onIntercept(view, url, method, headers);
                    if (resource != null && resource.getInputStream() != null) {
                        return new WebResourceResponse(resource.getMimeType(), resource.getEncoding(), resource.getInputStream());
                    }
                }
                if (mOfflineListener != null) {
                    BasicWebResource resource = mOfflineListener.onIntercept(view, url, method, headers, isForMainFrame);
                    if (resource != null && resource.getInputStream() != null) {
                        return new WebResourceResponse(resource.getMimeType(), resource.getEncoding(), resource.getInputStream());
                    }
                }
                return null;
            }

            @Override
            public void onStart(WebView webView, String url) {
                // Start, load and error events fan out to both listeners, load listener first, so
                // an error listener sees each page's start and finish as well as its failures.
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
            public void onError(WebView webView, String url, String description) {
                if (mLoadListener != null) {
                    mLoadListener.onError(webView, url, description);
                }
                if (mErrorListener != null) {
                    mErrorListener.onError(webView, url, description);
                }
            }

            @Override
            public void onSslError(WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
                // Only the load listener hears SSL errors; with none set, the handler is neither
                // proceeded nor cancelled here. A listener decides by calling proceed or cancel on
                // the wrapper, which forwards to the platform handler.
                if (mLoadListener != null) {
                    mLoadListener.onSslError(webView, new BasicSslErrorHandler(new ISslErrorHandler() {
                        @Override
                        public void proceed() {
                            sslErrorHandler.proceed();
                        }

                        @Override
                        public void cancel() {
                            sslErrorHandler.cancel();
                        }
                    }), new BasicSslError(sslError));
                }
            }
        });
        return webViewClient;
    }
}
