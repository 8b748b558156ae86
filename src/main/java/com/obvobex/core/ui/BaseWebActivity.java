/*
 * Hosts a BasicWebView inside an activity and wires it to the app. onLoad finds the view and
 * initializes it with a config read from intent extras. It then installs listeners that turn page
 * dialogs, console output, titles, loads and new windows into toasts, dialogs, log lines, toolbar
 * updates and overridable hooks, and sets up the toolbar before calling the base onLoad. The
 * activity also serves as the BridgeContext, so bridge replies and named events are forwarded into
 * the web view, and resume, pause and shakes are reported to the page as events. onRefresh opens
 * the url extra, and the two force flags carry a caller's request into open and the web view's
 * onDestroy.
 */
package com.obvobex.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.obvobex.core.QDooLogger;
import com.obvobex.core.QDooSettings;
import com.obvobex.core.R;
import com.obvobex.core.support.AlertDialogCompat;
import com.obvobex.core.utils.ColorUtil;
import com.obvobex.core.utils.ShakeUtil;
import com.obvobex.core.utils.ToastUtil;
import com.obvobex.core.view.font.FontIcon;
import com.obvobex.core.web.basic.BasicJsPromptResult;
import com.obvobex.core.web.basic.BasicJsResult;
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

public class BaseWebActivity extends BaseSuperActivity implements BridgeContext, ShakeUtil.Listener {

    /**
     * Null until onLoad assigns it; callBack, callEvent, the lifecycle overrides and onKeyDown
     * dereference it, so they rely on it being set.
     */
    private BasicWebView mWebView = null;
    /**
     * mForceEnter is true only while forceEnter runs and is read by onRefresh when calling open;
     * mForceFinish is set by forceFinish, never cleared, and handed to the web view's onDestroy.
     */
    private boolean mForceEnter = false, mForceFinish = false;

