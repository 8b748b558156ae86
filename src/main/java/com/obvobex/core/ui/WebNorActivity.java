/*
 * Ties the page's bridge calls to the activity: it registers with IntentManager in onCreate and
 * unregisters in onDestroy, reads the double-back and loading options from its intent in onLoad,
 * and then serves the page's calls. The flag setters only write volatile booleans. Calls that
 * touch views, the menu list or the dialog wrapper are posted with runOnUiThread, so mMenus and
 * mMenuWrapper are only changed on the UI thread. A back press goes through a fixed order: the
 * page when back is disabled, then the web view, then the double-back check, then
 * IntentManager.backTask, and only then the default finish.
 */
package com.obvobex.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.obvobex.core.inters.IWebBack;
import com.obvobex.core.inters.IWebBase;
import com.obvobex.core.inters.IWebMenu;
import com.obvobex.core.inters.IWebReady;
import com.obvobex.core.inters.IWebTask;
import com.obvobex.core.inters.IWidgetWrapper;
import com.obvobex.core.manager.DialogManager;
import com.obvobex.core.manager.IntentManager;
import com.obvobex.core.utils.ToastUtil;
import com.obvobex.core.web.basic.BasicLoadingView;
import com.obvobex.core.web.basic.BasicWebResource;
import com.obvobex.core.widget.MenuWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The default page activity. Besides the web host it answers the page's back, menu, loading and
 * resource calls, and keeps IntentManager's task bookkeeping for the task activities.
 */
public class WebNorActivity extends BaseWebActivity implements IWebBack, IWebMenu, IWebBase, IWebReady, IWebTask {

    /**
     * A second back within this time exits while double back is on.
     */
    private static final long DOUBLE_BACK_INTERVAL = 2000;

