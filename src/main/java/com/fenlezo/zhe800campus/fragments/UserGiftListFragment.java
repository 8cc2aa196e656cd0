/*
 * Lists the user's gift orders from the server for one of the two tabs of UserGiftActivity. The
 * tab position taken from FragmentProperty picks the endpoint (0 for welfare, 1 for raffle) and
 * the adapter's list type. initData sets up the base list loader with the paging keys, a
 * cookie-bearing HttpRequester and the URL, then starts the request. The base class then calls
 * back into handlerData or loadError. The load state is kept in mLoadState and passed to the
 * activity's shared layout only while this tab is the checked one; onFragmentResume replays it
 * when the tab becomes visible.
 */
package com.fenlezo.zhe800campus.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.UserGiftActivity;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListFragment;
import com.fenlezo.zhe800campus.adapters.GiftOrderListAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.FragmentProperty;
import com.fenlezo.zhe800campus.parser.ModelParser;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

public class UserGiftListFragment extends BaseListFragment implements
		PullToRefreshBase.OnRefreshListener {

	private UserGiftActivity mActivity;
	private GiftOrderListAdapter mListAdapter;
	public FragmentProperty mFragmentProperty;
	/**
	 * Holds the last BaseLayout state this fragment set, even while the tab is hidden.
	 */
	private int mLoadState = 0;
	/**
	 * Set while a pull-to-refresh request is running; handlerData clears it.
	 */
	private boolean mIsPullRefresh = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (UserGiftActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 把Fragment注册到Activity
		mActivity.mFragments[mFragmentProperty.postition] = this;
	}

	public void onFragmentResume() {
		// Pushes the stored state to the shared layout, which by now should belong to this tab.
		setBaseLayoutLoadState(mLoadState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentProperty = (FragmentProperty) (getArguments() != null ? getArguments()
				.getSerializable("fragment_argments") : null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_page_list_fragment, null);

		initView(view);
		initListAdapter();

		return view;
	}

	private void initView(View view) {
		isGridMode = false;
		// 实例化下拉ListView
		mPullRefreshListView = (PullListView) view
				.findViewById(R.id.fragment_list);
		// 实例化ListView
		mListView = mPullRefreshListView.getRefreshableView();
		// 增加下拉监听
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnScrollListener(new MyOnScrollListener());

	}

	public BaseAdapter getListAdapter() {
		return mListAdapter;
	}

	/**
	 * activity中控制fragment状态改变
	 * 
	 * @param state
	 */
	private void setBaseLayoutLoadState(int state) {
		mLoadState = state;
		// A hidden tab only records its state, so it cannot overwrite the layout of the tab being
		// shown.
		if (mActivity.mCheckedPosition == mFragmentProperty.postition) {
			mActivity.setBaseLayoutState(mLoadState);
		}
	}

	/**
	 * 重新加载上次请求的数据
	 */
	public void loadFragmentAgain() {
		// Nothing happens while a request is already running, which avoids overlapping loads.
		if (!isLoading()) {
			setBaseLayoutLoadState(BaseLayout.LOADING_PROGRESS);
			againLoadData();
		}
	}

	/**
	 * 初始化listview区域的adapter
	 * 
	 */
	private void initListAdapter() {
		mListAdapter = new GiftOrderListAdapter(mActivity);
		// This first list type follows the tab position, and initData sets it again from buyFlag.
		mListAdapter.setListType(mFragmentProperty.postition);
		mListView.setAdapter(mListAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading waits until the activity exists, and only the checked tab loads at start.
		if (mFragmentProperty.postition == mActivity.mCheckedPosition) {
			initData(true, false, mFragmentProperty.postition);
		}
	}

	/**
	 * @param isRefresh
	 *            是否主动刷新
	 * @param isPullRefresh
	 *            是否是下拉刷新
	 */
	public void initData(boolean isRefresh, boolean isPullRefresh, int buyFlag) {

		mIsPullRefresh = isPullRefresh;
		// A pull-refresh keeps the current rows and the list's own indicator; any other load shows
		// full-screen progress and releases the adapter first.
		if (!mIsPullRefresh) {
			setBaseLayoutLoadState(BaseLayout.LOADING_PROGRESS);
			mListAdapter.release();
		}

		// 请求参数
		ParamBuilder mParamBuilder = new ParamBuilder();
		String url = null;
		// A buyFlag other than 0 or 1 leaves url null.
		if (buyFlag == 0) {
			url = "https://api.shop.example/profile/orders/welfare";
		} else if (buyFlag == 1) {
			url = "https://api.shop.example/profile/orders/raffle";
		}
		mListAdapter.setListType(buyFlag);
		// These set the parameter names the base loader uses when it pages the request.
		setPageIndexKey("limit");
		setPageCountKey("offset");

		HttpRequester mHttpRequester = new HttpRequester();
		// Requests carry the stored cookie for the session domain.
		mHttpRequester.setCookie(CookieTable.getInstance().getCookieByDomain(
				"zhe800.com"));

		setHttpRequester(mHttpRequester);

		// Both branches request the same URL, 115 and "orders"; isRefresh only chooses between
		// immediateLoadData and reLoadData.
		if (isRefresh) {
			immediateLoadData(Tao800API.parseGetUrl(mParamBuilder.getParamList(),
					url), 115, "orders");
		} else {
			reLoadData(Tao800API.parseGetUrl(mParamBuilder.getParamList(), url),
					115, "orders");
		}
	}

	@Override
	public void onRefresh() {
		if (!isLoading()) {
			// 请求数据
			initData(true, true, mFragmentProperty.postition);
		}
	}

	@Override
	protected void handlerData(List allData, List currentData, boolean isLastPage) {
		mIsPullRefresh = false;
		mPullRefreshListView.onRefreshComplete();// 结束刷新状态
		// LOADED_OK is set first, and the empty check below replaces it with LOADED_NO_DATA when
		// allData is empty.
		setBaseLayoutLoadState(BaseLayout.LOADED_OK);
		mListAdapter.setList(allData);
		mListAdapter.notifyDataSetChanged();
		// The total that ModelParser stored in its static field becomes the tab caption: position
		// 0 goes on the left button and position 1 on the right.
		if (!TextUtils.isEmpty(ModelParser.LIST_COUNT)) {
			if (mFragmentProperty.postition == 0) {
				mActivity.getCommCheckBtn().setLeftBtnText(
						"兑换商品(" + ModelParser.LIST_COUNT + ")");
			} else if (mFragmentProperty.postition == 1) {
				mActivity.getCommCheckBtn().setRightBtnText(
						"抽奖商品(" + ModelParser.LIST_COUNT + ")");
			}
		}

		if (Tao800Util.isEmpty(allData)) {
			setBaseLayoutLoadState(BaseLayout.LOADED_NO_DATA);
		}

	}

	@Override
	protected void loadError(String msg, Throwable throwable,
			int currentPage) {
		mPullRefreshListView.onRefreshComplete();// 结束刷新状态
		// The failure state depends on what is still on screen: for example, a failed pull-refresh
		// over 10 existing rows gives LOAD_FAILURE_HAS_CACHE, while an adapter with 0 rows gives
		// LOAD_FAILURE_NO_CACHE.
		if (mListAdapter.getCount() == 0) {
			setBaseLayoutLoadState(BaseLayout.LOAD_FAILURE_NO_CACHE);
		} else {
			// 显示上拉刷新的错误
			setBaseLayoutLoadState(BaseLayout.LOAD_FAILURE_HAS_CACHE);
		}
	}
}