    @Override
    protected void onLoad() {
        mWebView = findViewById(getContentWebViewId());
        // Each getter of this config computes its answer when the web view calls it, from intent
        // extras or this activity's theme, rather than from values captured now.
        mWebView.init(new BasicWebConfig() {

            @Override
            public BridgeContext getBridgeContext() {
                return BaseWebActivity.this;
            }

            @Override
            public int getProgressColor() {
                // QDooSettings supplies the color text, and 0xFFFFE63A is the fallback argument
                // given to ColorUtil.parserColor.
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
                return getIntentParam("stack_id");
            }

            @Override
            public int getThemeColor() {
                return BaseWebActivity.this.getThemeColor();
            }

            @Override
            public int getThemeTextColor() {
                return BaseWebActivity.this.getThemeTextColor();
            }

            @Override
            public String getBridgeName() {
                // The bridge name is a fixed string and does not come from the intent.
                return "__qdoo_bridge_client__";
            }

        });
        mWebView.setOnWebDialogListener(new OnWebDialogListener() {
            @Override
            public boolean onJsAlert(View webView, String url, final String message, final BasicJsResult result) {
                // An alert becomes a short toast and is confirmed at once, so the page's alert()
                // returns without waiting for the user.
                QDooLogger.debug("WebDialog.alert>>> " + message + " - source:" + url);
                ToastUtil.showShort(webView.getContext(), message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(View webView, String url, final String message, final BasicJsResult result) {
                QDooLogger.debug("WebDialog.confirm>>> " + message + " - source:" + url);
                // The dialog is not cancelable, so back presses and outside taps cannot close it
                // and the page's confirm() resolves only through OK, which confirms, or cancel,
                // which cancels; OK sits in the negative button slot and cancel in the neutral
                // one.
                AlertDialogCompat.newBuilder(BaseWebActivity.this).setCancelable(false).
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
            public boolean onJsPrompt(View webView, String url, String message, String defaultValue, BasicJsPromptResult result) {
                QDooLogger.debug("WebDialog.prompt>>> " + message + " - def:" + defaultValue + " - source:" + url);
                // A prompt is only logged, and returning false reports it as not handled by this
                // listener.
                return false;
            }

            @Override
            public boolean onJsBeforeUnload(View webView, String url, String message, BasicJsResult result) {
                QDooLogger.debug("WebDialog.beforeUnload>>> " + message + " - source:" + url);
                // A before-unload dialog is treated like a prompt: it is logged and reported as
                // not handled.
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
                // Console output goes to the debug log, and returning true marks each message as
                // consumed.
                QDooLogger.debug("WebConsole." + type + ">>> " + message + " - source:" + source + "(line:" + line + ")");
                return true;
            }
        });
        mWebView.setOnWebLoadListener(new OnWebLoadListener() {
            @Override
            public BasicWebResource onIntercept(View webView, String url, String type, Map<String, String> headers) {
                // Each resource request is offered to onResourceIntercept, which returns null
                // unless a subclass supplies a resource.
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
                // Any SSL error cancels that load, and the error details are not inspected.
                handler.cancel();
            }
        });
        mWebView.setOnWebWindowListener(new OnWebWindowListener() {
            @Override
            public void onNewWindow(String url) {
                // A new-window request goes to onNewPage, which does nothing unless overridden.
                onNewPage(url);
            }
        });
        // The show_bar extra only decides visibility; the left buttons and title below are
        // configured either way.
        if (getIntentBoolean("show_bar")) {
            getToolBar().show();
        } else {
            getToolBar().hide();
        }
        getToolBar().title().title(getIntentParam("title"));
        getToolBar().leftOne().icon(FontIcon.icon_back).click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first asks the web view to handle it, and the activity closes only when the
                // web view returns false.
                if (!getWebView().onBackPressed()) {
                    finish();
                }
            }
        }).show();
        getToolBar().leftTwo().icon(FontIcon.icon_close).click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close finishes the activity directly, ignoring any page history.
                finish();
            }
        }).show();
        // Title precedence is the title extra, then the web view's current title, then whatever
        // the toolbar already shows; for example, extra "Help" with page title "Docs" leaves
        // "Help".
        String title = getWebView().getTitle();
        if (!TextUtils.isEmpty(getIntentParam("title"))) {
            getToolBar().title().title(getIntentParam("title"));
        } else if (!TextUtils.isEmpty(title)) {
            getToolBar().title().title(title);
        }
        // The base onLoad runs last, so anything it triggers finds mWebView and the toolbar
        // already set up.
        super.onLoad();
    }

    /**
     * Empty hooks for subclasses, reached from the listeners installed in onLoad.
     */
    protected void onNewPage(String url) {
    }

    protected void onPageStart() {
    }

    protected void onPageError() {
    }

    protected void onPageFinish() {
    }

    /**
     * Returning null supplies no replacement resource for the request.
     */
    protected BasicWebResource onResourceIntercept(Context context, String url, String type, Map<String, String> headers){
        return null;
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

    protected void setPageTitle(String title) {
        // error pages and placeholder titles keep the current title
        if (getWebView().isError()) {
        } else if (TextUtils.equals(title, "weixin")) {
        } else if (TextUtils.equals(title, "错误信息")) {
        } else if (!TextUtils.isEmpty(getIntentParam("title"))) {
            // A non-empty title extra always overrides the page, so a page title is shown only
            // when no such extra was given.
            getToolBar().title().title(getIntentParam("title"));
        } else if (!TextUtils.isEmpty(title)) {
            getToolBar().title().title(title);
        }
    }

    /**
     * Reruns the whole onLoad setup with mForceEnter raised, and lowers it right after, so only an
     * onRefresh running synchronously within that onLoad passes true to open.
     */
    public void forceEnter() {
        mForceEnter = true;
        onLoad();
        mForceEnter = false;
    }

    public void forceFinish() {
        // The flag is set before finish so the later onDestroy hands true to the web view.
        mForceFinish = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The base class is destroyed first, then the web view is told whether the finish was
        // forced.
        getWebView().onDestroy(mForceFinish);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause mirror each other: the web view is resumed or paused, the page gets
        // on_resume_handler or on_pause_handler with an empty value, and the shake listener is
        // registered only between the two.
        getWebView().onResume();
        callEvent("on_resume_handler", "");
        ShakeUtil.register(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWebView().onPause();
        callEvent("on_pause_handler", "");
        ShakeUtil.unregister(this, this);
    }

    @Override
    public void onShake() {
        // Each detected shake is forwarded to the page as on_shake_handler with an empty value.
        callEvent("on_shake_handler", "");
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Reopens the url extra; when it is missing or empty nothing is opened.
        String url = this.getIntentParam("url");
        if (!TextUtils.isEmpty(url)) {
            getWebView().open(url, mForceEnter);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The web view sees the key first, and the activity's default handling runs only when it
        // returns false.
        return getWebView().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public Activity getActivity() {
        // The BridgeContext's activity is this instance itself.
        return this;
    }

}
