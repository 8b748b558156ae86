/*
 * Hosts a BasicWebView inside a fragment, set up in onInitView much like the activity version. The
 * config comes from intent extras, and listeners turn page dialogs, console output, loads and new
 * windows into toasts, dialogs, log lines and hooks, plus a loading view configured from extras.
 * The fragment is the BridgeContext, so bridge replies and named events go back into the page
 * through the web view. Showing and hiding the fragment resume or pause the web view and notify
 * the page, with null checks because mWebView is set only in onInitView. setTaskOptions, setReady,
 * restart and exit post their work to the UI thread, while enableResource and disableResource just
 * flip the flag that makes onResourceIntercept report each requested url to the page.
 */
package com.obvobex.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.obvobex.core.QDoo;
import com.obvobex.core.QDooLogger;
import com.obvobex.core.QDooSettings;
import com.obvobex.core.R;
import com.obvobex.core.inters.IWebBase;
import com.obvobex.core.inters.IWebReady;
import com.obvobex.core.inters.IWebTask;
import com.obvobex.core.support.AlertDialogCompat;
import com.obvobex.core.utils.ColorUtil;
import com.obvobex.core.utils.ToastUtil;
import com.obvobex.core.web.basic.BasicJsPromptResult;
import com.obvobex.core.web.basic.BasicJsResult;
import com.obvobex.core.web.basic.BasicLoadingView;
import com.obvobex.core.web.basic.BasicSslError;
import com.obvobex.core.web.basic.BasicSslErrorHandler;
import com.obvobex.core.web.basic.BasicWebConfig;
import com.obvobex.core.web.basic.BasicWebResource;
import com.obvobex.core.web.basic.BasicWebView;
import com.obvobex.core.web.basic.OnWebConsoleListener;
import com.obvobex.core.web.basic.OnWebDialogListener;
import com.obvobex.core.web.basic.OnWebLoadListener;
import com.obvobex.core.web.basic.OnWebOverrideLinkListener;
import com.obvobex.core.web.basic.OnWebTitleListener;
import com.obvobex.core.web.basic.OnWebWindowListener;
import com.obvobex.core.web.bridge.BridgeContext;

import java.util.Map;

import org.json.JSONObject;

public class WebFragment extends BaseFragment implements BridgeContext, IWebBase, IWebReady, IWebTask {

    /**
     * Null until onInitView assigns it; onDestroy, onFragmentShow, onFragmentHide and onRefresh
     * check for that.
     */
    private BasicWebView mWebView = null;
    /**
     * mForceEnter is true only while forceEnter runs; mForceFinish is set by forceFinish, never
     * cleared, and handed to the web view's onDestroy.
     */
    private boolean mForceEnter = false, mForceFinish = false;

    /**
     * Off by default; while true, every intercepted resource url is sent to the page as an
     * on_resource_handler event.
     */
    private boolean mEnableResource = false;

