/*
 * Abstract base that keeps one deal list in two views, a big-picture grid and a plain list, and
 * switches between them either at once or with a 3D flip. showBigPicPage and showListPage carry
 * the scroll position across and store the mode in the mode_status preference (0 grid, 1 list).
 * They then call notifyTitleBar so subclasses can redraw the title bar. isRotatIng tells
 * subclasses that a flip is still running.
 */
package com.fenlezo.zhe800campus.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.BigPageListModeAdapter;
import com.fenlezo.zhe800campus.adapters.DealListAdapter;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.ScreenUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;
import com.fenlezo.zhe800campus.widget.Rotate3dView;

public abstract class BaseCategoryDealListActivity extends BaseListActivity {

    private Rotate3dView mLeftAnimation;
    private Rotate3dView mRightAnimation;

    protected boolean isRotatIng;
    protected BigPageListModeAdapter mGridViewAdapter;
    protected DealListAdapter mDealListAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAnim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initAnim() {
        ScreenUtil.setDisplay(this);
        // Angles run 0 to -90 for the outgoing view and 90 to 0 for the incoming one, centred at
        // half the screen width, over 800 ms; fillAfter keeps the end pose.
        mLeftAnimation = new Rotate3dView(0, -90, ScreenUtil.WIDTH / 2, 0);
        mRightAnimation = new Rotate3dView(90, 0, ScreenUtil.WIDTH / 2, 0);
        mLeftAnimation.setFillAfter(true);
        mLeftAnimation.setDuration(800);
        mRightAnimation.setFillAfter(true);
        mRightAnimation.setDuration(800);
        // Only the incoming animation has the listener, so isRotatIng spans that view's flip.
        mRightAnimation.setAnimationListener(mRotatIngListener);
    }
    
    protected void showBigPicPage(boolean isAnim) {
        isGridMode = true;
        int index = mListView.getFirstVisiblePosition();
        // The flip is skipped when Tao800Util.isThresholdMemory is true, falling back to an
        // instant switch.
        if (isAnim && !Tao800Util.isThresholdMemory()) {
            mPullRefreshGridView.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
            mPullRefreshListView.startAnimation(mLeftAnimation);
            mPullRefreshGridView.startAnimation(mRightAnimation);
            // Brings the incoming grid above the list so it is drawn on top.
            mPullRefreshGridView.bringToFront();
        } else {
            mPullRefreshGridView.clearAnimation();
            mPullRefreshListView.clearAnimation();
            mPullRefreshListView.setVisibility(View.GONE);
            mPullRefreshGridView.setVisibility(View.VISIBLE);
        }
        if (isAnim) {
            // List positions count header rows and grid positions do not: first visible list row 3
            // with one header becomes grid position 2.
            mGridView.setSelection(index == 0 ? 0 : index - mListView.getHeaderViewsCount());
            mGridViewAdapter.notifyDataSetInvalidated();
        }
        PreferencesUtils.putInteger("mode_status", 0);
        notifyTitleBar();
    }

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
        if (isAnim) {
            // Reverse mapping: grid position 2 with one list header becomes list row 3.
            mListView.setSelection(index == 0 ? 0 : index + mListView.getHeaderViewsCount());
        }
        PreferencesUtils.putInteger("mode_status", 1);
        notifyTitleBar();
    }
    
    /**
     * Called after every mode change to refresh the title bar.
     */
    protected abstract void notifyTitleBar();
    
    private Animation.AnimationListener mRotatIngListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            isRotatIng = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isRotatIng = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}
