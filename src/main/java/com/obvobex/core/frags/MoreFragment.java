/*
 * Shows one category's apps as a paged grid, requesting PAGE_SIZE items per page, with the
 * category id read from the route that getRouter builds. fetchAppsData requests the page in
 * mAppsNextPage, and the scroll listener asks for the next page while mAppsHasNext holds. Each
 * callback updates the fields and calls refreshPage, which renders at once the first time and
 * after a 300 ms delay on later calls. refreshApps turns the accumulated list into cells, plus one
 * footer cell for loading, end of list or a retryable error.
 */
package com.obvobex.core.frags;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvobex.core.R;
import com.obvobex.core.adapter.RecyclerLoadMore;
import com.obvobex.core.adapter.RecyclerViewAdapter;
import com.obvobex.core.adapter.interfaces.IAdapter;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.frags.items.CommonEmpty;
import com.obvobex.core.frags.items.CommonError;
import com.obvobex.core.frags.items.MoreApp;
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
import com.obvobex.core.ui.BaseFragment;
import com.obvobex.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BaseFragment {

    public final static String ROUTER = "qdoo://fragment/qdoo_more";

    public static String getRouter(String title, String id) {
        // onInitView reads the id back through getIntentParam("id"). The title is encoded, so
        // one holding '&', '=', '?' or spaces reaches the page whole.
        return ROUTER + "?id=" + id + "&title=" + Uri.encode(title);
    }

    private static final int PAGE_SIZE = 30;
    private boolean mRefreshFirst = true;
    /**
     * True until the first callback; until then refreshApps draws nothing, so the loading cell
     * from fetchAppsData stays on screen.
     */
    private boolean mAppsFetchFirst = true;
    private boolean mAppsFetchIng = false;
    private boolean mAppsFetchError = false;
    /**
     * True when the pending request should append to mAppsModel rather than replace it. It stays
     * true after a failure, so a retry still appends.
     */
    private boolean mAppsFetchNext = false;
    private boolean mAppsHasNext = false;
    /**
     * The 1-based page to request next. It is bumped only on success, so after a failure the same
     * page is requested again.
     */
    private int mAppsNextPage = 1;
    private String mCategoryId = "";
    /**
     * Kept so that a new request can abort the previous one.
     */
    private HttpCallable mAppsFetchCallable = null;
    private RecyclerViewAdapter mAppsAdapter = null;
    private ItemAppListModel mAppsModel = null;

    @Override
    protected int getContentLayoutId() {
        return R.layout.qdoo_base_fragment_more;
    }

    @Override
    protected void onInitView(View rootView) {
        setImmersiveScreen(true);
        mCategoryId = getIntentParam("id");
        mAppsNextPage = 1;

        mAppsAdapter = new RecyclerViewAdapter(60, DensityUtil.dp2px(8));
        RecyclerView recyclerview = rootView.findViewById(R.id.qdoo_base_app_more_recycler);
        recyclerview.setLayoutManager(mAppsAdapter.getGridLayoutManager(getContext()));
        recyclerview.setAdapter(mAppsAdapter);
        RecyclerLoadMore loadMore = new RecyclerLoadMore(recyclerview, new RecyclerLoadMore.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RecyclerView recyclerView, int last, int count) {
                // Load-more fires only while the last response filled a full page; fetchAppsData's
                // guard drops it if a request is already running.
                if (mAppsHasNext) {
                    mAppsFetchNext = true;
                    fetchAppsData(false);
                }
            }
        });
        loadMore.setLastCount(10);
        loadMore.setLastDelay(200);

        fetchAppsData(false);
    }

    @Override
    public void onNetworkChange() {
        super.onNetworkChange();
        // A page after the first is appended, as a load-more would.
        mAppsFetchNext = mAppsNextPage > 1;
        fetchAppsData(false);
    }

    /**
     * refresh true bypasses the in-flight guard; the earlier request is then aborted below.
     */
    public void fetchAppsData(boolean refresh) {
        if (mAppsFetchIng && !refresh) {
            return;
        }
        mAppsFetchError = false;
        mAppsFetchIng = true;
        // Only a first-page load blanks the list to a loading cell and drops the old model; later
        // pages leave the current cells on screen.
        if (mAppsNextPage == 1) {
            List items = new ArrayList<>();
            items.add(new MoreLoading());
            mAppsAdapter.replaceItems(items);
            mAppsAdapter.notifyChanged();
            mAppsModel = null;
        }

        if (mAppsFetchCallable != null) {
            mAppsFetchCallable.abort(getContext());
        }
        mAppsFetchCallable = Http.create(ApiServer.class).asInterface(ApiList.class).getCategoryApps(mCategoryId, mAppsNextPage, PAGE_SIZE);
        mAppsFetchCallable.async(getContext(), new OnHttpCallback<ApiResponse<ItemAppListModel>>() {
            @Override
            public void onResponseSuccess(ApiResponse<ItemAppListModel> response) {
                // Appends only for a load-more when a model already exists; otherwise the response
                // replaces the list.
                if (mAppsFetchNext && mAppsModel != null) {
                    mAppsModel.getList().addAll(response.getData().getList());
                } else {
                    mAppsModel = response.getData();
                }
                // A full page means more may follow. If getSize() reports 30 and 30 apps arrive,
                // another page is allowed; 12 apps ends paging.
                mAppsHasNext = response.getData().getList().size() == response.getData().getSize();
                mAppsNextPage++;
                mAppsFetchIng = false;
                mAppsFetchFirst = false;
                mAppsFetchNext = false;
                refreshPage();
            }

            @Override
            public void onFailure(HttpException httpException) {
                mAppsFetchError = true;
                mAppsFetchIng = false;
                mAppsFetchFirst = false;
                refreshPage();
            }
        });
    }

    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshApps();
        }
    };

    /**
     * The first call renders immediately; later calls reschedule a single rebuild 300 ms out.
     */
    public void refreshPage() {
        if (mRefreshFirst) {
            mRefreshFirst = false;
            mRefreshRunnable.run();
        } else {
            removeCallbacks(mRefreshRunnable);
            postDelayed(mRefreshRunnable, 300L);
        }
    }

    private void refreshApps() {
        if (mAppsFetchFirst) {
            return;
        }
        List list = new ArrayList<>();
        if (mAppsModel != null && mAppsModel.getList() != null && mAppsModel.getList().size() > 0) {
            for (int j = 0; j < mAppsModel.getList().size(); j++) {
                list.add(new MoreApp(mAppsModel.getList().get(j)));
            }
            // Exactly one footer cell follows the apps: a retry cell after a failed page, a
            // loading cell while more pages exist, otherwise the no-more cell.
            if (mAppsFetchError) {
                list.add(new CommonError().click(new ItemView.OnCellClickListener<Object>() {
                    @Override
                    public void onClick(IAdapter adapter, View v, ItemView<Object> item) {
                        fetchAppsData(false);
                    }
                }));
            } else if (mAppsHasNext) {
                list.add(new MoreLoading());
            } else {
                list.add(new MoreNoMore());
            }
        } else {
            // With no apps, a failure shows a tap-to-retry cell and a successful empty result
            // shows the empty cell.
            if (mAppsFetchError) {
                list.add(new CommonError().click(new ItemView.OnCellClickListener<Object>() {
                    @Override
                    public void onClick(IAdapter adapter, View v, ItemView<Object> item) {
                        fetchAppsData(false);
                    }
                }));
            } else {
                list.add(new CommonEmpty());
            }
        }
        mAppsAdapter.replaceItems(list);
        mAppsAdapter.notifyChanged();
    }
}