    @Override
    protected void onInitView(View contentView) {
        mWebView = contentView.findViewById(getContentWebViewId());
        // Each getter of this config computes its answer when the web view calls it, from intent
        // extras or this fragment's theme.
        mWebView.init(new BasicWebConfig() {

            @Override
            public BridgeContext getBridgeContext() {
                return WebFragment.this;
            }

            @Override
            public int getProgressColor() {
                return ColorUtil.parserColor(QDooSettings.getProgressColor(), 0xFFFFE63A);
            }

            @Override
            public boolean useX5() {
                return getIntentBoolean("x5");
            }

            @Override
            public boolean useCache() {
                return getIntentBoolean("use_cache");
            }

            @Override
            public boolean useStack() {
                return getIntentBoolean("use_stack");
            }

            @Override
            public boolean useRefresh() {
                return getIntentBoolean("use_refresh");
            }

            @Override
            public String getStackId() {
                // Unlike the activity, the stack id comes from this fragment's getStackId rather
                // than from a stack_id extra.
                return WebFragment.this.getStackId();
            }

            @Override
            public int getThemeColor() {
                return WebFragment.this.getThemeColor();
            }

            @Override
            public int getThemeTextColor() {
                return WebFragment.this.getThemeTextColor();
            }

            @Override
            public String getBridgeName() {
                return "__qdoo_bridge_client__";
            }

        });
        mWebView.setOnWebDialogListener(new OnWebDialogListener() {
            @Override
            public boolean onJsAlert(View webView, String url, final String message, final BasicJsResult result) {
                QDooLogger.debug("WebDialog.alert>>> " + message + " - source:" + url);
                // An alert becomes a short toast and is confirmed at once, so the page's alert()
                // returns without waiting.
                ToastUtil.showShort(webView.getContext(), message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(View webView, String url, final String message, final BasicJsResult result) {
                QDooLogger.debug("WebDialog.confirm>>> " + message + " - source:" + url);
                // The hosting activity is the dialog context, and the dialog is not cancelable, so
                // the page's confirm() resolves only through OK, which confirms, or cancel, which
                // cancels.
                AlertDialogCompat.newBuilder(getActivity()).setCancelable(false).
                        setMessage(message).
                        setNegativeButton(R.string.qdoo_base_alert_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                result.confirm();
                            }
                        }).
                        setNeutralButton(R.string.qdoo_base_alert_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                result.cancel();
                            }
                        }).show();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(View webView, String url, String message, BasicJsResult result) {
                QDooLogger.debug("WebDialog.beforeUnload>>> " + message + " - source:" + url);
                // Before-unload dialogs and prompts are only logged and reported as not handled by
                // this listener.
                return false;
            }

            @Override
            public boolean onJsPrompt(View webView, String url, String message, String defaultValue, BasicJsPromptResult result) {
                QDooLogger.debug("WebDialog.prompt>>> " + message + " - def:" + defaultValue + " - source:" + url);
                return false;
            }

        });
        mWebView.setOnWebOverrideLinkListener(new OnWebOverrideLinkListener() {
            @Override
            public boolean shouldOverrideUrlLink(View webView, String url) {
                // Returning false for every link means no URL is taken over here.
                return false;
            }
        });
        mWebView.setOnWebTitleListener(new OnWebTitleListener() {
            @Override
            public void onTitleChanged(View webView, String title) {
                setPageTitle(title);
            }
        });
        mWebView.setOnWebConsoleListener(new OnWebConsoleListener() {
            @Override
            public boolean onConsoleMessage(String type, String message, String source, int line) {
                QDooLogger.debug("WebConsole." + type + ">>> " + message + " - source:" + source + "(line:" + line + ")");
                // Console output goes to the debug log, and true marks each message as consumed.
                return true;
            }
        });
        mWebView.setOnWebLoadListener(new OnWebLoadListener() {
            @Override
            public BasicWebResource onIntercept(View webView, String url, String type, Map<String, String> headers) {
                // Each resource request passes through onResourceIntercept, which may report it to
                // the page but never replaces it.
                return onResourceIntercept(webView.getContext(), url, type, headers);
            }
            @Override
            public void onStart(View webView, String url) {
                onPageStart();
            }
            @Override
            public void onLoad(View webView, String url) {
                onPageFinish();
            }
            @Override
            public void onError(View webView, String description, String failingUrl) {
                onPageError();
            }
            @Override
            public void onSslError(View webView, BasicSslErrorHandler handler, BasicSslError error) {
                // Any SSL error cancels that load without inspecting the error.
                handler.cancel();
            }
        });
        mWebView.setOnWebWindowListener(new OnWebWindowListener() {
            @Override
            public void onNewWindow(String url) {
                onNewPage(url);
            }
        });
        // The loading view takes its timeout and duration from int extras, gets a fixed color, and
        // is shown at start only when show_loading is set; setReady hides it later.
        BasicLoadingView loadingView = mWebView.getLoadingView();
        loadingView.setLoadingTimeout(getIntentInt("loading_timeout"));
        loadingView.setLoadingDuration(getIntentInt("loading_duration"));
        loadingView.setLoadingColor(0xFF477BE4);
        if (getIntentBoolean("show_loading")) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }
    }

    protected void onNewPage(String url) {
        // By default a new-window request is opened as a link through QDoo.openLink from the
        // hosting activity.
        QDoo.openLink(getActivity(), url, null);
    }

    @Override
    public BasicWebView getWebView() {
        return mWebView;
    }

    @Override
    public void callBack(String bridgeName, int callId, String key, String value) {
        // Routes a bridge reply for callId back into the page through the web view.
        getWebView().callBack(bridgeName, callId, key, value);
    }

    @Override
    public void callEvent(String evtName, String evtValue) {
        getWebView().callEvent(evtName, evtValue);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.qdoo_base_activity_web;
    }

    protected int getContentWebViewId() {
        return R.id.qdoo_base_web_view;
    }

    /**
     * Left empty, so page title changes have no visible effect unless a subclass overrides this.
     */
    protected void setPageTitle(String title) {
    }

    /**
     * Reruns onEnter with mForceEnter raised and lowers it right after, so only an onRefresh
     * reached synchronously inside onEnter passes true to open.
     */
    public void forceEnter() {
        mForceEnter = true;
        onEnter();
        mForceEnter = false;
    }

    public void forceFinish() {
        mForceFinish = true;
        // A detached fragment has no activity, so the flag is set but nothing finishes; otherwise
        // the host activity finishes and the later onDestroy passes true to the web view.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check covers a fragment whose view was never initialized.
        if (mWebView != null) {
            mWebView.onDestroy(mForceFinish);
        }
    }

    @Override
    protected void onFragmentShow() {
        // Show and hide stand in for resume and pause, so a fragment kept alive while hidden still
        // pauses its page; there is no shake handling in the fragment.
        super.onFragmentShow();
        if (mWebView != null) {
            mWebView.onResume();
            callEvent("on_resume_handler", "");
        }
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        if (mWebView != null) {
            mWebView.onPause();
            callEvent("on_pause_handler", "");
        }
    }

    @Override
    protected void onRefresh() {
        // Does nothing before onInitView; otherwise it opens the url extra when that is non-empty.
        if (mWebView == null) {
            return;
        }
        String url = getIntentParam("url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.open(url, mForceEnter);
        }
    }

    @Override
    public void setTaskOptions(final String name, final String icon) {
        // Posted to the UI thread because the loading view is an Android view; it is started, then
        // labelled with the given name and icon.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getWebView() != null) {
                    getWebView().getLoadingView().start();
                    getWebView().getLoadingView().setLoadingName(name);
                    getWebView().getLoadingView().setLoadingIcon(icon);
                }
            }
        });
    }

    @Override
    public void setReady() {
        // Hides the loading view on the UI thread, ending the loading state begun by show_loading
        // or setTaskOptions.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getWebView() != null) {
                    getWebView().getLoadingView().hideLoading();
                }
            }
        });
    }

    protected void onPageStart() {
    }

    protected void onPageError() {
    }

    protected void onPageFinish() {
    }

    protected BasicWebResource onResourceIntercept(Context context, String url, String type, Map<String, String> headers){
        // When enabled, the url is wrapped as JSON, so "img.png" is sent as {"url":"img.png"}; a
        // null url gives {} because put with a null value removes the key.
        if (mEnableResource) {
            JSONObject object = new JSONObject();
            // put declares the checked JSONException, which is swallowed here, leaving the object
            // as it was.
            try {
                object.put("url", url);
            } catch (Exception ignored) {
            }
            callEvent("on_resource_handler", object.toString());
        }
        // No replacement resource is ever supplied; reporting is a side effect only.
        return null;
    }

    @Override
    public void disableResource() {
        // A plain field write with no UI-thread posting; the new value takes effect on the next
        // intercepted request.
        mEnableResource = false;
    }

    @Override
    public void enableResource() {
        mEnableResource = true;
    }

    @Override
    public void restart() {
        // Restart reruns setup through forceEnter on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                forceEnter();
            }
        });
    }

    @Override
    public void exit() {
        // Exit runs forceFinish on the UI thread, finishing the host activity if there is one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                forceFinish();
            }
        });
    }
}
