/*
 * Shows a grid of app categories beside a paged grid of the apps in the selected category, both
 * filled from ApiList requests. fetchCategoryData and fetchAppsData store models and flags in
 * their callbacks, then call refreshPage, which rebuilds both adapters from those fields through
 * one debounced runnable. The category id comes from the route's "id" parameter; when it is empty,
 * no app request goes out until the category list arrives and refreshCategory picks its first
 * group. Apps are paged with mAppsNextPage and PAGE_SIZE. Later pages are appended to the model
 * when mAppsFetchNext is set by load-more, a tail retry or a network change.
 */
package com.obvobex.core.frags;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.obvobex.core.R;
import com.obvobex.core.adapter.RecyclerLoadMore;
import com.obvobex.core.adapter.RecyclerViewAdapter;
import com.obvobex.core.adapter.interfaces.IAdapter;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.frags.items.CommonEmpty;
import com.obvobex.core.frags.items.CommonError;
import com.obvobex.core.frags.items.MoreApp;
import com.obvobex.core.frags.items.MoreCategory;
import com.obvobex.core.frags.items.MoreLoading;
import com.obvobex.core.frags.items.MoreNoMore;
import com.obvobex.core.http.Http;
import com.obvobex.core.http.HttpCallable;
import com.obvobex.core.http.interfaces.OnHttpCallback;
import com.obvobex.core.http.throwables.HttpException;
import com.obvobex.core.request.api.ApiList;
import com.obvobex.core.request.api.ApiResponse;
import com.obvobex.core.request.api.ApiServer;
import com.obvobex.core.request.model.ItemAppListModel;
import com.obvobex.core.request.model.ItemAppModel;
import com.obvobex.core.request.model.ItemCategoryGroupModel;
import com.obvobex.core.ui.BaseFragment;
import com.obvobex.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment {

    public static final String ROUTER = "qdoo://fragment/qdoo_category";

    /*
     * 带分类ID的页面路由
     * */
    public static String getRouter(String param) {
        // The value goes under the "id" key, the same key onInitView reads with getIntentParam.
        return ROUTER + "?id=" + param;
    }

    /*
     * 页面加载后显示的页面内容
     * */
    @Override
    protected int getContentLayoutId() {
        return R.layout.qdoo_base_fragment_category;
    }

    /*
     * 参数定义
     * */
    private boolean mRefreshFirst = true;
    /**
     * While true, refreshCategory leaves the loading cell in place; the first cached, network or
     * failed category result turns it false.
     */
    private boolean mCategoryFetchFirst = true;
    private boolean mCategoryFetchError = false;
    private boolean mCategoryFetchIng = false;
    /**
     * While true, refreshApps keeps the loading cell; it is set back to true on every category
     * switch, so the old app grid is not redrawn before the new category answers.
     */
    private boolean mAppsFetchFirst = true;
    private boolean mAppsFetchIng = false;
    private boolean mAppsFetchError = false;
    /**
     * Makes the next app response append to mAppsModel instead of replacing it; while set, taps on
     * category cells are ignored.
     */
    private boolean mAppsFetchNext = false;
    /**
     * True when the last page came back full; load-more does nothing while it is false.
     */
    private boolean mAppsHasNext = false;

    private static final int PAGE_SIZE = 30;
    /**
     * One-based page to request next; it grows by one after each successful response and is reset
     * to 1 when the category changes.
     */
    private int mAppsNextPage = 1;

    private String mCategoryId = "";

    private HttpCallable mAppsFetchCallable = null;
    private RecyclerViewAdapter  mAppsAdapter = null;
    private ItemAppListModel mAppsModel = null;
    private RecyclerViewAdapter  mCategoryAdapter = null;
    private List<ItemCategoryGroupModel> mCategoryModel = null;

    /*
     * 页面创建后界面初始化
     * */
    @Override
    protected void onInitView(View view) {

        /* 设置页面标题 */
        setActivityTitle(getString(R.string.qdoo_base_title_category));
        /* 设置沉侵式状态栏 */
        setImmersiveScreen(true);
        /* 获取应用分类ID */
        mCategoryId = getIntentParam("id");
        mAppsNextPage = 1;

        /* 应用列表初始化 */
        mAppsAdapter = new RecyclerViewAdapter(60, DensityUtil.dp2px(8.0F));
        final RecyclerView appRecycler = view.findViewById(R.id.qdoo_base_app_category_apps_recycler);
        appRecycler.setLayoutManager(mAppsAdapter.getGridLayoutManager(getContext()));
        appRecycler.setAdapter(mAppsAdapter);
        final RecyclerLoadMore appLoadMore = new RecyclerLoadMore(appRecycler, new RecyclerLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RecyclerView recyclerView, int currentLast, int count) {
                // Only pages while the last response was full; the flag makes fetchAppsData append
                // rather than replace.
                if (mAppsHasNext) {
                    mAppsFetchNext = true;
                    fetchAppsData(false);
                }
            }
        });
        appLoadMore.setLastCount(10);
        appLoadMore.setLastDelay(200);

        /* 分类列表初始化 */
        final RecyclerView categoryRecycler = view.findViewById(R.id.qdoo_base_app_category_recycler);
        mCategoryAdapter = new RecyclerViewAdapter(60, DensityUtil.dp2px(8.0F));
        categoryRecycler.setLayoutManager(mCategoryAdapter.getGridLayoutManager(getContext()));
        categoryRecycler.setAdapter(mCategoryAdapter);
        //-------------获取数据----------------
        /* 获取分类数据 */
        fetchCategoryData();
        /* 获取应用数据 */
        fetchAppsData(false);
    }

    /*
     * 网络状态改变
     * */
    @Override
    public void onNetworkChange() {
        // Both lists are fetched again. A call for a list already loading is dropped by its guard.
        // A page after the first is appended, as a load-more would.
        super.onNetworkChange();

        /* 获取分类数据 */
        fetchCategoryData();
        /* 获取应用数据 */
        mAppsFetchNext = mAppsNextPage > 1;
        fetchAppsData(false);
    }

    /*
     * 获取应用列表数据
     * */
    public void fetchAppsData(final boolean refresh) {
        // With no category yet nothing is requested and mAppsFetchFirst stays true, so the grid is
        // left alone until refreshCategory chooses a default id and calls this again.
        if (TextUtils.isEmpty(mCategoryId)) {
            return;
        }
        // A plain call is dropped while a request is running, but refresh=true goes through, and
        // the running request is aborted below.
        if (mAppsFetchIng && !refresh) {
            return;
        }
        mAppsFetchError = false;
        mAppsFetchIng = true;
        // On the first page the grid shows only a loading cell and the old model is dropped, so
        // the response replaces the list even if mAppsFetchNext is still set.
        if (mAppsNextPage == 1) {
            List<ItemView> items = new ArrayList<>();
            items.add(new MoreLoading());
            mAppsAdapter.replaceItems(items);
            mAppsAdapter.notifyChanged();
            mAppsModel = null;
        }

        // Any earlier request is aborted before its reference is overwritten, so this field only
        // ever holds the latest app request.
        if (null != mAppsFetchCallable) {
            mAppsFetchCallable.abort(getContext());
        }
        mAppsFetchCallable = Http.create(ApiServer.class).asInterface(ApiList.class).getCategoryApps(mCategoryId, mAppsNextPage, PAGE_SIZE);
        mAppsFetchCallable.async(getContext(), new OnHttpCallback<ApiResponse<ItemAppListModel>>() {

            @Override
            public void onResponseSuccess(ApiResponse<ItemAppListModel> response) {

                // Appends only for a load-more or retry that already has data; otherwise the
                // response becomes the whole model.
                if (mAppsFetchNext && mAppsModel != null) {
                    mAppsModel.getList().addAll(response.getData().getList());
                } else {
                    mAppsModel = response.getData();
                }
                // Example: with a getSize() of 30, a page of 30 items gives true and allows
                // another page; 12 items gives false, and the grid ends with the no-more cell.
                mAppsHasNext = response.getData().getList().size() == response.getData().getSize();
                // Grows on replace and append alike, so after the first page of a category the
                // next request asks for page 2.
                mAppsNextPage++;
                mAppsFetchIng = false;
                mAppsFetchFirst = false;
                mAppsFetchNext = false;
                refreshPage();
            }

            @Override
            public void onFailure(HttpException e) {
                // The page number is not advanced, so a retry asks for the same page again.
                mAppsFetchError = true;
                mAppsFetchIng = false;
                mAppsFetchFirst = false;
                mAppsFetchNext = false;
                refreshPage();
            }
        });
    }

    /*
     * 获取分类列表数据
     * */
    private void fetchCategoryData() {
        // Only one category request runs at a time; a call made while one is pending does nothing.
        if (mCategoryFetchIng) {
            return;
        }
        mCategoryFetchError = false;
        mCategoryFetchIng = true;

        // The category grid drops to a single loading cell on each fetch, even when groups are
        // already shown; the refreshPage that follows a result redraws it.
        List<ItemView> items = new ArrayList<>();
        items.add(new MoreLoading());
        mCategoryAdapter.replaceItems(items);
        mCategoryAdapter.notifyChanged();

        Http.create(ApiServer.class).asInterface(ApiList.class).getCategoryList()
                .async(getContext(), new OnHttpCallback<ApiResponse<List<ItemCategoryGroupModel>>>() {
                    // A cached result is handled like a network one and also clears the in-flight
                    // flag, so a later fetchCategoryData is no longer blocked after it.
                    @Override
                    public void onCacheSuccess(ApiResponse<List<ItemCategoryGroupModel>> response) {
                        mCategoryModel = response.getData();
                        mCategoryFetchFirst = false;
                        mCategoryFetchIng = false;
                        refreshPage();
                    }

                    @Override
                    public void onResponseSuccess(ApiResponse<List<ItemCategoryGroupModel>> response) {
                        mCategoryModel = response.getData();
                        mCategoryFetchFirst = false;
                        mCategoryFetchIng = false;
                        refreshPage();
                    }

                    @Override
                    public void onFailure(HttpException e) {
                        mCategoryFetchError = true;
                        mCategoryFetchFirst = false;
                        mCategoryFetchIng = false;
                        refreshPage();
                    }
                });
    }
    /*
     * 刷新页面数据
     * */
    private Runnable mRefreshRunnable = new Runnable() {
        // Apps are redrawn before categories; refreshCategory may then choose a default category
        // and start a new app request, which resets the app grid itself.
        @Override
        public void run() {
            refreshApps();
            refreshCategory();
        }
    };
    /**
     * The first call redraws at once; later calls cancel any pending redraw and schedule one 300
     * ms ahead. Example: after that first call, results at 0, 100 and 250 ms give a single redraw
     * at 550 ms.
     */
    public void refreshPage() {
        if (mRefreshFirst) {
            mRefreshFirst = false;
            mRefreshRunnable.run();
        } else {
            removeCallbacks(mRefreshRunnable);
            postDelayed(mRefreshRunnable, 300);
        }
    }

    /*
     * 刷新应用数据
     * */
    private void refreshApps() {

        /* 首次加载时的数据内容 */
        if (mAppsFetchFirst) {
            // Until the first app result, the loading cell placed by fetchAppsData stays on
            // screen.
            return;
        }

        /* 加载获取应用列表数据 */
        List<ItemView> items = new ArrayList<>();
        if (mAppsModel != null && mAppsModel.getList() != null && mAppsModel.getList().size() > 0) {
            for (int i = 0; i < mAppsModel.getList().size(); i++) {
                items.add(new MoreApp(mAppsModel.getList().get(i)));
            }
            // A failed later page keeps the loaded apps and adds an error cell whose tap retries
            // in append mode.
            if (mAppsFetchError) {
                items.add(new CommonError().click(new ItemView.OnCellClickListener<Object>() {
                    @Override
                    public void onClick(IAdapter adapter, View cell, ItemView<Object> item) {
                        mAppsFetchNext = true;
                        fetchAppsData(false);
                    }
                }));
            } else if (mAppsHasNext) {
                // A trailing loading cell marks that load-more can fetch another page.
                items.add(new MoreLoading());
            } else {
                items.add(new MoreNoMore());
            }
        } else {
            // With no apps, a failure shows an error cell that retries as a fresh load; otherwise
            // the empty cell covers both an empty result and a missing model.
            if (mAppsFetchError) {
                items.add(new CommonError().click(new ItemView.OnCellClickListener<Object>() {
                    @Override
                    public void onClick(IAdapter adapter, View cell, ItemView<Object> item) {
                        fetchAppsData(false);
                    }
                }));
            } else {
                items.add(new CommonEmpty());
            }
        }
        mAppsAdapter.replaceItems(items);
        mAppsAdapter.notifyChanged();
    }

    /*
     * 刷新应用分类数据
     * */
    private void refreshCategory() {

        /* 首次加载时的数据内容 */
        if (mCategoryFetchFirst) {
            return;
        }

        /* 默认勾选第一个应用分类 */
        if (TextUtils.isEmpty(mCategoryId) && mCategoryModel != null && mCategoryModel.size() > 0) {
            mCategoryId = mCategoryModel.get(0).getId();
            mAppsNextPage = 1;
            mAppsFetchFirst = true;
            fetchAppsData(true);
        }

        /* 加载获取分类列表数据 */
        List<ItemView> items = new ArrayList<>();
        if (mCategoryModel != null && mCategoryModel.size() > 0) {
            for (int i = 0; i < mCategoryModel.size(); i++) {
                ItemCategoryGroupModel model = mCategoryModel.get(i);
                // The selected mark is written into each model by comparing ids, and a group with
                // a null id is never selected.
                model.setSelected(model.getId() != null && model.getId().equals(mCategoryId));
                items.add(new MoreCategory(model).click(new ItemView.OnCellClickListener<ItemCategoryGroupModel>() {
                    @Override
                    public void onClick(IAdapter adapter, View cell, ItemView<ItemCategoryGroupModel> item) {
                        // Taps are ignored while an appended page is loading.
                        if (mAppsFetchNext) {
                            return;
                        }
                        mCategoryId = item.getData().getId();
                        mAppsNextPage = 1;
                        mAppsFetchFirst = true;
                        fetchAppsData(true);
                        // Called directly rather than through refreshPage, so the selection marks
                        // move at once.
                        refreshCategory();
                    }
                }));
            }
        } else {
            // With no groups, a failed fetch shows an error cell that starts the category request
            // again; a successful but empty list shows the empty cell.
            if (mCategoryFetchError) {
                items.add(new CommonError().click(new ItemView.OnCellClickListener<Object>() {
                    @Override
                    public void onClick(IAdapter adapter, View cell, ItemView<Object> item) {
                        fetchCategoryData();
                    }
                }));
            } else {
                items.add(new CommonEmpty());
            }
        }
        mCategoryAdapter.replaceItems(items);
        mCategoryAdapter.notifyChanged();
    }




}
