/*
 * Hosts a two-page ViewPager of boutique list fragments, with a check button that serves as its
 * tab indicator, a category grid panel, a filter dialog and a sign-in prompt. onCreate builds the
 * fragment properties first, because both the fragment array size and the pager adapter's count
 * come from that list. It then sets up the views, the pager, the initial page, the category
 * adapter, the broadcast receiver and the listeners, in that order. The current page index lives
 * in mInitCheckFlag: it is saved under "bou_save" across recreation and updated by getCurrentFlag
 * and onPageSelected. A "category_switch" broadcast rebuilds the category grid; its receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.fenlezo.zhe800campus.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.adapters.CategoryAdapter;
import com.fenlezo.zhe800campus.beans.CategoryTable;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.BoutiqueFilterDialog;
import com.fenlezo.zhe800campus.components.CommonCheckBtn;
import com.fenlezo.zhe800campus.fragments.BoutiqueListFragment;
import com.fenlezo.zhe800campus.models.FragmentProperty;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.NetworkUtil;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class BoutiqueActivityNew extends BaseContainerActivity implements ViewPager.OnPageChangeListener,
		BaseLayout.OnLoadErrorListener {

	/**
	 * 顶部操作区
	 */
	private View mWrapSp;
	private GridView mCategoryGv;
	private TextView mCategoryFilter;
	private RelativeLayout mSignLayout;
	private CommonCheckBtn mCheckBtn;
	private LinearLayout mPanelLayout;
	private Button mToSign;

	/**
	 * ViewPager Fragment
	 */
	private ViewPager mBouViewPager;
	/**
	 * Last state reported by onPageScrollStateChanged; onPageSelected and handleTitleBarEvent read
	 * it to tell a drag from an idle or programmatic page change.
	 */
	private int mScrollState;
	private BoutiquePageAdapter mBoutPageAdapter;

	/**
	 * 数据
	 */
	private BoutiqueFilterDialog mFilterDialog;
	private CategoryAdapter mCategoryAdapter;
	private CategorySwitchReceiver mCategorySwitch;
	/**
	 * Index of the selected page, 0 or 1 with the two properties built here; restored from saved
	 * state before initData applies it.
	 */
	private int mInitCheckFlag = 0;
	/**
	 * Fragment的布局属性
	 */
	public List<FragmentProperty> mFragmentProperties;
	/**
	 * Sized in initView to match mFragmentProperties; getItem in the pager adapter does not write
	 * into it, so every slot is null-checked before use.
	 */
	public BoutiqueListFragment[] mFragments;
	/**
	 * Written only by setPanelLayoutVisible, so it always matches the panel's real visibility;
	 * setPanelLayout reads it to toggle.
	 */
	public boolean isPanelVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layer_boutique);
		if (savedInstanceState != null) {
			// Restore the page the user was on; without saved state the field keeps its default of
			// 0, the first page.
			mInitCheckFlag = savedInstanceState.getInt("bou_save");
		}
		// Must run before initView and initViewPager, since the fragment array length and the
		// adapter count are both taken from this list.
		initFragmentProperty();
		initView();
		initViewPager();
		initData();
		initCategoryAdapter(false);
		initReceiver();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The sign prompt and filter button are recomputed on each resume from the current
		// network, login and page state.
		initSignLayout();
		setFilterBtnVisible(getCurrentFlag());
		if (getCurrentFragment() != null) {
			getCurrentFragment().setAdvertiseLayout();
			getCurrentFragment().onFragmentResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the category panel on pause means it is never left open when the screen returns.
		setPanelLayoutVisible(false);
		if (getCurrentFragment() != null) {
			getCurrentFragment().setAdvertiseLayout();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCategorySwitch != null) {
			unregisterReceiver(mCategorySwitch);
			mCategorySwitch = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// getCurrentFlag reads the pager, so the saved index is the page showing now, not a stale
		// field value.
		outState.putInt("bou_save", getCurrentFlag());
	}

	private void initReceiver() {
		mCategorySwitch = new CategorySwitchReceiver();
		IntentFilter filter = new IntentFilter("category_switch");
		registerReceiver(mCategorySwitch, filter);
	}

	/**
	 * 初始化数据，创建与ViewPager相关联的Fragment属性的集合对象
	 */
	private void initFragmentProperty() {
		// Two properties with positions 0 and 1 give exactly two pages, matching the two check
		// button labels.
		mFragmentProperties = new ArrayList<FragmentProperty>();
		FragmentProperty property = new FragmentProperty();
		property.postition = 0;
		mFragmentProperties.add(property);
		property = new FragmentProperty();
		property.postition = 1;
		mFragmentProperties.add(property);
	}

	private void initView() {
		baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
		baseLayout.tvInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.ic_triangle_downward, 0);
		mWrapSp = findViewById(R.id.view_wrap_sp);
		mCategoryGv = (GridView) findViewById(R.id.gv_category);
		mToSign = (Button) findViewById(R.id.btn_to_sign);
		mCategoryFilter = (TextView) findViewById(R.id.btn_filter_category);
		mFilterDialog = new BoutiqueFilterDialog(this);
		mPanelLayout = (LinearLayout) findViewById(R.id.panelContent);
		mSignLayout = (RelativeLayout) findViewById(R.id.rlayout_sign);
		mCheckBtn = (CommonCheckBtn) findViewById(R.id.common_btn);
		// Label order follows page order: the first text is for page 0, the second for page 1.
		mCheckBtn.setCheckBtnText("正在热卖", "即将开始");
		// 设置Fragment个数
		mFragments = new BoutiqueListFragment[mFragmentProperties.size()];
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		mBoutPageAdapter = new BoutiquePageAdapter(this);
		mBouViewPager = (ViewPager) findViewById(R.id.bou_viewPager);
		mBouViewPager.setAdapter(mBoutPageAdapter);
		// Links the check button to the pager so the button can drive page changes.
		mCheckBtn.setViewPager(mBouViewPager);
	}

	private void initCategoryAdapter(boolean refresh) {
		// With refresh false this only builds the adapter if none exists yet; the broadcast
		// receiver passes true to replace it with a fresh category list.
		if (mCategoryAdapter == null || refresh) {
			mCategoryAdapter = new CategoryAdapter(this);
			mCategoryGv.setAdapter(mCategoryAdapter);
			mCategoryAdapter.setList(CategoryTable.getInstance()
					.getCategoryList());
		}
	}

	private void registerListener() {
		mToSign.setOnClickListener(this);
		mCategoryFilter.setOnClickListener(this);
		mWrapSp.setOnClickListener(this);
		baseLayout.setOnLoadErrorListener(this);
		mBouViewPager.setOnPageChangeListener(this);
	}

	private void initData() {
		// The check button, pager and indicator are all set to the same restored index; offset 0
		// places the indicator squarely on that tab.
		mCheckBtn.check(mInitCheckFlag);
		mBouViewPager.setCurrentItem(mInitCheckFlag);
		mCheckBtn.indicatorTranslate(true, mInitCheckFlag, 0);
	}

	private void initSignLayout() {
		// Offline hides the prompt, and a logged-out user always sees it. A logged-in user sees it
		// unless the stored "isSign" value equals DateUtil.getYearConcatDay() followed by the user
		// id, so the marker stops matching once that day string changes.
		if (!NetworkUtil.isConnected(this)) {
			setSignLayoutVisible(false);
		} else if (!Session2.isLogin()) {
			setSignLayoutVisible(true);
		} else if (Preferences
				.getInstance()
				.get("isSign")
				.equals(DateUtil.getYearConcatDay()
						+ Session2.getLoginUser().getId())) {
			setSignLayoutVisible(false);
		} else {
			setSignLayoutVisible(true);
		}
	}

	public void setSignLayoutVisible(boolean visible) {
		if (visible) {
			mSignLayout.setVisibility(View.VISIBLE);
		} else {
			mSignLayout.setVisibility(View.GONE);
		}
	}

	public void setTitleBar() {
		String title = getString(R.string.bottom_today_boutique) + "-全部";
		// mode_status 0 shows the list-mode icon on the right button; any other value shows the
		// big-mode icon.
		if (PreferencesUtils.getInteger("mode_status") == 0) {
			setTitleBar(R.drawable.btn_left_bg, title, R.drawable.btn_mode_list,
					getString(R.string.bottom_tomorrow_notice), "");
		} else {
			setTitleBar(R.drawable.btn_left_bg, title, R.drawable.btn_mode_big,
					getString(R.string.bottom_tomorrow_notice), "");
		}
	}

	public void setPanelLayoutVisible(boolean isVisible) {
		if (isVisible) {
			// The arrow on the title text points up while the panel is open and down while it is
			// closed.
			baseLayout.tvInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_triangle_upward, 0);
			mPanelLayout.setVisibility(View.VISIBLE);
			mWrapSp.setVisibility(View.VISIBLE);
		} else {
			baseLayout.tvInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_triangle_downward, 0);
			mWrapSp.setVisibility(View.GONE);
			mPanelLayout.setVisibility(View.GONE);
		}
		isPanelVisible = isVisible;
	}

	private void setPanelLayout() {
		// The panel opens only once the first page's fragment exists and its grid adapter has at
		// least one item; otherwise a tap on the title does nothing.
		if (mFragments[0] == null) {
			return;
		} else if (mFragments[0].getGridAdapter().getCount() <= 0) {
			return;
		}
		if (isPanelVisible) {
			setPanelLayoutVisible(false);
		} else {
			setPanelLayoutVisible(true);
		}
	}

	private void setFilterLayoutVisible() {
		// The category panel is closed first, so it and the filter dialog are never shown
		// together; the dialog itself toggles on each call.
		setPanelLayoutVisible(false);
		if (mFilterDialog.isShowing()) {
			mFilterDialog.dismiss();
		} else {
			mFilterDialog.show();
		}
	}

	private void setFilterBtnVisible(int position) {
		// The category filter button applies only to page 0 and is hidden on every other page.
		if (position == 0) {
			mCategoryFilter.setVisibility(View.VISIBLE);
		} else {
			mCategoryFilter.setVisibility(View.GONE);
		}
	}

	public void setBaseLayoutState(int loadState) {
		baseLayout.setLoadStats(loadState);
	}

	public BoutiqueListFragment getCurrentFragment() {
		int currentPosition = mBouViewPager.getCurrentItem();
		// May return null when the slot for the current page has not been set.
		return mFragments[currentPosition];
	}

	public CommonCheckBtn getComCheckBtn() {
		return mCheckBtn;
	}

	public int getCurrentFlag() {
		// Also refreshes mInitCheckFlag from the pager, so callers keep the field in step with the
		// visible page.
		mInitCheckFlag = mBouViewPager.getCurrentItem();
		return mInitCheckFlag;
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		// The overlay, sign button, title text and filter button are handled here; anything else
		// falls through to the base activity.
		if (v == mWrapSp) {
			setPanelLayoutVisible(false);
		} else if (v == mToSign) {
			Analytics.onEvent(Application.getInstance(), "t_check");
			SignActivity.invoke(this);
		} else if (v == baseLayout.tvInfo) {
			setPanelLayout();
		} else if (v == mCategoryFilter) {
			setFilterLayoutVisible();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void handleTitleBarEvent(int event) {
		switch (event) {
		// Event 3 opens the advance screen from the parent activity; event 4 asks the current
		// fragment to rotate its view.
		case 3:
			AdvanceActivity.invoke(getParent());
			break;
		case 4:
			// Rotation is skipped while the pager is being dragged.
			if (getCurrentFragment() != null) {
				if (mScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
					getCurrentFragment().rotateView();
				}
			}
			break;
		default:
			break;
		}
	}

	class CategorySwitchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again even though the filter registered only this action.
			if (intent.getAction().equals("category_switch")) {
				initCategoryAdapter(true);
			}
		}
	}

	@Override
	public void onAgainRefresh() {
		if (getCurrentFragment() != null) {
			getCurrentFragment().loadFragmentAgain();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		mCheckBtn.indicatorTranslate(false, position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		mInitCheckFlag = position;
		mCheckBtn.check(mInitCheckFlag);
		setFilterBtnVisible(mInitCheckFlag);
		// A newly selected page is resumed, and it loads its first batch only when its list
		// adapter is still empty, so swiping back to a loaded page does not refetch.
		if (mFragments[position] != null) {
			mFragments[position].onFragmentResume();
			if (mFragments[position].getListAdapter().getCount() == 0) {
				mFragments[position].initData(true, position);
			}
		}

		// The indicator snaps only when the change happened without scrolling, for example through
		// setCurrentItem; during a drag onPageScrolled keeps moving it.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCheckBtn.indicatorTranslate(true, position, 0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		this.mScrollState = state;
	}

	class BoutiquePageAdapter extends FragmentPagerAdapter {
		private Context mContext;

		public BoutiquePageAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
		}

		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			// Each page gets its FragmentProperty, and so its position, under the
			// "fragment_argments" key.
			bundle.putSerializable("fragment_argments",
					mFragmentProperties.get(position));
			BoutiqueListFragment fragment = (BoutiqueListFragment) BoutiqueListFragment
					.instantiate(mContext,
							BoutiqueListFragment.class.getName(), bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count follows the property list, which has two entries.
			return mFragmentProperties.size();
		}
	}
}
