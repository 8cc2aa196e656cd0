/*
 * Base for deal-list fragments that switches between a list view and a grid "big picture" view,
 * with an optional 3D flip between them, and saves the chosen mode under "mode_status". The views
 * and loading helpers it uses come from BaseListFragment. A slide listener loads the next page
 * through the host activity when the user reaches the end, and clears a countdown thread when
 * sliding starts. The flip state in isRotatIng is kept by a listener on the incoming-view
 * animation only, so subclasses can check it to ignore input while a switch is in progress.
 */
package com.fenlezo.zhe800campus.activities.abstracts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.fenlezo.zhe800campus.activities.BoutiqueActivityNew;
import com.fenlezo.zhe800campus.adapters.BigPageListModeAdapter;
import com.fenlezo.zhe800campus.adapters.DealListAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.ScreenUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;
import com.fenlezo.zhe800campus.widget.Rotate3dView;
import com.fenlezo.zhe800campus.widget.SlideView;

/**
 * 该类专用于商品列表Fragment的基类
 */
public abstract class BaseDealListFragment extends BaseListFragment {

	protected DealListAdapter mDealListAdapter;
	protected BigPageListModeAdapter mGridViewAdapter;
	/**
	 * Kept from onAttach so the slide listener can reach the host; onLastPage casts it to
	 * BoutiqueActivityNew, so this fragment must be hosted by that activity.
	 */
	private Activity mActivity;
	/**
	 * Interrupted and cleared both when a slide starts and in onDestroy.
	 */
	private Thread mCountdownThread;
	/**
	 * 大图模式切换动画效果
	 */
	private Rotate3dView mLeftAnimation;
	private Rotate3dView mRightAnimation;
	/**
	 * True only while mRightAnimation runs; since both animations last 800 ms, this covers the
	 * whole switch.
	 */
	protected boolean isRotatIng;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after onAttach, so getActivity() inside initAnim already returns the host.
		initAnim();
	}

	protected SlideView.OnSlideListener refreshListener = new SlideView.OnSlideListener() {
		@Override
		public void onSlide(View view) {
			clearCountdownThread();
		}

		@Override
		public void onLastPage(boolean isScorllCancel) {
			// Loads more only if the scroll was not cancelled, no request is running and the last
			// page has not been reached, so a repeated end-of-list event cannot start a second
			// request.
			if (!isScorllCancel && !isLoading() && !isLastPage()) {
				((BoutiqueActivityNew) mActivity)
						.setBaseLayoutState(BaseLayout.LOADING_PROGRESS);
				loadNextPageData();
			}
		}

		private void clearCountdownThread() {
			if (mCountdownThread != null) {
				mCountdownThread.interrupt();
				mCountdownThread = null;
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCountdownThread != null) {
			mCountdownThread.interrupt();
			mCountdownThread = null;
		}
	}

	/**
	 * 初始化大图模式切换动画
	 */
	protected void initAnim() {
		// Screen metrics are read first because both rotations pivot on ScreenUtil.WIDTH / 2.
		ScreenUtil.setDisplay(getActivity());
		mLeftAnimation = new Rotate3dView(0f, -90f, ScreenUtil.WIDTH / 2, 0);
		mRightAnimation = new Rotate3dView(90f, 0f, ScreenUtil.WIDTH / 2, 0);
		// Fill-after keeps each view in its end state; the equal durations make the outgoing and
		// incoming halves finish together.
		mLeftAnimation.setFillAfter(true);
		mLeftAnimation.setDuration(800);
		mRightAnimation.setFillAfter(true);
		mRightAnimation.setDuration(800);
		// Only the incoming animation is observed, and it alone drives isRotatIng.
		mRightAnimation.setAnimationListener(mRotatIngListener);
	}

	/**
	 * 切换到大图模式
	 * 
	 * @param isAnim
	 *            是否播放切换动画
	 */
	protected void showBigPicPage(boolean isAnim) {
		isGridMode = true;
		int index = mListView.getFirstVisiblePosition();
		// Both views stay visible while they animate; with no animation, or when isThresholdMemory
		// is true, the list is hidden at once instead.
		if (isAnim && !Tao800Util.isThresholdMemory()) {
			mPullRefreshGridView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mPullRefreshListView.startAnimation(mLeftAnimation);
			mPullRefreshGridView.startAnimation(mRightAnimation);
			mPullRefreshGridView.bringToFront();
		} else {
			mPullRefreshGridView.clearAnimation();
			mPullRefreshListView.clearAnimation();
			mPullRefreshListView.setVisibility(View.GONE);
			mPullRefreshGridView.setVisibility(View.VISIBLE);
		}
		if (isAnim){
			// The list position includes header views but the grid has none, so they are
			// subtracted: with 1 header and list position 5, the grid shows item 4. Position 0
			// maps to 0.
			mGridView.setSelection(index == 0 ? 0 : index - mListView.getHeaderViewsCount());
			mGridViewAdapter.notifyDataSetInvalidated();
		}
		// 0 records grid mode and 1 records list mode.
		PreferencesUtils.putInteger("mode_status", 0);
		notifyTitleBar();
	}

	/**
	 * 切换到列表模式
	 * 
	 * @param isAnim
	 *            是否播放切换动画
	 */
	protected void showListPage(boolean isAnim) {
		isGridMode = false;
		int index = mGridView.getFirstVisiblePosition();
		if (isAnim && !Tao800Util.isThresholdMemory()) {
			mPullRefreshGridView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mPullRefreshGridView.startAnimation(mLeftAnimation);
			mPullRefreshListView.startAnimation(mRightAnimation);
			mPullRefreshListView.bringToFront();
		} else {
			mPullRefreshGridView.clearAnimation();
			mPullRefreshListView.clearAnimation();
			mPullRefreshGridView.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
		}
		// The reverse of the grid mapping: grid position 4 with 1 header becomes list position 5.
		// The position is carried over only when animating.
		if (isAnim)
			mListView.setSelection(index == 0 ? 0 : mListView
					.getHeaderViewsCount()
					+ index);
		PreferencesUtils.putInteger("mode_status", 1);
		notifyTitleBar();
	}

	private Animation.AnimationListener mRotatIngListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			isRotatIng = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			isRotatIng = false;
		}
	};

	protected abstract void notifyTitleBar();
}