    /**
     * Bridge calls arrive off the UI thread, hence volatile.
     */
    private volatile boolean mBackEnable = true;
    private volatile boolean mDoubleBack = false;
    private volatile boolean mMenuEnable = true;
    private volatile boolean mEnableResource = false;
    /**
     * Uptime of the back press that showed the exit toast. Zero means no such press is pending.
     */
    private long mLastBackTime = 0;
    private final List<MenuWidget.Menu> mMenus = new ArrayList<>();
    /**
     * Non-null only while a menu dialog is showing, which makes it the "menu is open" flag.
     */
    private IWidgetWrapper mMenuWrapper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentManager.createTask(this);
    }

    @Override
    protected void onLoad() {
        mDoubleBack = getIntentBoolean("double_back");
        super.onLoad();
        BasicLoadingView loadingView = getWebView().getLoadingView();
        // Timeout and duration are passed through from the intent as ints, unchecked.
        loadingView.setLoadingTimeout(getIntentInt("loading_timeout"));
        loadingView.setLoadingDuration(getIntentInt("loading_duration"));
        loadingView.setLoadingColor(0xFF477BE4);
        if (getIntentBoolean("show_loading")) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IntentManager.destroyTask(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With back disabled the page decides, so not even the web history is stepped back.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mBackEnable) {
            // The event carries an empty payload; the press is consumed either way.
            callEvent("on_back_handler", "");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!mBackEnable) {
            callEvent("on_back_handler", "");
            return;
        }
        // A true return means the web view used the press itself, so the activity stays.
        if (getWebView() != null && getWebView().onBackPressed()) {
            return;
        }
        // Example: a press at 10000 ms stores 10000 and shows the toast. A second press at 11500
        // is 1500 ms later, within 2000, so it falls through and exits. Had it come at 12500, it
        // would have stored the new time and shown the toast again.
        if (mDoubleBack) {
            long now = SystemClock.uptimeMillis();
            if (mLastBackTime == 0 || now - mLastBackTime > DOUBLE_BACK_INTERVAL) {
                mLastBackTime = now;
                ToastUtil.showShort(this, "再按一次退出");
                return;
            }
        }
        // Cleared so that coming back to this activity needs two presses again.
        mLastBackTime = 0;
        // A task activity goes to the background with its task instead of finishing.
        if (!IntentManager.backTask(this, false)) {
            super.onBackPressed();
        }
    }

    @Override
    public void enableBack() {
        mBackEnable = true;
    }

    @Override
    public void disableBack() {
        mBackEnable = false;
    }

    @Override
    public void enableDoubleBack() {
        mDoubleBack = true;
    }

    @Override
    public void disableDoubleBack() {
        mDoubleBack = false;
    }

    @Override
    public void configMenu(final List<MenuWidget.Menu> menuList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null list clears the menu. The entries are copied into mMenus, so later
                // changes to the caller's list are not seen.
                mMenus.clear();
                if (menuList != null) {
                    mMenus.addAll(menuList);
                }
            }
        });
    }

    /**
     * Opens the menu dialog when the menu is enabled, holds entries and is not already open. A tap
     * on an entry sends on_menu_handler with the entry to the page.
     */
    @Override
    public void showMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread at run time, so a disableMenu or finish that lands
                // between the post and the run still stops the dialog.
                if (!mMenuEnable || mMenus.isEmpty() || mMenuWrapper != null || isFinishing()) {
                    return;
                }
                MenuWidget widget = new MenuWidget() {
                    @Override
                    public void onInitView(View view, IWidgetWrapper widgetWrapper) {
                        // The wrapper is taken when the widget builds its view. It is cleared on
                        // detach, so a dialog closed by any route lets showMenu open a new one.
                        mMenuWrapper = widgetWrapper;
                        super.onInitView(view, widgetWrapper);
                        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                mMenuWrapper = null;
                            }
                        });
                    }
                };
                widget.setItems(mMenus);
                widget.setOnItemClickListener(new MenuWidget.OnItemClickListener() {
                    @Override
                    public void onMenuClick(View view, MenuWidget.Menu menu) {
                        // The page gets the entry's toString() as the event payload.
                        callEvent("on_menu_handler", menu.toString());
                    }
                });
                DialogManager.showDialog(WebNorActivity.this, widget);
            }
        });
    }

    @Override
    public void hideMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMenuWrapper != null) {
                    // Cleared right away instead of waiting for the detach callback, so a showMenu
                    // queued after this one is not blocked.
                    mMenuWrapper.callDismiss();
                    mMenuWrapper = null;
                }
            }
        });
    }

    @Override
    public void enableMenu() {
        mMenuEnable = true;
    }

    /**
     * Closes an open menu as well.
     */
    @Override
    public void disableMenu() {
        mMenuEnable = false;
        // hideMenu is posted, so the dialog closes on the UI thread after the flag is already
        // false.
        hideMenu();
    }

    @Override
    public void setTaskOptions(final String name, final String icon) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getWebView() != null) {
                    // Starts the loading view before naming it, so the name and icon go onto a
                    // view that is already running.
                    getWebView().getLoadingView().start();
                    getWebView().getLoadingView().setLoadingName(name);
                    getWebView().getLoadingView().setLoadingIcon(icon);
                }
            }
        });
    }

    @Override
    public void setReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getWebView() != null) {
                    // Hides the loading view that onLoad showed when show_loading was set.
                    getWebView().getLoadingView().hideLoading();
                }
            }
        });
    }

    @Override
    protected BasicWebResource onResourceIntercept(Context context, String url, String type, Map<String, String> headers) {
        // Only informs the page. Every branch returns null. For example, url "a.js" sends
        // {"url":"a.js"}; with a null url, org.json drops the key and "{}" is sent.
        if (mEnableResource) {
            JSONObject object = new JSONObject();
            try {
                object.put("url", url);
            } catch (Exception ignored) {
            }
            callEvent("on_resource_handler", object.toString());
        }
        return null;
    }

    @Override
    public void enableResource() {
        mEnableResource = true;
    }

    @Override
    public void disableResource() {
        mEnableResource = false;
    }

    @Override
    public void restart() {
        // Bridge calls may arrive off the UI thread, so restart and exit post their work to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                forceEnter();
            }
        });
    }

    @Override
    public void exit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                forceFinish();
            }
        });
    }
}
