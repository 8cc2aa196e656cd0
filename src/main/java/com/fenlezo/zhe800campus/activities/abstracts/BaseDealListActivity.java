/*
 * Deal list screens that can switch between a big-picture grid and a plain list, flipping between
 * them with a 3D rotation. The two Rotate3dView animations are built once in initAnim.
 * showBigPicPage and showListPage reuse them in opposite roles, keep the scroll position across
 * the switch, save the chosen mode under "mode_status" and then call notifyTitleBar. isRotatIng is
 * true only while the incoming half of a flip is running.
 */
package com.fenlezo.zhe800campus.activities.abstracts;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.fenlezo.zhe800campus.adapters.BigPageListModeAdapter;
import com.fenlezo.zhe800campus.adapters.DealListAdapter;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.ScreenUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;
import com.fenlezo.zhe800campus.widget.Rotate3dView;

/**
 * 大图清单页面 商品列表
 */
public abstract class BaseDealListActivity extends BaseListActivity {

    /**
     * 构件
     */
    protected BigPageListModeAdapter mGridViewAdapter;
    /**
     * Adapter for the plain list mode.
     */
    protected DealListAdapter mDealListAdapter;
    /**
     * Wraps the grid; it is shown, hidden and rotated as a unit.
     */
    protected LinearLayout mPullGridViewLayer;

    private Rotate3dView mLeftAnimation;
    private Rotate3dView mRightAnimation;

    /**
     * Set and cleared by mRotatIngListener, which is attached only to mRightAnimation, the
     * incoming half of every flip.
     */
    protected boolean isRotatIng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAnim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化动画效果
     */
    protected void initAnim() {
        ScreenUtil.setDisplay(this);
        mLeftAnimation = new Rotate3dView(0.0f, -90.0f, ScreenUtil.WIDTH / 2, 0.0f);
        mRightAnimation = new Rotate3dView(90.0f, 0.0f, ScreenUtil.WIDTH / 2, 0.0f);
        mLeftAnimation.setFillAfter(true);
        mLeftAnimation.setDuration(800L);
        mRightAnimation.setFillAfter(true);
        mRightAnimation.setDuration(800L);
        mRightAnimation.setAnimationListener(mRotatIngListener);
    }

    /**
     * Covers the incoming half only, since the two halves run at the same time with the same
     * duration.
     */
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

    /**
     * 展示大图页
     *
     * @param isAnim 是否有动画
     */
    protected void showBigPicPage(boolean isAnim) {
        // With animation on a device above the memory threshold, both views stay visible while the
        // list rotates out and the grid rotates in and is raised on top. On a low-memory device,
        // or without animation, the list is simply hidden.
        isGridMode = true;
        int index = mListView.getFirstVisiblePosition();
        if (isAnim && !Tao800Util.isThresholdMemory()) {
            mPullGridViewLayer.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
            mPullRefreshListView.startAnimation(mLeftAnimation);
            mPullGridViewLayer.startAnimation(mRightAnimation);
            mPullGridViewLayer.bringToFront();
        } else {
            mPullGridViewLayer.clearAnimation();
            mPullRefreshListView.clearAnimation();
            mPullRefreshListView.setVisibility(View.GONE);
            mPullGridViewLayer.setVisibility(View.VISIBLE);
        }
        if (isAnim) {
            // The grid position is the list's first visible position minus the list header count,
            // except that 0 stays 0. For example, position 5 with one header gives 4. This only
            // happens when isAnim is true, even if the memory check skipped the actual rotation.
            mGridView.setSelection(index == 0 ? 0 : index - mListView.getHeaderViewsCount());
            mGridViewAdapter.notifyDataSetInvalidated();
        }
        PreferencesUtils.putInteger("mode_status", 0);//默认大图模式存储
        notifyTitleBar();
    }


    /**
     * 展示普通列表
     *
     * @param isAnim 是否有动画
     */
    protected void showListPage(boolean isAnim) {
        // The reverse of showBigPicPage: the grid rotates out and the list rotates in and is
        // raised on top, or the grid is hidden outright.
        isGridMode = false;
        int index = mGridView.getFirstVisiblePosition();
        if (isAnim && !Tao800Util.isThresholdMemory()) {
            mPullGridViewLayer.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
            mPullGridViewLayer.startAnimation(mLeftAnimation);
            mPullRefreshListView.startAnimation(mRightAnimation);
            mPullRefreshListView.bringToFront();
        } else {
            mPullGridViewLayer.clearAnimation();
            mPullRefreshListView.clearAnimation();
            mPullGridViewLayer.setVisibility(View.GONE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
        }
        if (isAnim) {
            // Adds the header count back. For example, grid position 4 with one header gives list
            // position 5, and 0 stays 0.
            mListView.setSelection(index == 0 ? 0 : (index + mListView.getHeaderViewsCount()));
        }
        PreferencesUtils.putInteger("mode_status", 1);//默认小图模式存储
        notifyTitleBar();
    }

    /**
     * 切换按钮，Titlebar上的按钮名称等为 未切换前模型
     */
    protected abstract void notifyTitleBar();
}
