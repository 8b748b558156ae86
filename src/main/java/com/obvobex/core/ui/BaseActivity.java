/*
 * Base activity that sets up its window from string intent extras, binds its layout and
 * presenters, and reapplies a theme made of status bar, fullscreen flags and toolbar colors
 * whenever a display setting changes. The setters for theme color, navigation color, fullscreen
 * and immersive mode store the value and post callRefreshTheme through the activity's Handler, by
 * default 100 ms later. onCreate must run first, because the touch and lifecycle callbacks use the
 * soft keyboard helper and the presenter manager it creates. Each startActivity-style override
 * passes its intents to IntentManager.handleTaskIntent before launching.
 */
package com.obvobex.core.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obvobex.core.QDooSettings;
import com.obvobex.core.R;
import com.obvobex.core.inters.ITheme;
import com.obvobex.core.manager.IntentManager;
import com.obvobex.core.mvp.LayoutManager;
import com.obvobex.core.mvp.PresenterManager;
import com.obvobex.core.mvp.ViewManager;
import com.obvobex.core.mvp.model.Presenter;
import com.obvobex.core.support.SoftKeyBoardCompat;
import com.obvobex.core.support.StatusBarCompat;
import com.obvobex.core.support.StepCounterCompat;
import com.obvobex.core.support.fixbug.FixAndroidBug5497Workaround;
import com.obvobex.core.utils.ColorUtil;
import com.obvobex.core.utils.NetworkUtil;
import com.obvobex.core.utils.PermissionUtil;
import com.obvobex.core.utils.PhotoUtil;
import com.obvobex.core.view.tool.ToolBar;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements NetworkUtil.OnNetworkChangeListener, ITheme {

    private PresenterManager mPresenterManager = null;
    private LayoutManager.Layout mLayout = null;
    private ToolBar mToolBar = null;
    /**
     * Identifies the request that loaded the current content; onNewIntent reloads only when the
     * incoming stack_id differs from it.
     */
    private String mStackId = null;
    /**
     * Dark grey default; onCreate replaces it with the layout's or the settings' theme color
     * before any posted refresh runs.
     */
    private int mThemeColor = 0xff333333;
    private int mNavigationColor = Color.WHITE;
    private boolean mFullscreen = false;
    private boolean mImmersiveScreen = false; // 沉浸式主题
    private boolean mKeepScreen = false;
    private boolean mHideNavigationBar = false;
    private SoftKeyBoardCompat mSoftKeyBoard = null;
    /**
     * Created while the activity is constructed, which Android does on the main thread, so work
     * posted here runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Only a String extra is read: "1", or "true" in any letter case, gives true, so "TRUE" gives
     * true and "yes" gives false; a missing key or any exception gives false.
     */
    public boolean getIntentBoolean(String key) {
        boolean state = false;
        try {
            if (getIntent().hasExtra(key)) {
                String val = getIntent().getStringExtra(key);
                if (val != null) {
                    state = "1".equals(val) || "true".equals(val.toLowerCase());
                }
            }
        } catch (Exception e) {
        }
        return state;
    }

    public String getIntentParam(String key) {
        try {
            if (getIntent().hasExtra(key)) {
                return getIntent().getStringExtra(key);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A String value such as "12" is parsed to 12; a non-numeric string throws
     * NumberFormatException, which is caught and gives 0, as a missing key does.
     */
    public int getIntentInt(String key) {
        try {
            if (getIntent().hasExtra(key)) {
                Object value = getIntent().getExtras().get(key);
                // Values from a link's query arrive as strings.
                return value instanceof String ? Integer.parseInt((String) value) : getIntent().getIntExtra(key, 0);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Null when the key is absent or reading it throws.
     */
    protected ArrayList<String> getIntentArray(String key) {
        try {
            if (getIntent().hasExtra(key)) {
                return getIntent().getStringArrayListExtra(key);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that getIntentParam and the reload read the new extras instead
        // of the launching intent.
        setIntent(intent);
        String stackId = getIntentParam("stack_id");
        // TextUtils.equals treats two nulls as equal. With "a" stored, an incoming "a" skips the
        // reload and "b" triggers it; a null stored id always reloads.
        if (mStackId == null || !TextUtils.equals(mStackId, stackId)) {
            mStackId = stackId;
            onLoad();
        }
    }

    protected boolean isFullScreen() {
        return mFullscreen;
    }

    protected boolean isImmersiveScreen() { return mImmersiveScreen; }

    public boolean isHideNavigationBar() { return mHideNavigationBar; }

    protected boolean isLandscapeOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isKeepScreen() {
        return mKeepScreen;
    }

    private void initAnimationStyle() {
        int animation = getContentAnimation();
        // 0 means no override, which keeps the theme's window animations.
        if (animation != 0) {
            getWindow().setWindowAnimations(animation);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // orientation 竖屏:portrait, 横屏:landscape, 传感器:sensor
        if ("landscape".equals(getIntentParam("orientation"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equals(getIntentParam("orientation"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("sensor".equals(getIntentParam("orientation"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        initAnimationStyle();

        // Paired with unregisterListener in onDestroy.
        NetworkUtil.registerListener(this, this);

        // System UI visibility changes, such as bars reappearing, post a delayed refresh that
        // reapplies the fullscreen flags and hides the navigation bar again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                refreshTheme(getWindow());
            }
        });

        // mSoftKeyBoard and mPresenterManager are used without null checks in the touch and lifecycle
        // callbacks, so they must be created here.
        mSoftKeyBoard = new SoftKeyBoardCompat(this);
        mStackId = getIntentParam("stack_id");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        FixAndroidBug5497Workaround.assistActivity(this);
        // Each of these setters posts a refresh with a 100 ms delay. They run before the theme
        // color is known, but the posts fire only after onCreate returns on this same thread.
        setKeepScreen(getIntentBoolean("keep_screen"));
        setFullScreen(getIntentBoolean("full_screen"));
        setImmersiveScreen(getIntentBoolean("immersive_screen"));
        // The layout must be bound here, because the theme color and the fallback layout id below
        // are read from it.
        mLayout = LayoutManager.bindLayout(this);

        // A transparent value from the layout means it set no color, so the settings color is
        // used, with the resource color passed as the fallback.
        if (mLayout.getThemeColor() != Color.TRANSPARENT) {
            mThemeColor = mLayout.getThemeColor();
        } else {
            mThemeColor = ColorUtil.parserColor(QDooSettings.getThemeColor(), getResources().getColor(R.color.qdoo_base_theme_color));
        }
        // When the parsed value equals the current color, setThemeColor returns early and posts no
        // refresh.
        setThemeColor(ColorUtil.parserColor(getIntentParam("theme_color"), mThemeColor)); // 主题背景
        setNavigationColor(ColorUtil.parserColor(getIntentParam("nav_color"), mNavigationColor)); // 控制条

        mPresenterManager = PresenterManager.create(this);

        // A subclass's getContentLayoutId wins over the bound layout's id; if both are 0, no
        // content view is set and ViewManager.bindView is never reached.
        int contentLayoutId = getContentLayoutId();
        if (contentLayoutId == 0) {
            contentLayoutId = mLayout.getLayoutId();
        }
        if (contentLayoutId != 0) {
            setContentView(contentLayoutId);
        }
        // A zero delay makes the first theme pass run on the next loop turn instead of after the
        // setters' 100 ms.
        refreshTheme(getWindow(), 0, false);
        onLoad();
    }

    @Override
    public void setOrientation(final String orientation) {
        // Runs on the UI thread; values other than the three known strings are ignored and leave
        // the orientation unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("landscape".equals(orientation)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if ("portrait".equals(orientation)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if ("sensor".equals(orientation)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });
    }

    /**
     * Empty hook that subclasses override to react when NetworkUtil reports a connectivity change.
     */
    @Override
    public void onNetworkChange() {
    }

    @Override
    public void setFullScreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        refreshTheme(getWindow());
    }

    @Override
    public void setImmersiveScreen(boolean immersiveScreen) {
        mImmersiveScreen = immersiveScreen;
        refreshTheme(getWindow());
    }

    @Override
    public void setKeepScreen(boolean keepScreen) {
        mKeepScreen = keepScreen;
        // Window flags may only change on the UI thread; bridge calls arrive on another one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isKeepScreen()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    public void setHideNavigationBar(boolean hideNavigationBar) {
        // The value is only stored and takes effect at the next theme pass, through
        // hideSystemNavigationBar.
        mHideNavigationBar = hideNavigationBar;
    }

    @Override
    public void setNavigationColor(int navigationColor) {
        // An unchanged value returns early, so repeated calls post no extra refresh.
        if (mNavigationColor == navigationColor) {
            return;
        }
        mNavigationColor = navigationColor;
        refreshTheme(getWindow());
    }

    public int getNavigationColor() {
        return mNavigationColor;
    }

    @Override
    public void setThemeColor(int themeColor) {
        if (mThemeColor == themeColor) {
            return;
        }
        mThemeColor = themeColor;
        refreshTheme(getWindow());
    }

    @Override
    public int getThemeColor() {
        return mThemeColor;
    }

    @Override
    public int getThemeTextColor() {
        // Text is #333333 on a light theme color and white on a dark one.
        return ColorUtil.isLightMode(mThemeColor) ? Color.parseColor("#333333") : Color.WHITE;
    }

    public void refreshTheme(final Window window) {
        // Uses a 100 ms delay; onCreate calls the three-argument form with 0 instead.
        refreshTheme(window, 100, false);
    }

    private void callRefreshTheme(final Window window, final boolean statusBarIsDark) {
        // A toolbar already created by getToolBar is restyled so its colors follow theme changes;
        // no toolbar is created here.
        if (mToolBar != null) {
            mToolBar.style()
                    .setBgColor(getThemeColor())
                    .setTextColor(getThemeTextColor())
                    .commit();
        }
        WindowManager.LayoutParams params = window.getAttributes();

        // Outside fullscreen, FLAG_FULLSCREEN is cleared through the attributes and
        // LAYOUT_NO_LIMITS through clearFlags; the status bar then takes the theme color, or
        // becomes transparent in immersive mode.
        if (!isFullScreen()) {
            params.flags = params.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN); //非全屏
            window.setAttributes(params);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); //非全屏
            if (isImmersiveScreen()) {
                StatusBarCompat.transparentStatusBar(window, getNavigationColor());
            } else {
                StatusBarCompat.colorStatusBar(window, getThemeColor(), getNavigationColor());
            }
        } else {
            //全屏
            StatusBarCompat.transparentStatusBar(window, getNavigationColor());
            // Fullscreen sets the same two flags that the branch above clears, so toggling
            // mFullscreen switches them both ways.
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN; //全屏
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); //全屏
        }
        // Runs after both branches, so landscape orientation or the hide flag hides the navigation
        // bar even outside fullscreen.
        hideSystemNavigationBar(window);
    }

    public ToolBar getToolBar() {
        // Created on first request and styled with the colors current at that moment.
        if (mToolBar == null) {
            mToolBar = new ToolBar(this);
            mToolBar.style()
                    .setBgColor(getThemeColor())
                    .setTextColor(getThemeTextColor())
                    .commit();
        }
        return mToolBar;
    }

    public <T extends Presenter> T getPresenter(Class<T> clazz) {
        // Null until onCreate has created the manager.
        if (mPresenterManager == null) {
            return null;
        }
        return mPresenterManager.get(clazz);
    }

    public LayoutManager.Layout getLayout() {
        return mLayout;
    }

    protected int getContentLayoutId() {
        return 0;
    }

    protected int getContentAnimation() {
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The keyboard helper gets each touch first, and the event then continues through normal
        // dispatch.
        mSoftKeyBoard.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    protected void hideSoftKeyBoard() {
        // Hides the keyboard 300 ms after the call, through the activity's Handler.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mSoftKeyBoard.hideSoftKeyBoard();
            }
        }, 300);
    }

    public void hideSystemNavigationBar(final Window window) {
        if (window == null) return;

        // Any one of fullscreen, landscape orientation or the hide flag hides the bar; when none
        // applies, the bar is left alone and not shown again here.
        if (isFullScreen() || isLandscapeOrientation() || isHideNavigationBar()) {
            StatusBarCompat.hideSystemNavigationBar(window);
        }
    }

    public void refreshTheme(final Window window, int delayMillis, final boolean statusBarIsDark) {
        // Every theme pass goes through the Handler, so the window work happens on the UI thread
        // after delayMillis whatever thread the caller is on.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                callRefreshTheme(window, statusBarIsDark);
            }
        }, delayMillis);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus change, gained or lost, posts a refresh.
        refreshTheme(getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause, so the step counter is active only
        // between these two callbacks.
        StepCounterCompat.get().register(this);
        hideSoftKeyBoard();
        mPresenterManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StepCounterCompat.get().unregister();
        mPresenterManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what onCreate set up: the network listener, the soft keyboard helper and the
        // presenters.
        NetworkUtil.unregisterListener(this);
        mSoftKeyBoard.onDestroy();
        mPresenterManager.release();
    }

    /**
     * Called from onCreate and from onNewIntent when the stack id changes; subclasses override
     * onRefresh to reload their content.
     */
    protected void onLoad() {
        refreshTheme(getWindow());
        onRefresh();
    }

    protected void onRefresh() {
    }

    public void removeCallbacks(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Theme refreshes and the keyboard hide are scheduled here, and removeCallbacks cancels work
     * posted through the same Handler.
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Binding runs after super, so the decor view already holds the new content when
        // ViewManager.bindView receives it.
        super.setContentView(layoutResID);
        callBindView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        callBindView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        callBindView();
    }

    private void callBindView() {
        ViewManager.bindView(this, getWindow().getDecorView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach PhotoUtil.handleResult after the framework's own dispatch.
        PhotoUtil.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void startActivities(Intent[] intents, @Nullable Bundle options) {
        // Each intent in the batch goes through handleTaskIntent before any of them is started.
        for (Intent intent : intents) {
            IntentManager.handleTaskIntent(this, intent);
        }
        super.startActivities(intents, options);
    }

    @Override
    public void startActivities(Intent[] intents) {
        for (Intent intent : intents) {
            IntentManager.handleTaskIntent(this, intent);
        }
        super.startActivities(intents);
    }

    @Override
    public void startActivity(Intent intent) {
        IntentManager.handleTaskIntent(this, intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        IntentManager.handleTaskIntent(this, intent);
        super.startActivity(intent, options);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        IntentManager.handleTaskIntent(this, intent);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode) {
        IntentManager.handleTaskIntent(this, intent);
        return super.startActivityIfNeeded(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        IntentManager.handleTaskIntent(this, intent);
        super.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        IntentManager.handleTaskIntent(this, intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromChild(@NonNull Activity child, Intent intent, int requestCode) {
        IntentManager.handleTaskIntent(this, intent);
        super.startActivityFromChild(child, intent, requestCode);
    }

    @Override
    public void startActivityFromChild(@NonNull Activity child, Intent intent, int requestCode, @Nullable Bundle options) {
        IntentManager.handleTaskIntent(this, intent);
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(@NonNull Fragment fragment, Intent intent, int requestCode) {
        IntentManager.handleTaskIntent(this, intent);
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(@NonNull Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        IntentManager.handleTaskIntent(this, intent);
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(android.support.v4.app.Fragment fragment, Intent intent, int requestCode) {
        IntentManager.handleTaskIntent(this, intent);
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(android.support.v4.app.Fragment fragment, Intent intent, int requestCode,
                                          @Nullable Bundle options) {
        IntentManager.handleTaskIntent(this, intent);
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    public void setActivityTitle(String s) {

    }

}
