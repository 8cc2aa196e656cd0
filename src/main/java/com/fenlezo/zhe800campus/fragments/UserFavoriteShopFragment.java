/*
 * Shows the shops saved in the local ShopTable as a pull-to-refresh list inside
 * MyFavoriteActivity, without any network request. Every reload goes through initData, which
 * rereads all shops and replaces the adapter's list. It is called when the view is first created
 * for the current page, on pull-to-refresh, on a tap of the failure panel, and after a shop is
 * removed through the adapter's cancel icon. An empty table shows the no-data image in the failure
 * panel instead of rows.
 */
package com.fenlezo.zhe800campus.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.MyFavoriteActivity;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListFragment;
import com.fenlezo.zhe800campus.adapters.FavoriteShopAdapter;
import com.fenlezo.zhe800campus.beans.ShopTable;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.models.FragmentProperty;
import com.fenlezo.zhe800campus.models.Shop;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

/**
 * 用户收藏店铺Fragment
 */
public class UserFavoriteShopFragment extends BaseListFragment implements
		PullToRefreshBase.OnRefreshListener, View.OnClickListener,
		FavoriteShopAdapter.OnClickCancleImageListener {

	private FavoriteShopAdapter mListAdapter;
	public FragmentProperty mFragmentProperty;
	private RelativeLayout mLoadFailureRlayout;
	private ImageView mLoadErrorIv;
	private MyFavoriteActivity mActivity;
	private boolean mIsPullRefresh;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a MyFavoriteActivity, or this cast throws ClassCastException; onResume
		// and onCreateView both read fields of mActivity.
		mActivity = (MyFavoriteActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments are expected to carry this FragmentProperty, because onResume and
		// onCreateView read its postition.
		mFragmentProperty = (FragmentProperty) (getArguments() != null ? getArguments()
				.getSerializable("fragment_detail_argments")
				: null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 把Fragment注册到Activity
		mActivity.mUseFavoriteFragment[mFragmentProperty.postition] = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tab_integration_detail_fragment,
				null);

		initView(view);
		initListAdapter();
		registerListener();

		// Only the tab that is showing loads at creation; the other tabs stay empty until
		// something calls initData on them.
		if (mFragmentProperty.postition == mActivity.mCurrentPage) {
			// 做数据请求操作
			initData(true, false);
		}

		return view;
	}

	private void initView(View view) {
		isGridMode = false;
		mPullRefreshListView = (PullListView) view
				.findViewById(R.id.fragment_list);// 获取ListView对象
		mListView = mPullRefreshListView.getRefreshableView();
		// 加载失败显示的view
		mLoadFailureRlayout = (RelativeLayout) view
				.findViewById(R.id.load_failure);
		mLoadErrorIv = (ImageView) view.findViewById(R.id.iv_load_error);
	}

	private void initListAdapter() {
		mListAdapter = new FavoriteShopAdapter(mActivity);
		mListView.setAdapter(mListAdapter);
	}

	private void registerListener() {

		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnScrollListener(new MyOnScrollListener());
		mLoadFailureRlayout.setOnClickListener(this); // 加载失败重试点击监听器
		mListAdapter.setImageOnClickListener(this);// 取消收藏的图标点击监听器
	}

	/**
	 * Both flags are ignored here, because the shops are read synchronously from ShopTable on each
	 * call.
	 */
	public void initData(boolean isRenew, boolean isPullRefresh) {

		List<Shop> mList = ShopTable.getInstance().getAllShop();

		// The refresh indicator is stopped before the list is updated, so a pull always ends even
		// when the data has not changed.
		mPullRefreshListView.onRefreshComplete();// 下拉刷新返回数据完成后,更改状态

		if (Tao800Util.isEmpty(mList)) {
			// The empty list is still handed to the adapter, so removing the last shop clears the
			// rows under the no-data panel.
			mListAdapter.setList(mList);
			mListAdapter.notifyDataSetChanged();

			mLoadErrorIv.setImageResource(R.drawable.no_data);
			mLoadFailureRlayout.setVisibility(View.VISIBLE);

		} else {
			mListAdapter.setList(mList);
			mListAdapter.notifyDataSetChanged();
			mLoadFailureRlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Data comes from ShopTable in initData rather than from the base loader, so this callback and
	 * loadError have nothing to handle.
	 */
	@Override
	protected void handlerData(List allData, List currentData, boolean isLastPage) {
	}

	@Override
	protected void loadError(String msg, Throwable throwable,
			int currentPage) {
	}

	public BaseAdapter getListAdapter() {
		return mListAdapter;
	}

	@Override
	public void onRefresh() {
		initData(true, true);
	}

	@Override
	public void onClick(View v) {

		if (v == mLoadFailureRlayout) {
			initData(true, false);
		}

	}

	@Override
	public void deleteShop(String shopId) {

		ShopTable.getInstance().removeShop(shopId);
		// Reloading after the removal makes the list match the table again.
		initData(true, false);

	}
}
