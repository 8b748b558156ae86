/*
 * Fragment base that reads its settings from the arguments Bundle, passes theme and window
 * requests to the host activity, and drives a fixed entry sequence. onCreateView wraps the content
 * in a vertical LinearLayout. onViewCreated registers a network listener, marks the fragment
 * initialized, then calls onInitView and onEnter. onEnter reapplies the theme flags from the
 * arguments and calls onRefresh. setArguments runs onEnter again while the view exists, provided
 * the "stack_id" argument has not changed. Show and hide transitions reapply the theme and call
 * their hooks, and onDestroyView unregisters the listener and clears the initialized flag.
 */
package com.obvobex.core.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvobex.core.ad.IAdView;
import com.obvobex.core.inters.ITheme;
import com.obvobex.core.utils.ColorUtil;
import com.obvobex.core.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseFragment extends Fragment implements ITheme, NetworkUtil.OnNetworkChangeListener {

    /**
     * True only between onViewCreated and onDestroyView; setArguments reruns onEnter only while it
     * is true.
     */
    private AtomicBoolean mInitialized = new AtomicBoolean(false);
    /**
     * The "stack_id" argument captured by setArguments; once it is non-null, arguments with a
     * different stack id no longer update it.
     */
    private String mStackId = null;
    /**
     * Created with the fragment and bound to the looper of the constructing thread; postDelayed
     * and removeCallbacks share it, so a Runnable is cancelled by passing the same instance.
     */
    private Handler mHandler = new Handler();

    public BaseFragment() {

    }

    protected String getStackId() {
        return mStackId;
    }

    /**
     * The value must be a string: "1", or "true" in any letter case, gives true. A missing key,
     * any other text, a value that is not a String (getString reads it as null) or an exception
     * all give false.
     */
    protected boolean getIntentBoolean(String key) {
        try {
            Bundle arguments = getArguments();
            if (arguments != null && arguments.containsKey(key)) {
                String bool = arguments.getString(key);
                return bool != null && ("1".equals(bool) || "true".equals(bool.toLowerCase()));
            }
        } catch (Exception e) {
            // default.
        }
        return false;
    }

    protected String getIntentParam(String key) {
        try {
            Bundle arguments = getArguments();
            if (arguments != null && arguments.containsKey(key)) {
                return arguments.getString(key);
            }
        } catch (Exception e) {
            // default.
        }
        return null;
    }

    /**
     * A String value is parsed, for example "42" gives 42, while "abc" throws
     * NumberFormatException and falls through to 0. Other values go through getInt, which also
     * gives 0 when the value is not an int.
     */
    protected int getIntentInt(String key) {
        try {
            Bundle arguments = getArguments();
            if (arguments != null && arguments.containsKey(key)) {
                Object value = arguments.get(key);
                // Values from a link's query arrive as strings.
                return value instanceof String ? Integer.parseInt((String) value) : arguments.getInt(key, 0);
            }
        } catch (Exception e) {
            // default.
        }
        return 0;
    }

    protected ArrayList<String> getIntentArray(String key) {
        try {
            Bundle arguments = getArguments();
            if (arguments != null && arguments.containsKey(key)) {
                return arguments.getStringArrayList(key);
            }
        } catch (Exception e) {
            // default.
        }
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, the theme flags are reapplied before onFragmentShow so the host
        // activity matches this fragment again.
        if (!hidden) {
            refreshTheme();
            onFragmentShow();
        } else {
            onFragmentHide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives every fragment a non-null Bundle. This goes through the override below, which
        // leaves mStackId null because an empty Bundle has no "stack_id".
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // The new Bundle is stored either way, but mStackId and onEnter change only when no stack
        // id is held yet or the new one matches. For example, with "a" held and new arguments
        // carrying "b", mStackId stays "a" and onEnter is not called.
        if (mStackId == null || TextUtils.equals(mStackId, getIntentParam("stack_id"))) {
            mStackId = getIntentParam("stack_id");
            // 重新参数赋值
            if (mInitialized.get()) {
                onEnter();
            }
        }
    }

    @Override
    public void setOrientation(String orientation) {
        // Each theme setter forwards only to an ITheme activity; it does nothing when detached
        // (getActivity() is null) or when the host does not implement ITheme.
        Activity activity = getActivity();
        if (activity instanceof ITheme) {
            ((ITheme) activity).setOrientation(orientation);
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        Activity activity = getActivity();
        if (activity instanceof ITheme) {
            ((ITheme) activity).setFullScreen(fullScreen);
        }
    }

    @Override
    public void setKeepScreen(boolean screen) {
        Activity activity = getActivity();
        if (activity instanceof ITheme) {
            ((ITheme) activity).setKeepScreen(screen);
        }
    }

    @Override
    public void setImmersiveScreen(boolean screen) {
        Activity activity = getActivity();
        if (activity instanceof ITheme) {
            ((ITheme) activity).setImmersiveScreen(screen);
        }
    }

    @Override
    public void setNavigationColor(int color) {
        Activity activity = getActivity();
        if (activity instanceof ITheme) {
            ((ITheme) activity).setNavigationColor(color);
        }
    }

    @Override
    public void setThemeColor(int color) {
        Activity activity = getActivity();
        if (activity instanceof ITheme) {
            ((ITheme) activity).setThemeColor(color);
        }
    }

    @Override
    public int getThemeColor() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getThemeColor();
        }
        // Fallback used when the host is not a BaseActivity, including when the fragment is
        // detached.
        return 0xFF333333;
    }

    public IAdView getAdView() {
        Activity activity = getActivity();
        if (activity instanceof BaseSuperActivity) {
            return ((BaseSuperActivity) activity).getAdView();
        }
        // Null unless the host is a BaseSuperActivity.
        return null;
    }

    @Override
    public int getThemeTextColor() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getThemeTextColor();
        }
        return -1;
    }

    public void setActivityTitle(String title) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setActivityTitle(title);
        }
    }

    /**
     * Final, so subclasses supply content through generateContainerView or getContentLayoutId. The
     * generated view wins. If it is null and the layout id is 0, the wrapper is returned empty.
     * Inflating with attachToRoot false only uses container for layout params; the view is then
     * added to the wrapper.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // create container
        LinearLayout ll = new LinearLayout(inflater.getContext());
        ll.setPadding(0, 0, 0, 0);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        // add content
        View contentView = generateContainerView(inflater, container, savedInstanceState);
        int layoutId = getContentLayoutId();
        if (contentView == null && layoutId != 0) {
            contentView = inflater.inflate(layoutId, container, false);
        }
        if (contentView != null) {
            ll.addView(contentView);
        }
        ll.setVisibility(View.VISIBLE);
        return ll;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onInitView runs before onEnter, so onRefresh always finds the views set up. The flag is
        // set first, so setArguments calls made from these hooks already rerun onEnter.
        NetworkUtil.registerListener(getContext(), this);
        mInitialized.set(true);
        onInitView(view);
        onEnter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration from onViewCreated, so a recreated view registers only once.
        NetworkUtil.unregisterListener(this);
        mInitialized.set(false);
    }

    @Override
    public void onNetworkChange() {

    }

    protected View generateContainerView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    protected int getContentLayoutId() {
        return 0;
    }

    protected abstract void onInitView(View view);

    /**
     * Missing flags read as false, so opening a fragment without "full_screen" turns full screen
     * off on the host. The colors are passed to ColorUtil.parserColor with -1 as its fallback.
     */
    private void refreshTheme() {
        setFullScreen(getIntentBoolean("full_screen"));
        setKeepScreen(getIntentBoolean("keep_screen"));
        setImmersiveScreen(getIntentBoolean("immersive_screen"));
        setThemeColor(ColorUtil.parserColor(getIntentParam("theme_color"), -1));
        setNavigationColor(ColorUtil.parserColor(getIntentParam("nav_color"), -1));
    }

    protected void onEnter() {
        this.refreshTheme();
        this.onRefresh();
    }

    protected void onRefresh() {

    }

    protected void onFragmentShow() {

    }

    protected void onFragmentHide() {

    }

    /**
     * The action is dropped when the fragment is not attached.
     */
    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    public void removeCallbacks(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * A DialogFragment that has never been shown usually has a null tag, so the key becomes
     * "dialog_null".
     */
    public void dialog(DialogFragment dialog) {
        if (dialog != null) {
            // Any DialogFragment found under "dialog_" plus the new dialog's tag is dismissed
            // first. The new one is shown under that same key.
            Fragment fg = getChildFragmentManager().findFragmentByTag("dialog_" + dialog.getTag());
            if (fg instanceof DialogFragment) {
                ((DialogFragment) fg).dismiss();
            }
            dialog.show(getChildFragmentManager(), "dialog_" + dialog.getTag());
        }
    }

    /**
     * Returns null before onCreateView or after onDestroyView, when getView() is null.
     */
    public <T extends View> T findViewById(int id) {
        View view = getView();
        if (view != null) {
            return view.findViewById(id);
        }
        return null;
    }

}
