/*
 * Shows a paged grid of apps from the getAppList request, PAGE_SIZE per page, with load-more,
 * retry and empty states. fetchHistoryData sends one request at a time. Its callback updates
 * mHistoryModel and the paging flags, then refreshPage rebuilds the grid from those fields through
 * a debounced runnable. Later pages are appended to the model when mHistoryFetchNext is set by
 * load-more or a network change.
 */
package com.obvobex.core.frags;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvobex.core.R;
import com.obvobex.core.adapter.RecyclerLoadMore;
import com.obvobex.core.adapter.RecyclerViewAdapter;
import com.obvobex.core.adapter.interfaces.IAdapter;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.frags.items.CommonEmpty;
import com.obvobex.core.frags.items.CommonError;
import com.obvobex.core.frags.items.HistoryApp;
import com.obvobex.core.frags.items.HistoryLoading;
import com.obvobex.core.frags.items.HistoryNoMore;
import com.obvobex.core.http.Http;
import com.obvobex.core.http.interfaces.OnHttpCallback;
import com.obvobex.core.http.throwables.HttpException;
import com.obvobex.core.request.api.ApiList;
import com.obvobex.core.request.api.ApiResponse;
import com.obvobex.core.request.api.ApiServer;
import com.obvobex.core.request.model.ItemAppListModel;
import com.obvobex.core.request.model.ItemAppModel;
import com.obvobex.core.ui.BaseFragment;
import com.obvobex.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment {

    public static final String ROUTER = "qdoo://fragment/qdoo_history";

    /*
     * 页面加载后显示的页面内容
     * */
    @Override
    protected int getContentLayoutId() {
        return R.layout.qdoo_base_fragment_history;
    }

    /*
     * 参数定义
     * */
    private boolean mRefreshFirst = true;
    /**
     * While true, refreshHistory leaves the loading cell in place; the first success or failure
     * turns it off for good.
     */
    private boolean mHistoryFetchFirst = true;
    private boolean mHistoryFetchIng = false;
    private boolean mHistoryFetchError = false;
    /**
     * Makes the next success append to mHistoryModel; it is set by load-more and by a network
     * change past page one.
     */
    private boolean mHistoryFetchNext = false;
    /**
     * True when the last page came back full, which is the only case in which load-more sends a
     * request.
     */
    private boolean mHistoryHasNext = false;

    private static final int PAGE_SIZE = 30;
    /**
     * One-based page to ask for next, advanced only on success.
     */
    private int mHistoryNextPage = 1;

    private RecyclerViewAdapter mAdapter = null;
    private ItemAppListModel mHistoryModel = null;

    /*
     * 页面创建后界面初始化
     * */
    @Override
    protected void onInitView(View view) {

        /* 设置页面标题 */
        setActivityTitle(getString(R.string.qdoo_base_title_history));
        /* 设置沉侵式状态栏 */
        setImmersiveScreen(true);

        /* 页面控制器初始化 */
        this.mAdapter = new RecyclerViewAdapter(60, DensityUtil.dp2px(8.0F));

        final RecyclerView recycler = view.findViewById(R.id.qdoo_base_app_history_recycler);
        final RecyclerLoadMore loadMore = new RecyclerLoadMore(recycler, new RecyclerLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RecyclerView recyclerView, int currentLast, int count) {
                if (mHistoryHasNext) {
                    mHistoryFetchNext = true;
                    fetchHistoryData();
                }
            }
        });
        loadMore.setLastCount(10);
        loadMore.setLastDelay(200);
        recycler.setLayoutManager(this.mAdapter.getGridLayoutManager(getContext()));
        recycler.setAdapter(mAdapter);
        //-------------获取数据----------------
        this.fetchHistoryData();
    }

    /*
     * 网络状态改变
     * */
    @Override
    public void onNetworkChange() {
        super.onNetworkChange();

        // Fetch again on a network change. This is dropped if a request is already running. A page
        // after the first is appended, as a load-more would.
        mHistoryFetchNext = mHistoryNextPage > 1;
        this.fetchHistoryData();
    }

    /*
     * 获取列表数据
     * */
    public void fetchHistoryData() {
        // Calls made while a request is pending, retries included, are dropped.
        if (mHistoryFetchIng) {
            return;
        }
        mHistoryFetchError = false;
        mHistoryFetchIng = true;
        // Only the first page replaces the grid with a loading cell; later pages keep the list and
        // show the trailing loading cell from refreshHistory.
        if (mHistoryNextPage == 1) {
            List<ItemView> items = new ArrayList<>();
            items.add(new HistoryLoading());
            mAdapter.replaceItems(items);
            mAdapter.notifyChanged();
        }
        Http.create(ApiServer.class).asInterface(ApiList.class).getAppList(mHistoryNextPage, PAGE_SIZE)
                .async(getContext(), new OnHttpCallback<ApiResponse<ItemAppListModel>>() {
                    @Override
                    public void onResponseSuccess(ApiResponse<ItemAppListModel> response) {
                        // Example: with 30 apps held and mHistoryFetchNext set, a page of 30 grows
                        // the list to 60; without the flag, the response replaces the model.
                        if (mHistoryFetchNext && mHistoryModel != null) {
                            mHistoryModel.getList().addAll(response.getData().getList());
                        } else {
                            mHistoryModel = response.getData();
                        }
                        // A full page, one whose size equals getSize(), means another may exist; a
                        // short one, say 12 of 30, ends paging and shows the no-more cell.
                        mHistoryHasNext = response.getData().getList().size() == response.getData().getSize();
                        mHistoryNextPage++;
                        mHistoryFetchIng = false;
                        mHistoryFetchFirst = false;
                        mHistoryFetchNext = false;
                        refreshPage();
                    }
                    @Override
                    public void onFailure(HttpException e) {
                        // The page is not advanced and mHistoryFetchNext keeps its value, so a
                        // retry after a failed later page asks for the same page and still
                        // appends.
                        mHistoryFetchError = true;
                        mHistoryFetchIng = false;
                        mHistoryFetchFirst = false;
                        refreshPage();
                    }
                });
    }

    /*
     * 刷新数据
     * */
    private void refreshHistory() {

        /* 首次加载时的数据内容 */
        if (mHistoryFetchFirst) {
            // Until the first result, the loading cell from fetchHistoryData stays.
            return;
        }

        /* 加载历史应用列表数据 */
        List<ItemView> items = new ArrayList<>();
        if (mHistoryModel != null && mHistoryModel.getList() != null && mHistoryModel.getList().size() > 0) {
            for (int i = 0; i < mHistoryModel.getList().size(); i++) {
                items.add(new HistoryApp(mHistoryModel.getList().get(i)));
            }
            // A failed later page keeps the loaded apps and ends with an error cell whose tap
            // retries.
            if (mHistoryFetchError) {
                items.add(new CommonError().click(new ItemView.OnCellClickListener<Object>() {
                    @Override
                    public void onClick(IAdapter adapter, View cell, ItemView<Object> item) {
                        fetchHistoryData();
                    }
                }));
            } else if (mHistoryHasNext) {
                // A trailing loading cell shows that more pages can be loaded.
                items.add(new HistoryLoading());
            } else {
                items.add(new HistoryNoMore());
            }
        } else {
            // With no apps, a failure shows an error cell that retries; otherwise the empty cell
            // covers both an empty result and a missing model.
            if (mHistoryFetchError) {
                items.add(new CommonError().click(new ItemView.OnCellClickListener<Object>() {
                    @Override
                    public void onClick(IAdapter adapter, View cell, ItemView<Object> item) {
                        fetchHistoryData();
                    }
                }));
            } else {
                items.add(new CommonEmpty());
            }
        }
        mAdapter.replaceItems(items);
        mAdapter.notifyChanged();
    }
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshHistory();
        }
    };
    /**
     * The first call redraws at once; later calls drop any pending redraw and schedule a new one
     * 300 ms ahead, so a burst of results causes one rebuild.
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
}
