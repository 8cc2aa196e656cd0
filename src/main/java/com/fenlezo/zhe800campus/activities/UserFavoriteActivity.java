/*
 * Hosts two favorite lists, sell-time reminders and regrouped deals, as UserFavoriteFragment pages
 * in a ViewPager that is kept in step with a PageIndicatorView tab strip. The start page comes
 * from the favorite_type extra or saved state, but a non-empty intent action forces the reminder
 * page unless the screen was opened from settings; that action string is also handed to the
 * reminder fragment. Each resume and each page change asks the current fragment to reload through
 * updateData. Closing the screen clears expired reminder deals and, unless the screen was opened
 * from settings, first launches MainTabActivity.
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
import android.text.TextUtils;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PageIndicatorView;
import com.fenlezo.zhe800campus.fragments.UserFavoriteFragment;
import com.fenlezo.zhe800campus.models.FragmentProperty;
import com.fenlezo.zhe800campus.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class UserFavoriteActivity extends BaseContainerActivity implements ViewPager.OnPageChangeListener, BaseLayout.OnLoadErrorListener {

    /**
     * Read from the isfromsetting extra; it decides whether finish goes back to MainTabActivity
     * and whether an intent action may force the reminder page.
     */
    private boolean isFromSetting;

    private List<FragmentProperty> mFragmentPropertyList;
    public static final int FAVORITE_SELL_TIP = 0;
    public static final int FAVORITE_SELL_GROUP = 1;
    /**
     * Sized by getPropertyTabs. getFragment reads entries from this array rather than from the
     * pager, so an entry that holds null makes updateData and cleanExpireDeals do nothing.
     */
    public Fragment[] mUseFavoriteFragment;
    private ViewPager mViewPager;
    public int mCurrentPage;
    /**
     * Last pager scroll state; onPageSelected snaps the indicator only when this is idle.
     */
    private int mScrollState;
    private PageIndicatorView mPageIndicatorView;
    private UserFavoriteAdapter mAdapter;
    /**
     * The launching intent's action string, passed to the reminder page as tip_time_millis.
     */
    private String mTipTimeMillis = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_user_favorite);
        setTitleBar(R.drawable.ic_global_back, "开卖提醒", R.drawable.btn_right_bg, "", "扫描");
        mCurrentPage = getIntent().getIntExtra("favorite_type", 0);
        if (savedInstanceState != null)
            mCurrentPage = savedInstanceState.getInt("favorite_type");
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
            mCurrentPage = intent.getIntExtra("favorite_type", 0);
            isFromSetting = intent.getBooleanExtra("isfromsetting", false);
            // The tab check is posted with a 100 ms delay. The intent action is not read again
            // here, so only the page and the settings flag change.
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
        if (mAdapter.getFragment(mCurrentPage) != null) {
            ((UserFavoriteFragment) mAdapter.getFragment(mCurrentPage))
                    .initData(true, false);
        }
    }

    private void initExtra() {
        Intent intent = getIntent();
        if (intent != null) {

            mTipTimeMillis = intent.getAction();
            isFromSetting = intent.getBooleanExtra("isfromsetting", false);
            // For example, a launch with a non-empty action and no isfromsetting opens page 0 even
            // if favorite_type was 1.
            if (!TextUtils.isEmpty(mTipTimeMillis) && !isFromSetting) {
                mCurrentPage = FAVORITE_SELL_TIP;
            }
        }
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.favorite_viewPager);
        mAdapter = new UserFavoriteAdapter(this);
        mPageIndicatorView = (PageIndicatorView) findViewById(R.id.btn_page_indicator);
        mPageIndicatorView.setScreenWidth(ScreenUtil.WIDTH);
        // getPropertyTabs creates mFragmentPropertyList and the fragment array, so it has to run
        // before setAdapter lets the adapter call getCount and getItem.
        mPageIndicatorView.initPropertyData(getPropertyTabs());
        mPageIndicatorView.setPageViewPager(mViewPager);
        mPageIndicatorView.initChecked(mCurrentPage);
        mPageIndicatorView.indicatorTranslate(mCurrentPage, 0);
        mViewPager.setAdapter(mAdapter);
    }

    private void registerListener() {
        baseLayout.setOnLoadErrorListener(this);
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Taken from the pager itself and stored under the same key that onCreate reads back.
        mCurrentPage = mViewPager.getCurrentItem();
        outState.putInt("favorite_type", mCurrentPage);
        super.onSaveInstanceState(outState);
    }

    class UserFavoriteAdapter extends FragmentPagerAdapter {
        private Context mContext;

        public UserFavoriteAdapter(FragmentActivity context) {
            super(context.getSupportFragmentManager());
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Every page gets its FragmentProperty; only the reminder page also gets the tip time.
            Bundle b = new Bundle();
            b.putSerializable("fragment_detail_argments", mFragmentPropertyList.get(position));
            if (position == FAVORITE_SELL_TIP) {

                b.putString("tip_time_millis", mTipTimeMillis);
            }
            return Fragment.instantiate(mContext, UserFavoriteFragment.class.getName(), b);
        }

        @Override
        public int getCount() {
            return mFragmentPropertyList.size();
        }

        public Fragment getFragment(int index) {
            return mUseFavoriteFragment[index];
        }

    }

    private List<FragmentProperty> getPropertyTabs() {
        // The position constants also serve as list indices, so the list must hold
        // FAVORITE_SELL_TIP first and FAVORITE_SELL_GROUP second.
        mFragmentPropertyList = new ArrayList<FragmentProperty>(2);
        FragmentProperty fragmentProperty = new FragmentProperty();
        fragmentProperty.postition = FAVORITE_SELL_TIP;
        fragmentProperty.title = "开卖提醒";
        mFragmentPropertyList.add(fragmentProperty);
        FragmentProperty heroesProperty = new FragmentProperty();
        heroesProperty.postition = FAVORITE_SELL_GROUP;
        heroesProperty.title = "重新开团";
        mFragmentPropertyList.add(heroesProperty);
        mUseFavoriteFragment = new Fragment[mFragmentPropertyList.size()];
        return mFragmentPropertyList;
    }

    public void setBaseLayoutState(int state) {
        baseLayout.setLoadStats(state);
    }

    @Override
    protected void handleTitleBarEvent(int eventID) {
        switch (eventID) {
            // Event 3 closes the screen and event 4 opens the scanner activity.
            case 3:
                finish();
                break;
            case 4:
                CaptureActivity.invoke(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAgainRefresh() {

    }


    private void cleanExpireDeals() {
        if (mAdapter.getFragment(FAVORITE_SELL_TIP) != null) {
            ((UserFavoriteFragment) mAdapter.getFragment(FAVORITE_SELL_TIP))
                    .cleanExpireDeals();
        }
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
        // During a drag, onPageScrolled already moves the indicator, so it is snapped to the new
        // page here only when the pager is idle.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mPageIndicatorView.indicatorTranslate(position, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }

    @Override
    public void finish() {
        // MainTabActivity is started before super.finish, so a screen not opened from settings
        // returns to the main tabs.
        if (!isFromSetting) {
            MainTabActivity.invoke(this);
        }
        // Expired reminders are removed on every close, whichever page is showing.
        cleanExpireDeals();
        super.finish();
    }

    /**
     * No extras: opens on page 0 unless the intent action forces it, and finish goes to
     * MainTabActivity.
     */
    public static void invoke(final Activity context) {
        context.startActivity(new Intent(context, UserFavoriteActivity.class));
    }


    public static void invoke(final Activity activity, boolean isFromSetting) {

        Intent intent = new Intent();
        intent.setClass(activity, UserFavoriteActivity.class);
        intent.putExtra("isfromsetting", isFromSetting);
        activity.startActivity(intent);
    }

    public static void invoke(final Activity activity, boolean isFromSetting, int currtentPage) {

        Intent intent = new Intent();
        intent.setClass(activity, UserFavoriteActivity.class);
        intent.putExtra("isfromsetting", isFromSetting);
        intent.putExtra("favorite_type", currtentPage);
        activity.startActivity(intent);
    }
}
