/*
 * Builds an activity that wraps its content view with layouts from an ad helper and a swipe-back
 * helper. onCreate creates both helpers and collects their layouts, then bindLayout moves the
 * content child into a new hierarchy ordered by each layout's index. Splash ads pause
 * DialogManager while shown. View lookups fall back to the helpers, and swipe-back calls go
 * through the helper's layout, so they need onCreate to have run.
 */
package com.obvobex.core.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvobex.core.R;
import com.obvobex.core.ad.IAdView;
import com.obvobex.core.manager.DialogManager;
import com.obvobex.core.support.acts.IActivityLayout;
import com.obvobex.core.support.ad.AdActivityBase;
import com.obvobex.core.support.ad.AdActivityHelper;
import com.obvobex.core.support.swipeback.SwipeBackActivityBase;
import com.obvobex.core.support.swipeback.SwipeBackActivityHelper;
import com.obvobex.core.support.swipeback.SwipeBackLayout;
import com.obvobex.core.view.SplashView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseSuperActivity extends BaseActivity implements AdActivityBase, SwipeBackActivityBase {

    /**
     * Both helpers stay null until onCreate; the ad methods check for that, while the swipe-back
     * methods assume it has run.
     */
    private AdActivityHelper mAdHelper;
    private SwipeBackActivityHelper mSwipeBackHelper;

    private void bindLayout(List<IActivityLayout> layouts) {
        Resources.Theme theme = getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(new int[]{
                android.R.attr.windowBackground
        });
        // The theme's window background is read so the new wrapper can draw it after onCreate
        // clears the window's own background; the value is 0 when the attribute has no resource.
        int backgroundId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        ViewGroup parent = getWindow().findViewById(android.R.id.content);
        ViewGroup child = (ViewGroup) parent.getChildAt(0);
        parent.removeView(child);
        // With no child in the content frame there is nothing to wrap, so no hierarchy is built.
        if (child == null) return;
        LinearLayout background = new LinearLayout(this);
        background.setBackgroundResource(backgroundId);
        background.setOrientation(LinearLayout.VERTICAL);
        // hidden placeholder for the status bar, above the content
        View statusBar = new View(this);
        statusBar.setId(R.id.qdoo_base_status_bar);
        statusBar.setBackgroundColor(0x00FFFFFF);
        statusBar.setVisibility(View.GONE);
        background.addView(statusBar, 0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(params);
        // The RelativeLayout holds the content and any overlays, so positive-index layouts sit on
        // top of the content.
        relativeLayout.addView(child);
        ViewGroup bindParent = relativeLayout;
        // The ascending sort decides stacking. Among overlays, higher indexes are added later and
        // drawn above. Among wrappers, each later one encloses the earlier ones, so with indexes
        // -2 and -1 the -1 layout ends up outermost. A layout with index 0 is placed nowhere.
        Collections.sort(layouts, new Comparator<IActivityLayout>() {
            @Override
            public int compare(IActivityLayout o1, IActivityLayout o2) {
                return o1.getLayoutIndex() - o2.getLayoutIndex();
            }
        });
        // positive indexes are stacked above the content
        for (int i = 0; i < layouts.size(); i++) {
            IActivityLayout layout = layouts.get(i);
            ViewGroup viewGroup = layout.getViewGroup();
            if (viewGroup != null && layout.getLayoutIndex() > 0) {
                viewGroup.setLayoutParams(params);
                layout.bindContentView(this, bindParent);
                bindParent.addView(viewGroup);
            }
        }
        // negative indexes wrap the content
        for (int i = 0; i < layouts.size(); i++) {
            IActivityLayout layout = layouts.get(i);
            ViewGroup viewGroup = layout.getViewGroup();
            if (viewGroup != null && layout.getLayoutIndex() < 0) {
                viewGroup.setLayoutParams(params);
                layout.bindContentView(this, bindParent);
                viewGroup.addView(bindParent);
                bindParent = viewGroup;
            }
        }
        // bindParent is now the outermost wrapper, or the RelativeLayout if no index is negative;
        // it goes below the hidden status-bar placeholder.
        background.addView(bindParent);
        parent.addView(background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdHelper = new AdActivityHelper(this);
        mAdHelper.onActivityCreate();
        mSwipeBackHelper = new SwipeBackActivityHelper(this);
        mSwipeBackHelper.onActivityCreate();
        List<IActivityLayout> layouts = new ArrayList<>();
        layouts.add(mSwipeBackHelper.getLayout());
        layouts.add(mAdHelper.getLayout());
        // The window and decor backgrounds are cleared because the wrapper built in bindLayout
        // draws the theme background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
        bindLayout(layouts);
        // This must follow bindLayout, since getSwipeBackLayout goes through mSwipeBackHelper.
        // Edge tracking is set for the left, right and bottom edges whatever the flag says.
        setSwipeBackEnable(getIntentBoolean("swipe_back"));
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT
                | SwipeBackLayout.EDGE_RIGHT | SwipeBackLayout.EDGE_BOTTOM);
    }

    @Override
    public IAdView getAdView() {
        return mAdHelper != null ? mAdHelper.getAdView() : null;
    }

    @Override
    public void showSplashAd() {
        if (mAdHelper != null) {
            // Dialogs stay paused until onSplashHidden resumes them.
            DialogManager.pause();
            SplashView splashView = mAdHelper.getSplashView();
            if (splashView != null) {
                onSplashShow();
                splashView.showAd(this, new SplashView.OnHiddenListener() {
                    @Override
                    public void onHidden() {
                        // The hidden callback is posted to the UI thread, so onSplashHidden and
                        // its DialogManager.resume run there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSplashHidden();
                            }
                        });
                    }
                });
            } else {
                // Without a splash view nothing shows, so the splash counts as hidden at once.
                onSplashHidden();
            }
        }
    }

    /**
     * Empty hook for subclasses, called just before the splash ad is shown.
     */
    @Override
    public void onSplashShow() {

    }

    /**
     * Subclasses that override this must call super, or DialogManager stays paused after
     * showSplashAd.
     */
    @Override
    public void onSplashHidden() {
        DialogManager.resume();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        View view = super.findViewById(id);
        if (view == null) {
            if (mAdHelper != null)
                view = mAdHelper.findViewById(id);
        }
        if (view == null) {
            if (mSwipeBackHelper != null)
                view = mSwipeBackHelper.findViewById(id);
        }
        return (T) view;
    }

    /**
     * Throws NullPointerException if called before onCreate creates the helper.
     */
    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
