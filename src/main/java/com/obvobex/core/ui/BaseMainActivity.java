/*
 * Main screen that waits for an app config, either already prepared in AppConfigModel or fetched
 * with getStartConfig, then builds the UI from it: theme and progress colors, the splash ad, and
 * either a single "home" fragment or a NavigationBar with one item per tab. A cached response is
 * stored and applied after 500 ms, while a network response is applied at once. mLock ensures that
 * only the first of the two builds the UI. A failure with no config in use shows an error panel
 * whose retry button hides it and runs checkNextAction again. Tab fragments are tagged by name and
 * key, reused, and hidden or shown in one frame.
 */
package com.obvobex.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvobex.core.QDooSettings;
import com.obvobex.core.R;
import com.obvobex.core.http.Http;
import com.obvobex.core.http.interfaces.OnHttpCallback;
import com.obvobex.core.http.throwables.HttpException;
import com.obvobex.core.manager.FragManager;
import com.obvobex.core.manager.SwitchManager;
import com.obvobex.core.manager.UserManager;
import com.obvobex.core.request.api.ApiList;
import com.obvobex.core.request.api.ApiResponse;
import com.obvobex.core.request.api.ApiServer;
import com.obvobex.core.request.model.AppConfigModel;
import com.obvobex.core.request.model.AppOfflineModel;
import com.obvobex.core.utils.ColorUtil;
import com.obvobex.core.utils.ToastUtil;
import com.obvobex.core.utils.VibrateUtil;
import com.obvobex.core.utils.VisibilityUtil;
import com.obvobex.core.view.NavigationBar;
import com.obvobex.core.web.offline.OfflineUpdate;

import java.util.List;

public class BaseMainActivity extends BaseSuperActivity {

