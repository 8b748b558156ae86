/*
 * Builds the home screen as one grid-backed RecyclerView list fed by four requests: home layout
 * data, a floating resource, a short recent-app list and a trade list. Each request's callbacks
 * store the result in a field, clear that request's in-flight flag and call refreshPage.
 * refreshPage runs refreshHome, which rebuilds the whole list from whatever fields are set at that
 * moment. onInitView starts the home and float requests once, while show, resume and
 * network-change events call refreshData to re-fetch the login-dependent parts.
 */
package com.obvobex.core.frags;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.obvobex.core.R;
import com.obvobex.core.adapter.RecyclerViewAdapter;
import com.obvobex.core.adapter.interfaces.IAdapter;
import com.obvobex.core.adapter.item.ItemView;
import com.obvobex.core.frags.items.CommonEmpty;
import com.obvobex.core.frags.items.CommonError;
import com.obvobex.core.frags.items.CommonLoading;
import com.obvobex.core.frags.items.CommonTrade;
import com.obvobex.core.frags.items.HomeAppBanner;
import com.obvobex.core.frags.items.HomeAppDefault;
import com.obvobex.core.frags.items.HomeAppGalleryBanner;
import com.obvobex.core.frags.items.HomeAppGalleryBox;
import com.obvobex.core.frags.items.HomeAppGridFull;
import com.obvobex.core.frags.items.HomeAppGridSimple;
import com.obvobex.core.frags.items.HomeFoot;
import com.obvobex.core.frags.items.HomeHistory;
import com.obvobex.core.frags.items.HomeMore;
import com.obvobex.core.frags.items.HomeNav;
import com.obvobex.core.frags.items.HomeResourceBanner;
import com.obvobex.core.frags.items.HomeTitle;
import com.obvobex.core.http.Http;
import com.obvobex.core.http.interfaces.OnHttpCallback;
import com.obvobex.core.http.throwables.HttpException;
import com.obvobex.core.manager.SwitchManager;
import com.obvobex.core.manager.UserManager;
import com.obvobex.core.request.api.ApiList;
import com.obvobex.core.request.api.ApiResponse;
import com.obvobex.core.request.api.ApiServer;
import com.obvobex.core.request.model.AppConfigModel;
import com.obvobex.core.request.model.HomeDataModel;
import com.obvobex.core.request.model.ItemAppListModel;
import com.obvobex.core.request.model.ItemAppModel;
import com.obvobex.core.request.model.ItemCategoryGroupModel;
import com.obvobex.core.request.model.ItemCategoryModel;
import com.obvobex.core.request.model.ItemResourceModel;
import com.obvobex.core.request.model.UserTradeModel;
import com.obvobex.core.ui.BaseFragment;
import com.obvobex.core.utils.DensityUtil;
import com.obvobex.core.view.NetImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

	/**
	 * Lets only the first refreshPage call render synchronously; every later call goes through the
	 * delayed runnable.
	 */
	private boolean mRefreshFirst = true;
	/**
	 * True until the first home callback of any kind. Together with mFloatFetchFirst and
	 * mTradeFetchIng, it keeps refreshHome on the single loading cell.
	 */
	private boolean mHomeFetchFirst = true;
	private boolean mHomeFetchIng = false;
	/**
	 * Set only by a failed home fetch and cleared when a new one starts. refreshHome reads it only
	 * when mHomeModel is null.
	 */
	private boolean mHomeFetchError = false;
	/**
	 * In-flight guards: while true, a repeat fetch call returns at once and sends no request.
	 */
	private boolean mHistoryFetchIng = false;
	private boolean mTradeFetchIng = false;
	private boolean mFloatFetchFirst = true;
	/**
	 * Set by the close button and never cleared, so later refreshes keep the float hidden for the
	 * life of this fragment instance.
	 */
	private boolean mFloatHidden = false;

	private View mFloatClose = null;
	private NetImageView mFloatView = null;
	private RecyclerViewAdapter mAdapter = null;
	private HomeDataModel mHomeModel = null;
	private ItemAppListModel mHistoryModel = null;
	private List<UserTradeModel> mTradeModel = null;
	private List<ItemResourceModel> mFloatModel = null;

	@Override
	protected int getContentLayoutId() {
		return R.layout.qdoo_base_fragment_home;
	}

	@Override
	protected void onInitView(View rootView) {

		mAdapter = new RecyclerViewAdapter(60,
				DensityUtil.dp2px(8),
				DensityUtil.dp2px(12));
		RecyclerView recyclerView = rootView.findViewById(R.id.qdoo_base_home_recycler);
		recyclerView.setLayoutManager(mAdapter.getGridLayoutManager(getContext()));
		recyclerView.setAdapter(mAdapter);

		mFloatView = rootView.findViewById(R.id.qdoo_base_home_float);
		mFloatClose = rootView.findViewById(R.id.qdoo_base_home_float_close);
		mFloatClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFloatHidden = true;
				mFloatClose.setVisibility(View.GONE);
				mFloatView.setVisibility(View.GONE);
			}
		});

		// The refreshPage call below is the first one, so it renders synchronously. Unless a
		// callback has already fired, both first flags are still true and the list starts as one
		// loading cell.
		fetchResData();
		fetchHomeData();
		refreshPage();
	}

	/**
	 * Re-fetches the sections that depend on the logged-in user. With the assets switch off,
	 * mTradeFetchIng is forced false so refreshHome's loading check does not wait on a trade
	 * request. When logged out, both user models are dropped and the page is rebuilt directly,
	 * because no callback will do it.
	 */
	private void refreshData() {
		if (UserManager.isLogin(getContext())) {
			fetchHistoryData();
			if (SwitchManager.getSwitchEnable("show_home_assets", false)) {
				fetchTradeData();
			} else {
				mTradeFetchIng = false;
			}
		} else {
			mTradeModel = null;
			mHistoryModel = null;
			mTradeFetchIng = false;
			refreshPage();
		}
	}

	@Override
	protected void onFragmentShow() {
		super.onFragmentShow();
		refreshData();
	}

	@Override
	public void onNetworkChange() {
		super.onNetworkChange();
		refreshData();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	private Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshHome();
		}
	};

	/**
	 * The first call renders immediately. Each later call passes the runnable to removeCallbacks
	 * and then posts it with a 300 ms delay, so callbacks that land close together lead to one
	 * rebuild.
	 */
	private void refreshPage() {
		if (mRefreshFirst) {
			mRefreshFirst = false;
			mRefreshRunnable.run();
		} else {
			removeCallbacks(mRefreshRunnable);
			postDelayed(mRefreshRunnable, 300L);
		}
	}

	/**
	 * Requests the app list with arguments 1 and 5. The cache and network success paths both store
	 * the data, so the page can be rebuilt twice: once from cache, then from the response.
	 */
	private void fetchHistoryData() {
		if (mHistoryFetchIng) {
			return;
		}
		mHistoryFetchIng = true;
		Http.create(ApiServer.class).asInterface(ApiList.class).getAppList(1, 5).async(getContext(), new OnHttpCallback<ApiResponse<ItemAppListModel>>() {

			@Override
			public void onCacheSuccess(ApiResponse<ItemAppListModel> response) {
				mHistoryModel = response.getData();
				mHistoryFetchIng = false;
				refreshPage();
			}

			@Override
			public void onResponseSuccess(ApiResponse<ItemAppListModel> response) {
				mHistoryModel = response.getData();
				mHistoryFetchIng = false;
				refreshPage();
			}

			@Override
			public void onFailure(HttpException httpException) {
				mHistoryFetchIng = false;
				refreshPage();
			}
		});
	}

	/**
	 * Follows the same pattern as the history fetch. Unlike history, though, this request holds
	 * refreshHome on the loading cell for as long as it is in flight.
	 */
	private void fetchTradeData() {
		if (mTradeFetchIng) {
			return;
		}
		mTradeFetchIng = true;
		Http.create(ApiServer.class).asInterface(ApiList.class).getTradeList().async(getContext(), new OnHttpCallback<ApiResponse<List<UserTradeModel>>>() {

			@Override
			public void onCacheSuccess(ApiResponse<List<UserTradeModel>> response) {
				mTradeModel = response.getData();
				mTradeFetchIng = false;
				refreshPage();
			}

			@Override
			public void onResponseSuccess(ApiResponse<List<UserTradeModel>> response) {
				mTradeModel = response.getData();
				mTradeFetchIng = false;
				refreshPage();
			}

			@Override
			public void onFailure(HttpException httpException) {
				mTradeFetchIng = false;
				refreshPage();
			}
		});
	}

	/**
	 * Loads the resources for the "home_float" slot. It has no in-flight guard and is called only
	 * from onInitView. mFloatFetchFirst is cleared on every outcome, failure included, so the
	 * loading state never waits on this request after a callback.
	 */
	private void fetchResData() {
		Http.create(ApiServer.class).asInterface(ApiList.class).getResourceData("home_float").async(getContext(), new OnHttpCallback<ApiResponse<List<ItemResourceModel>>>() {

			@Override
			public void onCacheSuccess(ApiResponse<List<ItemResourceModel>> response) {
				mFloatModel = response.getData();
				mFloatFetchFirst = false;
				refreshPage();
			}

			@Override
			public void onResponseSuccess(ApiResponse<List<ItemResourceModel>> response) {
				mFloatModel = response.getData();
				mFloatFetchFirst = false;
				refreshPage();
			}

			@Override
			public void onFailure(HttpException httpException) {
				mFloatFetchFirst = false;
				refreshPage();
			}
		});
	}

	/**
	 * Called from onInitView and from the error cell's retry. mHomeFetchFirst is not reset here,
	 * so during a retry the error cell stays on screen until a callback triggers the next rebuild.
	 */
	private void fetchHomeData() {
		if (mHomeFetchIng) {
			return;
		}
		mHomeFetchError = false;
		mHomeFetchIng = true;
		Http.create(ApiServer.class).asInterface(ApiList.class).getHomeData().async(getContext(), new OnHttpCallback<ApiResponse<HomeDataModel>>() {
			@Override
			public void onCacheSuccess(ApiResponse<HomeDataModel> response) {
				mHomeModel = response.getData();
				mHomeFetchFirst = false;
				mHomeFetchIng = false;
				refreshPage();
			}

			@Override
			public void onResponseSuccess(ApiResponse<HomeDataModel> response) {
				mHomeModel = response.getData();
				mHomeFetchFirst = false;
				mHomeFetchIng = false;
				refreshPage();
			}

			@Override
			public void onFailure(HttpException httpException) {
				mHomeFetchIng = false;
				mHomeFetchFirst = false;
				mHomeFetchError = true;
				refreshPage();
			}
		});
	}

	/**
	 * Rebuilds the item list in a fixed order and swaps it into the adapter in one step. The order
	 * is: optional trade card, banners, optional nav row, history row, then each category as a
	 * title followed by its cells, then the footer.
	 */
	private void refreshHome() {

		// While the home or float request has not answered yet, or a trade request is running, the
		// list is only the loading cell and the float view keeps its current state.
		if (mHomeFetchFirst || mFloatFetchFirst || mTradeFetchIng) {
			List items = new ArrayList<>();
			items.add(new CommonLoading());
			mAdapter.replaceItems(items);
			mAdapter.notifyChanged();
			return;
		}

		// Only the first resource is shown, and only while the user has not closed the float.
		if (mFloatModel != null && mFloatModel.size() > 0 && !mFloatHidden) {
			mFloatView.setVisibility(View.VISIBLE);
			mFloatClose.setVisibility(View.VISIBLE);
			mFloatView.setImageUrl(mFloatModel.get(0).getImage());
			mFloatView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-checked at click time because a later callback may have replaced
					// mFloatModel after this listener was set.
					if (mFloatModel != null && mFloatModel.size() > 0) {
						mFloatModel.get(0).jump(v.getContext());
					}
				}
			});
		} else {
			mFloatView.setVisibility(View.GONE);
			mFloatClose.setVisibility(View.GONE);
		}

		List listItems = new ArrayList<>();

		// The trade card is added even when mTradeModel is null (logged out or failed fetch), and
		// receives that null list.
		if (SwitchManager.getSwitchEnable("show_home_assets", false)) {
			listItems.add(new CommonTrade(new CommonTrade.Data(mTradeModel)));
		}

		if (mHomeModel != null) {

			List<ItemResourceModel> banners = mHomeModel.getBanners();
			if (banners.size() > 0) {
				listItems.add(new HomeResourceBanner(banners));
			}

			if (SwitchManager.getSwitchEnable("show_home_nav", false)) {
				List<ItemResourceModel> navs = mHomeModel.getNavigators();
				if (navs != null && navs.size() > 0) {
					listItems.add(new HomeNav(new HomeNav.NavData(navs)));
				}
			}

			// The history row needs a logged-in fetch that returned a non-empty list; logging out
			// nulls the model, which removes the row.
			if (mHistoryModel != null && mHistoryModel.getList() != null && mHistoryModel.getList().size() > 0) {
				listItems.add(new HomeHistory(new HomeHistory.RecordData(mHistoryModel.getList())));
			}

			List<ItemCategoryModel> itemCategorys = mHomeModel.getCategorys();
			for (int i = 0; i < itemCategorys.size(); i++) {
				final ItemCategoryModel itemCategory = itemCategorys.get(i);
				// Style "105" gets a title with no more action. Style "301" gets a title with a
				// null listener, and only when classify groups exist. Every other style gets a
				// title whose more action opens the category.
				if ("105".equals(itemCategory.getStyle())) {
					listItems.add(new HomeTitle(new HomeTitle.TitleData(
							itemCategory.getName(), itemCategory.getIcon())));
				} else if ("301".equals(itemCategory.getStyle())) {
					List<ItemCategoryGroupModel> itemGroups = mHomeModel.getClassifys();
					if (itemGroups != null && itemGroups.size() > 0) {
						listItems.add(new HomeTitle(new HomeTitle.TitleData(itemCategory.getName(), itemCategory.getIcon(), null)));
					}
				} else {
					listItems.add(new HomeTitle(new HomeTitle.TitleData(itemCategory.getName(), itemCategory.getIcon(), new HomeTitle.Listener() {
						@Override
						public void onMore(View v) {
							itemCategory.open(v.getContext());
						}
					})));
				}

				// The cells are picked by the same style string. Style "301" ignores the
				// category's own app list and uses mHomeModel's classify groups instead. For
				// example, a style "101" category with 8 apps adds one title plus 8
				// HomeAppGridSimple cells.
				List<ItemAppModel> itemApps = itemCategory.getList();

				if ("101".equals(itemCategory.getStyle())) {
					for (int j = 0; j < itemApps.size(); j++) {
						listItems.add(new HomeAppGridSimple(itemApps.get(j)));
					}
				} else if ("102".equals(itemCategory.getStyle())) {
					for (int j = 0; j < itemApps.size(); j++) {
						listItems.add(new HomeAppGridFull(itemApps.get(j)));
					}
				} else if ("103".equals(itemCategory.getStyle())) {
					for (int j = 0; j < itemApps.size(); j++) {
						listItems.add(new HomeAppGalleryBox(itemApps.get(j)));
					}
				} else if ("104".equals(itemCategory.getStyle())) {
					for (int j = 0; j < itemApps.size(); j++) {
						listItems.add(new HomeAppGalleryBanner(itemApps.get(j)));
					}
				} else if ("105".equals(itemCategory.getStyle())) {
					for (int j = 0; j < itemApps.size(); j++) {
						listItems.add(new HomeAppBanner(itemApps.get(j)));
					}
				} else if ("301".equals(itemCategory.getStyle())) {
					List<ItemCategoryGroupModel> itemGroups = mHomeModel.getClassifys();
					if (itemGroups != null && itemGroups.size() > 0) {
						for (int j = 0; j < itemGroups.size(); j++) {
							listItems.add(new HomeMore(itemGroups.get(j)).click(new ItemView.OnCellClickListener<ItemCategoryGroupModel>() {
								@Override
								public void onClick(IAdapter adapter, View v, ItemView<ItemCategoryGroupModel> item) {
									item.getData().open(v.getContext());
								}
							}));
						}
					}
				} else {
					for (int j = 0; j < itemApps.size(); j++) {
						listItems.add(new HomeAppDefault(itemApps.get(j)));
					}
				}
			}
		} else {
			// Without home data, a failed fetch shows a cell that retries fetchHomeData on tap;
			// otherwise the list shows the empty cell.
			if (mHomeFetchError) {
				listItems.add(new CommonError().click(new ItemView.OnCellClickListener<Object>() {
					@Override
					public void onClick(IAdapter adapter, View v, ItemView<Object> item) {
						fetchHomeData();
					}
				}));
			} else {
				listItems.add(new CommonEmpty());
			}
		}

		// The footer comes from the global config rather than the home response and is added in
		// every non-loading state.
		AppConfigModel config = AppConfigModel.getConfig();
		if (config != null && !TextUtils.isEmpty(config.getFooter())) {
			listItems.add(new HomeFoot(config.getFooter()));
		}

		mAdapter.replaceItems(listItems);
		mAdapter.notifyChanged();
	}
}
