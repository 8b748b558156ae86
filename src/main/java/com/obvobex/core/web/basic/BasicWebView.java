/*
 * A RelativeLayout that hosts one IWebView engine together with optional pull-to-refresh, loading,
 * error and progress overlays. init must run first: it picks the X5 engine or the plain one, wires
 * the download, offline, progress, file and error listeners, and adds children in order, so each
 * later view draws above the ones before it. Every other public method delegates to mWebView and
 * does nothing while it is null, that is before init or after onDestroy. mError is the shared
 * state: the error callback sets it and a page start clears it, and it gates the retry button, the
 * delayed hide of the error view and full destruction in onDestroy.
 */
package com.obvobex.core.web.basic;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvobex.core.QDooLogger;
import com.obvobex.core.R;
import com.obvobex.core.utils.ColorUtil;
import com.obvobex.core.utils.DensityUtil;
import com.obvobex.core.utils.DownloadUtil;
import com.obvobex.core.utils.PhotoUtil;
import com.obvobex.core.utils.ToastUtil;
import com.obvobex.core.web.bridge.BridgeManager;
import com.obvobex.core.web.offline.OfflineIntercept;
import com.obvobex.core.web.pool.X5QWebPool;
import com.obvobex.core.web.web.QWeb;
import com.obvobex.core.web.x5.X5QWeb;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicWebView extends RelativeLayout {

    /**
     * True from an engine error until the next page start; read by the retry button, the delayed
     * hide of the error view and onDestroy.
     */
    private boolean mError = false;
    private BasicWebConfig mConfig = null;
    /**
     * Created only when the config enables refresh, in which case it becomes the parent of the
     * engine's view.
     */
    private SwipeRefreshLayout mPullView = null;
    private BasicLoadingView mLoadingView = null;
    private BasicErrorView mErrorView = null;
    private BasicProgressView mProgressView = null;

    /**
     * Engine behind every delegating method; null before init and after onDestroy.
     */
    private IWebView mWebView = null;

    public BasicWebView(Context context) {
        super(context);
    }

    public BasicWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set-up entry point; a null config is ignored. Calling again tears down the previous web
     * view for good, and rebuilds every child view.
     */
    public void init(BasicWebConfig config) {
        if (config == null) {
            return;
        }

        // On a repeat init the old engine is destroyed with true so it is not kept, and all
        // children are removed so the new view stack is not added on top of the old one.
        if (mWebView != null) {
            mWebView.onDestroy(true);
            mWebView = null;
            this.removeAllViews();
        }

        mConfig = config;

        // 下拉刷新模块
        if (config.useRefresh()) {
            mPullView = new SwipeRefreshLayout(getContext());
            mPullView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reload();
                }
            });
            this.addView(mPullView);
        }

        // Web模块
        if (config.useX5() && X5QWebPool.getInstance().isSupportX5() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 使用X5引擎
            mWebView = new X5QWeb(getContext(), config.getStackId());
        } else {
            mWebView = new QWeb(getContext(), config.getStackId());
        }
        mWebView.setUseCache(config.useCache());
        mWebView.setUseStack(config.useStack());
        mWebView.setBridgeManager(new BridgeManager(config.getBridgeName(), config.getBridgeContext()));

        // Downloads go to DownloadUtil together with this view's cookie for the same url, and its
        // boolean result is handed back to the engine.
        mWebView.setOnWebDownloadListener(new OnWebDownloadListener() {
            @Override
            public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                return DownloadUtil.download(getContext(), url, userAgent, contentDisposition, mimetype, getCookie(url));
            }
        });

        // Every request, main frame or not, is offered to OfflineIntercept, whose returned
        // resource goes back to the engine.
        mWebView.setOnWebOfflineListener(new OnWebOfflineListener() {
            @Override
            public BasicWebResource onIntercept(View webView, String url, String method, Map<String, String> headers, boolean mainFrame) {
                return OfflineIntercept.intercept(webView.getContext(), url, method, headers, mainFrame);
            }
        });

        mWebView.setOnWebProgressListener(new OnWebProgressListener() {
            @Override
            public void onProgressChanged(View webView, int newProgress) {
                if (mProgressView == null) {
                    return;
                }

                // Only values from 20 to 99 are shown as progress; for example 45 calls
                // setProgress(45, true), while 10 or 100 both call setProgress(0, false) and reset
                // the bar.
                if (newProgress < 100 && newProgress >= 20) {
                    mProgressView.setProgress(newProgress, true);
                } else {
                    mProgressView.setProgress(0.0F, false);
                }
            }
        });

        mWebView.setOnWebFileListener(new OnWebFileListener() {
            @Override
            public boolean onShowFileChooser(View webView, final BasicValueCallback<Uri[]> filePathCallback, BasicFileChooserParams fileChooserParams) {
                Context context = getContext();
                // The photo picker needs an Activity; with any other context false is returned and
                // the callback is left unused.
                if (context instanceof Activity) {
                    PhotoUtil.with((Activity) context)
                            .setCrop(true)
                            .setResize(true)
                            .setQuality(50)
                            .setListener(new PhotoUtil.Listener() {
                                @Override
                                public void onResult(Uri uri) {
                                    filePathCallback.onReceiveValue(new Uri[]{uri});
                                }

                                @Override
                                public void onFail() {
                                    // A failed pick still answers the callback, with an empty
                                    // array rather than null.
                                    filePathCallback.onReceiveValue(new Uri[0]);
                                }
                            })
                            .dialog();
                    return true;
                }

                return false;
            }
        });

        mWebView.setOnWebErrorListener(new OnWebErrorListener() {
            @Override
            public void onLoad(View webView, String url) {
                if (mPullView != null) {
                    // The refresh spinner stops half a second after a load finishes.
                    mPullView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullView.setRefreshing(false);
                        }
                    }, 500);
                }

                if (mErrorView != null) {
                    // The hide waits 200 ms and checks mError only then, so an error that arrives
                    // in the meantime keeps the error view on screen.
                    mErrorView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mError) {
                                mErrorView.hideError();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onStart(View webView, String url) {
                // Each new page start clears the flag, so retry and the delayed hide act only on
                // the latest load.
                mError = false;
            }

            @Override
            public void onError(View webView, String url, String errorMsg) {
                mError = true;
                ToastUtil.showShort(getContext(), R.string.qdoo_base_network_error_tips);

                if (mErrorView != null) {
                    mErrorView.setErrorMsg(errorMsg);
                    mErrorView.showError();
                }
            }
        });

        // With refresh on, the engine view must be a child of the SwipeRefreshLayout for the pull
        // gesture to reach it; otherwise it goes straight into this layout.
        if (config.useRefresh()) {
            mPullView.addView(mWebView.getView());
        } else {
            this.addView(mWebView.getView());
        }

        // Loading
        mLoadingView = new BasicLoadingView(getContext());
        // Added after the engine view, so it draws above it; the error and progress views added
        // next stack above it in turn.
        this.addView(mLoadingView);

        // Error
        mErrorView = new BasicErrorView(getContext());
        // Starts hidden; onError shows it and a finished load without an error hides it.
        mErrorView.setVisibility(GONE);
        mErrorView.setOnRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 已经出现错误时，才进行重试操作
                if (mError) {
                    // Retry reloads only while an error is flagged, so a tap at any other time
                    // does nothing.
                    reload();
                }
            }
        });
        this.addView(mErrorView);

        // Progress
        mProgressView = new BasicProgressView(getContext());
        mProgressView.setRound(true);
        // An alpha of zero makes the track fully transparent, so only the progress color is
        // visible.
        mProgressView.setBgColor(0x00FFFFFF);
        mProgressView.setProgressColor(config.getProgressColor());
        // Full width and 2 dp tall, with no placement rule, so RelativeLayout keeps it at the top
        // edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , DensityUtil.dp2px(2));
        mProgressView.setLayoutParams(params);
        this.addView(mProgressView);
    }

    public String getUrl() {
        if (mWebView != null) {
            return mWebView.getUrl();
        }
        return null;
    }

    public String getTitle() {
        if (mWebView != null) {
            return mWebView.getTitle();
        }
        return null;
    }

    public String getCookie(String url) {
        if (mWebView != null) {
            return mWebView.getCookie(url);
        }
        return null;
    }

    public boolean canGoBack() {
        if (mWebView != null) {
            return mWebView.canGoBack();
        }
        return false;
    }

    public void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    public void open(String url, boolean force) {

        // Spinner colors are applied on each open rather than in init: a light theme color fills
        // the spinner background with the arrow in the theme text color, and a dark theme color
        // swaps the two.
        if (mPullView != null && mConfig != null) {
            if (ColorUtil.isLightMode(mConfig.getThemeColor())) {
                // 浅色模式 配色方法
                mPullView.setProgressBackgroundColorSchemeColor(mConfig.getThemeColor());
                mPullView.setColorSchemeColors(mConfig.getThemeTextColor());
            } else {
                // 深色模式 配色方法
                mPullView.setColorSchemeColors(mConfig.getThemeColor());
                mPullView.setProgressBackgroundColorSchemeColor(mConfig.getThemeTextColor());
            }
        }

        if (mWebView != null) {
            mWebView.open(url, force);
        }
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Sends {"method": event, "payload": payload} to the page through callHandler. A put that
     * fails only leaves that key out, and because payload is stored as a string, JSON text in it
     * arrives escaped instead of as a nested object.
     */
    public void callEvent(String event, String payload) {
        QDooLogger.debug("BasicWebView.callEvent >>> " + event);
        if (mWebView != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("method", event);
            } catch (JSONException ignored) {
            }
            try {
                obj.put("payload", payload);
            } catch (JSONException ignored) {
            }

            mWebView.callHandler(obj.toString());
        }
    }

    /**
     * Same message shape as callEvent, plus code and request_id, which carries seqId; for example
     * code 0 and seqId "7" give {"method": callback, "payload": payload, "code": 0, "request_id":
     * "7"}.
     */
    public void callBack(String callback, int code, String payload, String seqId) {
        QDooLogger.debug("BasicWebView.callBack >>> " + callback + " " + seqId);
        if (mWebView != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("method", callback);
            } catch (JSONException ignored) {
            }
            try {
                obj.put("payload", payload);
            } catch (JSONException ignored) {
            }
            try {
                obj.put("code", code);
            } catch (JSONException ignored) {
            }
            try {
                obj.put("request_id", seqId);
            } catch (JSONException ignored) {
            }

            mWebView.callHandler(obj.toString());
        }
    }

    /**
     * Listener setters reach only the current engine: a listener set before init is dropped, and
     * each init builds a new engine without it, so callers must set listeners again after every
     * init.
     */
    public void setOnWebConsoleListener(OnWebConsoleListener listener) {
        if (mWebView != null) {
            mWebView.setOnWebConsoleListener(listener);
        }
    }

    public void setOnWebOverrideLinkListener(OnWebOverrideLinkListener listener) {
        if (mWebView != null) {
            mWebView.setOnWebOverrideLinkListener(listener);
        }
    }

    public void setOnWebDialogListener(OnWebDialogListener listener) {
        if (mWebView != null) {
            mWebView.setOnWebDialogListener(listener);
        }
    }

    public void setOnWebTitleListener(OnWebTitleListener listener) {
        if (mWebView != null) {
            mWebView.setOnWebTitleListener(listener);
        }
    }

    public void setOnWebLoadListener(OnWebLoadListener listener) {
        if (mWebView != null) {
            mWebView.setOnWebLoadListener(listener);
        }
    }

    public void setOnWebWindowListener(OnWebWindowListener listener) {
        if (mWebView != null) {
            mWebView.setOnWebWindowListener(listener);
        }
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * The view is also destroyed, not pooled, when the last load ended in an error. Afterwards
     * every delegating method is a no-op until init runs again.
     */
    public void onDestroy(boolean destroy) {
        // Children are detached first, so the engine's view is out of this layout before the
        // engine is destroyed.
        this.removeAllViews();

        if (mWebView != null) {
            // For example onDestroy(false) after a failed load still passes true.
            mWebView.onDestroy(destroy || mError);
        }

        mWebView = null;
    }

    /**
     * Returns true only when the engine had history and went back, so the caller can handle the
     * back press itself otherwise.
     */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a key-down of BACK can be consumed; every other key or action returns false without
        // reaching super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return onBackPressed();
            }
        }
        return false;
    }

    public boolean isError() {
        return mError;
    }

    /**
     * Null until the first init.
     */
    public BasicLoadingView getLoadingView() {
        return mLoadingView;
    }

}
