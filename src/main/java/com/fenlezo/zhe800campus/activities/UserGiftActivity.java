/*
 * Shows the user's gifts in a two-page ViewPager of UserGiftListFragment pages, switched by
 * swiping or through a CommonCheckBtn tab control. onCreate builds the page descriptors first,
 * then the pager and adapter, then selects the starting page, so the adapter's count and the
 * fragment array exist before the pager asks for pages. Page-change callbacks keep the tab check
 * state and indicator in step with the pager, and start a first load for a page whose list is
 * still empty. A retry from the base layout's error view reloads whichever page is current.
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
import com.fenlezo.zhe800campus.components.CommonCheckBtn;
import com.fenlezo.zhe800campus.fragments.UserGiftListFragment;
import com.fenlezo.zhe800campus.models.FragmentProperty;

import java.util.ArrayList;
import java.util.List;

public class UserGiftActivity extends BaseContainerActivity implements ViewPager.OnPageChangeListener,
        BaseLayout.OnLoadErrorListener {

    private ViewPager mViewPager;

    /**
     * Last scroll state reported by the pager; onPageSelected reads it to decide whether to snap
     * the indicator.
     */
    private int mScrollState;

    private GiftPageAdapter mPageAdapter;

    private CommonCheckBtn mCheckBtn;

    /**
     * Index of the selected page; it starts at 0, so the first tab is shown on open, and
     * onPageSelected keeps it current.
     */
    public int mCheckedPosition = 0;

    /**
     * One slot per page, allocated in initFragmentProperty; this class only reads it through
     * getFragment, so a slot stays null until something assigns it, which is why every read is
     * null-checked.
     */
    public UserGiftListFragment[] mFragments;

    public List<FragmentProperty> mFragmentProperties = new ArrayList<FragmentProperty>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_user_gift);
        setTitleBar((R.drawable.ic_global_back), "我的礼品", -1);
        initFragmentProperty();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 设置Fragment参数标示
     */
    private void initFragmentProperty() {
        // Each descriptor carries its page index, and getItem hands it to that page's fragment;
        // list order is page order, matching the order of the two tab labels set in initView.
        FragmentProperty mPro = new FragmentProperty();
        mPro.postition = 0;
        mFragmentProperties.add(mPro);

        FragmentProperty mPro2 = new FragmentProperty();
        mPro2.postition = 1;
        mFragmentProperties.add(mPro2);

        // Sized from the descriptor list so getFragment indexes match adapter positions; it must
        // come after both descriptors are added.
        mFragments = new UserGiftListFragment[mFragmentProperties.size()];

    }

    /**
     * 初始化View
     */
    private void initView() {
        // The loading state is shown here, and this class never clears it itself;
        // setBaseLayoutState exposes it so other code can change it.
        baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        mPageAdapter = new GiftPageAdapter(this);
        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        mCheckBtn = (CommonCheckBtn)findViewById(R.id.common_btn);
        mCheckBtn.setCheckBtnText("兑换商品", "抽奖商品");
        mViewPager.setAdapter(mPageAdapter);
        mCheckBtn.setViewPager(mViewPager);
        baseLayout.setOnLoadErrorListener(this);
        mViewPager.setOnPageChangeListener(this);

    }

    /**
     * 初始化数据请求
     */
    private void initData() {
        // Puts the starting page into the tab control, the pager and the indicator, with zero
        // offset because no scroll has happened yet.
        mCheckBtn.check(mCheckedPosition);
        mViewPager.setCurrentItem(mCheckedPosition);
        mCheckBtn.indicatorTranslate(true, mCheckedPosition, 0);
    }

    /**
     * 设置BaseLaout加载状态
     * 
     * @param state
     */
    public void setBaseLayoutState(int state) {
        baseLayout.setLoadStats(state);
    }

    /**
     * 获取CommonCheckBtn
     * 
     * @return
     */
    public CommonCheckBtn getCommCheckBtn() {
        return mCheckBtn;
    }

    @Override
    public void onAgainRefresh() {
        // Retry reloads only the visible page, and does nothing when that page's slot in
        // mFragments is null.
        int position = mViewPager.getCurrentItem();
        if (mPageAdapter.getFragment(position) != null) {
            mPageAdapter.getFragment(position).loadFragmentAgain();
        }

    }

    @Override
    protected void handleTitleBarEvent(int button) {
        switch (button) {
            // Button code 3 closes the screen; every other code is ignored.
            case 3:
                finish();
                break;

            default:
                break;
        }
    }

    public static void invoke(Activity activity) {
        activity.startActivity(new Intent(activity, UserGiftActivity.class));
    }

    /**
     * 切页监听
     */
    @Override
    public void onPageScrolled(int currentTab, float relativeScroll, int offSet) {
        // While dragging, the indicator follows the pager proportionally; halfway from page 0 to
        // page 1 arrives as currentTab 0 and relativeScroll 0.5.
        mCheckBtn.indicatorTranslate(false, currentTab, relativeScroll);
    }

    @Override
    public void onPageSelected(int currentTab) {
        mCheckedPosition = currentTab;
        mCheckBtn.check(mCheckedPosition);
        if (mPageAdapter.getFragment(currentTab) != null) {
            mPageAdapter.getFragment(currentTab).onFragmentResume();
            // Lazy first load: only a page whose list adapter holds no rows is asked to load, so
            // returning to a filled page does not refetch.
            if (mPageAdapter.getFragment(currentTab).getListAdapter().getCount() == 0) {
                mPageAdapter.getFragment(currentTab).initData(true, false, currentTab);
            }
        }
        // The indicator is snapped only when the pager is idle; while a swipe is settling,
        // onPageScrolled is still moving it.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCheckBtn.indicatorTranslate(true, currentTab, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int scrollState) {
        mScrollState = scrollState;

    }

    /**
     * 内部适配器类
     * 
     */
    class GiftPageAdapter extends FragmentPagerAdapter {
        private Context mContext;

        public GiftPageAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its fragment manager holds no fragment for
            // the position; the new fragment gets its FragmentProperty under "fragment_argments".
            Bundle args = new Bundle();
            args.putSerializable("fragment_argments", mFragmentProperties.get(position));
            return Fragment.instantiate(mContext,
                UserGiftListFragment.class.getName(), args);
        }

        @Override
        public int getCount() {
            return mFragmentProperties.size();
        }

        /**
         * Returns the slot from mFragments, not the instance getItem created, so the result may be
         * null.
         */
        public UserGiftListFragment getFragment(int position) {
            return mFragments[position];
        }
    }

}
