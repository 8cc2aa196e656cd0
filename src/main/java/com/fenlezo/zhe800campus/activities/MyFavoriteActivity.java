/*
 * Shows the user's favourites as two swipeable pages, deals at position 0 and shops at 1, with a
 * PageIndicatorView tab strip kept in step with the ViewPager. The starting page comes from the
 * "favorite_type" extra, or from saved state when there is any. On resume and on every page
 * change, the fragment for the current page is asked to reload its data; the indicator follows the
 * pager through the scroll and selection callbacks.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PageIndicatorView;
import com.fenlezo.zhe800campus.fragments.UserFavoriteDealFragment;
import com.fenlezo.zhe800campus.fragments.UserFavoriteShopFragment;
import com.fenlezo.zhe800campus.models.FragmentProperty;
import com.fenlezo.zhe800campus.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页面
 */
public class MyFavoriteActivity extends BaseContainerActivity implements ViewPager.OnPageChangeListener, BaseLayout.OnLoadErrorListener {
	public static final int FAVORITE_DEAL = 0;
	public static final int FAVORITE_SHOP = 1;

	private ViewPager mViewPager;
	private UserFavoriteAdapter mAdapter;
	private PageIndicatorView mPageIndicatorView;
	private List<FragmentProperty> mFragmentPropertyList;
	private int mScrollState;
	/**
	 * Holds FAVORITE_DEAL or FAVORITE_SHOP, which are also pager positions.
	 */
	public int mCurrentPage;
	/**
	 * Sized by getPropertyTabs to one slot per page; getFragment reads from it.
	 */
	public Fragment[] mUseFavoriteFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layer_user_favorite);
		setTitleBar(R.drawable.ic_global_back, "我的收藏", -1);
		mCurrentPage = getIntent().getIntExtra(
		        "favorite_type",
		        FAVORITE_DEAL);

		if (savedInstanceState != null) {
			// Saved state overrides the intent extra.
			mCurrentPage = savedInstanceState.getInt(
			        "favorite_type",
			        FAVORITE_DEAL);
		}

		initExtra();
		initView();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			mCurrentPage = intent.getIntExtra(
			        "favorite_type",
			        FAVORITE_DEAL);
			// Only the indicator's checked tab is updated here, 100 ms later on its message queue;
			// mCurrentPage is already changed when the runnable runs.
			mPageIndicatorView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mPageIndicatorView.setTabCheck(mCurrentPage);
				}
			}, 100);
		}
		super.onNewIntent(intent);
	}

	private void updateData() {
		// Any page other than FAVORITE_SHOP is treated as a deal fragment; a slot that holds no
		// fragment is skipped.
		if (mCurrentPage != FAVORITE_SHOP) {
			if (mAdapter.getFragment(mCurrentPage) != null) {
				((UserFavoriteDealFragment) mAdapter.getFragment(mCurrentPage)).initData(true, false);
			}
		} else {
			if (mAdapter.getFragment(mCurrentPage) != null) {
				((UserFavoriteShopFragment) mAdapter.getFragment(mCurrentPage)).initData(true, false);
			}
		}
	}

	private void initExtra() {
		Intent intent = new Intent();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.favorite_viewPager);
		mAdapter = new UserFavoriteAdapter(this);
		mPageIndicatorView = (PageIndicatorView) findViewById(R.id.btn_page_indicator);
		mPageIndicatorView.setScreenWidth(ScreenUtil.WIDTH);
		// Must run before setAdapter, since the adapter's count and arguments come from
		// mFragmentPropertyList.
		mPageIndicatorView.initPropertyData(getPropertyTabs());

		mPageIndicatorView.setPageViewPager(mViewPager);
		mPageIndicatorView.initChecked(mCurrentPage);
		mPageIndicatorView.indicatorTranslate(mCurrentPage, 0f);
		mViewPager.setAdapter(mAdapter);
	}

	private void registerListener() {
		baseLayout.setOnLoadErrorListener(this);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the pager's live position, which can differ from mCurrentPage before
		// onPageSelected runs.
		mCurrentPage = mViewPager.getCurrentItem();
		outState.putInt("favorite_type", mCurrentPage);
		super.onSaveInstanceState(outState);
	}

	private List<FragmentProperty> getPropertyTabs() {
		// List order fixes page positions: index 0 deals, index 1 shops.
		mFragmentPropertyList = new ArrayList<FragmentProperty>(2);
		FragmentProperty fragmentProperty = new FragmentProperty();
		fragmentProperty.postition = FAVORITE_DEAL;
		fragmentProperty.title = "商品";
		mFragmentPropertyList.add(fragmentProperty);
		FragmentProperty shopProperty = new FragmentProperty();
		shopProperty.postition = FAVORITE_SHOP;
		shopProperty.title = "店铺";
		mFragmentPropertyList.add(shopProperty);
		mUseFavoriteFragment = new Fragment[mFragmentPropertyList.size()];
		return mFragmentPropertyList;
	}

	public void setBaseLayoutState(int loadState) {
		baseLayout.setLoadStats(loadState);
	}

	@Override
	protected void handleTitleBarEvent(int event) {
		switch (event) {
			// Event 3 has the same value as MainTabActivity.TITLE_LEFT_MODE and corresponds to the
			// back icon set in setTitleBar.
			case 3:{
				this.finish();
			}
				break;
	
			default:
				break;
		}
	}

	public void finish() {
		super.finish();
	}

	@Override
	public void onAgainRefresh() {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPageIndicatorView.indicatorTranslate(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		mPageIndicatorView.setTabCheck(position);
		updateData();
		// When idle, with no drag in progress, the indicator is snapped to the exact position;
		// during a drag onPageScrolled moves it.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mPageIndicatorView.indicatorTranslate(position, 0f);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
	}

	class UserFavoriteAdapter extends FragmentPagerAdapter {
		private Context mContext;

		public UserFavoriteAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			this.mContext = activity;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			Bundle bundle = new Bundle();
			// Each fragment gets its FragmentProperty (position and title) as a serializable
			// argument.
			bundle.putSerializable("fragment_detail_argments",
			        mFragmentPropertyList
			                .get(position));
			// Only position 1 builds the shop fragment; every other position builds the deal
			// fragment.
			if (position == FAVORITE_SHOP) {
				fragment = Fragment.instantiate(mContext, UserFavoriteShopFragment.class.getName(), bundle);
			} else {
				fragment = Fragment.instantiate(mContext, UserFavoriteDealFragment.class.getName(), bundle);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mFragmentPropertyList.size();
		}

		public Fragment getFragment(int position) {
			return mUseFavoriteFragment[position];
		}
	}

	public static void invoke(Activity activity) {
		// No "favorite_type" extra, so the page opens on deals.
		activity.startActivity(
		new Intent(activity, MyFavoriteActivity.class));
	}

}