    private LinearLayout mNavigationLayout;
    private NavigationBar mNavigationView;
    private View mNavigationCover;
    private Fragment mCurrentFragment;
    /**
     * Set by setPrepared and cleared nowhere in this class; doNextAction does nothing until it is
     * true.
     */
    private boolean mPrepared = false;
    /**
     * Wraps the error panel so it can be shown, and hidden with a 200 ms delay.
     */
    private VisibilityUtil mErrorVisibility = null;
    private TextView mErrorMsgView;
    // set once the config has been applied, so it is applied only once
    private boolean mLock = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.qdoo_base_activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationLayout = findViewById(R.id.qdoo_base_main_navigation_layout);
        mNavigationCover = findViewById(R.id.qdoo_base_main_navigation_cover);
        mNavigationView = findViewById(R.id.qdoo_base_main_navigation_view);
        mErrorMsgView = findViewById(R.id.qdoo_base_main_error_msg);
        mErrorVisibility = new VisibilityUtil(findViewById(R.id.qdoo_base_main_error));
        findViewById(R.id.qdoo_base_main_error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideError();
                checkNextAction();
            }
        });
    }

    protected boolean isPrepared() {
        return mPrepared;
    }

    protected void setPrepared() {
        mPrepared = true;
    }

    protected void checkNextAction() {
        // A config already marked prepared is used without any request.
        if (AppConfigModel.isPrepared()) {
            setPrepared();
            doNextAction();
        } else {
            Http.create(ApiServer.class).asInterface(ApiList.class).getStartConfig().async(this, new OnHttpCallback<ApiResponse<AppConfigModel>>() {
                @Override
                public void onCacheSuccess(ApiResponse<AppConfigModel> response) {
                    super.onCacheSuccess(response);
                    AppConfigModel config = response.getData();
                    // The cached config is stored with its flag set to false. The delay gives the
                    // network response time to be applied first: with cache at 0 ms and network at
                    // 200 ms, the network config builds the UI and this runnable finds mLock set.
                    // If the network answers at 800 ms, the cached config builds the UI at 500 ms
                    // and the later one is only stored.
                    config.setPrepared(false);
                    AppConfigModel.setConfig(config);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mLock) {
                                setPrepared();
                                doNextAction();
                                mLock = true;
                            }
                        }
                    }, 500);
                }

                @Override
                public void onResponseSuccess(ApiResponse<AppConfigModel> response) {
                    AppConfigModel config = response.getData();
                    // Stored even when mLock is already set, so later readers of
                    // AppConfigModel.getConfig() see the network config although the UI was built
                    // from the cache.
                    config.setPrepared(true);
                    AppConfigModel.setConfig(config);
                    if (!mLock) {
                        setPrepared();
                        doNextAction();
                        mLock = true;
                    }
                }

                @Override
                public void onFailure(HttpException e) {
                    // No error is shown once a config is already in use, for example one applied
                    // from the cache, or one from the cache still waiting to be applied.
                    if (!isPrepared() && getCacheData() == null) {
                        showError(e.getErrorType().name());
                    }
                }
            });
        }
    }

    protected void doNextAction() {
        // Guards against being called before setPrepared, for example by a subclass.
        if (!isPrepared()) {
            return;
        }
        AppConfigModel config = AppConfigModel.getConfig();
        // A prepared state with no stored config is reported as a network error.
        if (config == null) {
            showError(R.string.qdoo_base_main_error_network);
            return;
        }
        QDooSettings.setThemeColor(config.getThemeColor());
        QDooSettings.setProgressColor(config.getProgressColor());
        showSplashAd();
        // No tabs opens the built-in home link and one tab opens its link, both under tag "home"
        // and without the navigation bar.
        if (config.getTabOptions() == null || config.getTabOptions().size() == 0) {
            commitFragment(FragManager.createFragment("http://fragment/qdoo_home", "home"), "home");
            return;
        }
        if (config.getTabOptions().size() == 1) {
            commitFragment(FragManager.createFragment(config.getTabOptions().get(0).getLink(), "home"), "home");
            return;
        }
        // The bar is shown only for two or more tabs; removeAllViews keeps a repeated call from
        // adding the items twice.
        mNavigationLayout.setVisibility(View.VISIBLE);
        mNavigationCover.setVisibility(View.VISIBLE);
        mNavigationView.removeAllViews();
        mNavigationView.setOnItemSelectListener(new NavigationBar.OnItemSelectListener() {
            @Override
            public boolean onSelectItem(int index, NavigationBar.Item item, boolean last) {
                if (last) {
                    // Passes 5 to VibrateUtil.vibrate when last is true.
                    VibrateUtil.vibrate(BaseMainActivity.this, 5);
                }
                AppConfigModel.TabItem tab = (AppConfigModel.TabItem) item.getItem();
                // A tab that needs login is not selected until checkLogin passes. The current
                // fragment and tab stay shown.
                if (tab.isLogin() && !UserManager.checkLogin(BaseMainActivity.this)) {
                    // Returning false keeps the previous tab selected and its fragment shown.
                    return false;
                }
                // Tabs marked as cover hide the cover view; all others show it.
                if (tab.isCover()) {
                    mNavigationCover.setVisibility(View.GONE);
                } else {
                    mNavigationCover.setVisibility(View.VISIBLE);
                }
                // A missing or unparsable nav color falls back to white.
                setNavigationColor(ColorUtil.parserColor(tab.getNavColor(), Color.WHITE));
                switchFragment(tab);
                return true;
            }
        });
        List<AppConfigModel.TabItem> tabs = config.getTabOptions();
        for (int i = 0; i < tabs.size(); i++) {
            AppConfigModel.TabItem tab = tabs.get(i);
            // Each tab's colors, icons and names are bound through the adapter callback when
            // NavigationBar creates its item.
            mNavigationView.addItem(tab, new NavigationBar.OnItemAdapterListener<AppConfigModel.TabItem>() {
                @Override
                public void onBindView(NavigationBar.Item<AppConfigModel.TabItem> item, AppConfigModel.TabItem tab) {
                    item.setLight(tab.isLight());
                    item.setBgColor(tab.getBgColor());
                    item.setColor(tab.getColor());
                    item.setLightColor(tab.getLightColor());
                    item.setSelectColor(tab.getSelectColor());
                    item.setIcon(tab.getIcon());
                    item.setLightIcon(tab.getLightIcon());
                    item.setSelectIcon(tab.getSelectIcon());
                    item.setName(tab.getName());
                    item.setSelectName(tab.getSelectName());
                }
            });
        }
        // Starts on index 0 of the tab list built above.
        mNavigationView.select(0);
        // The offline package list is fetched only when this switch is on; the default is false.
        if (SwitchManager.getSwitchEnable("load_offline_package", false)) {
            checkOffline(this);
        }
    }

    /**
     * The message appears both in the error panel and as a toast; the int overload takes a string
     * resource id.
     */
    protected void showError(String error) {
        mErrorMsgView.setText(error);
        mErrorVisibility.showView();
        ToastUtil.showShort(this, error);
    }

    protected void showError(int error) {
        mErrorMsgView.setText(error);
        mErrorVisibility.showView();
        ToastUtil.showShort(this, error);
    }

    protected void hideError() {
        mErrorVisibility.hideView(200);
    }

    private void checkOffline(final Context context) {
        Http.create(ApiServer.class).asInterface(ApiList.class).getOfflineList().async(context, new OnHttpCallback<ApiResponse<List<AppOfflineModel>>>() {
            @Override
            public void onResponseSuccess(ApiResponse<List<AppOfflineModel>> response) {
                // The whole list returned by the server goes to OfflineUpdate in one batch;
                // failures are only printed.
                OfflineUpdate.batchUpdateOffline(context, response.getData(), null);
            }

            @Override
            public void onFailure(HttpException e) {
                e.printStackTrace();
            }
        });
    }

    private void switchFragment(AppConfigModel.TabItem tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // For example, name "Home" with key "1" gives "flg_Home_1"; tabs with the same name and
        // key share one fragment.
        String tag = "flg_" + tab.getName() + "_" + tab.getKey();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = FragManager.createFragment(tab.getLink(), tag);
        }
        if (fragment == null) {
            return;
        }
        commitFragment(fragment, tag);
    }

    private void commitFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment.setUserVisibleHint(true);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (mCurrentFragment != null && mCurrentFragment.isVisible()) {
            mCurrentFragment.setUserVisibleHint(false);
            transaction.hide(mCurrentFragment);
        }
        // The registered fragment is shown only when it is the same instance as the target; any
        // other instance is added under the tag.
        Fragment fg = fragmentManager.findFragmentByTag(tag);
        if (fg != null && fg.equals(fragment)) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.qdoo_base_main_frame, fragment, tag);
        }
        transaction.commitAllowingStateLoss();
        // Remembered so the next switch can hide it.
        mCurrentFragment = fragment;
    }

}
