/*
 * Runs one tab of the deals screen hosted by BoutiqueActivityNew: it reads its FragmentProperty
 * from the arguments, builds a pull-to-refresh list and a pull-to-refresh grid that share one
 * result list, and requests deals from a URL chosen by the tab position. Load state is kept per
 * fragment in mLoadState and pushed to the activity's shared layout only while this tab is
 * current, so onFragmentResume can replay it after a tab switch. Only tab 0 owns an advertising
 * header, and each use of it is guarded by a position 0 check. Call order matters: onAttach sets
 * mActivity, onCreate reads the property and builds the ad, onCreateView builds views and
 * adapters, and onActivityCreated starts the first load.
 */
package com.fenlezo.zhe800campus.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.BoutiqueActivityNew;
import com.fenlezo.zhe800campus.activities.abstracts.BaseDealListFragment;
import com.fenlezo.zhe800campus.adapters.BigPageListModeAdapter;
import com.fenlezo.zhe800campus.adapters.DealListAdapter;
import com.fenlezo.zhe800campus.components.AdvertiseLayout;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullGridView;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.FragmentProperty;
import com.fenlezo.zhe800campus.parser.ModelParser;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.Date;
import java.util.List;

/**
 * 今日精品
 * 
 */
public class BoutiqueListFragment extends BaseDealListFragment implements PullToRefreshBase.OnRefreshListener {
    /**
     * Bundle key under which the host must put the FragmentProperty; onCreate reads it back with
     * getSerializable.
     */
    private static final String FRAGMENT_ARGMENTS = "fragment_argments";

    private BoutiqueActivityNew mActivity;

    private ImageView mToSellingFinishImg;// 即将开抢底部提示图片

    public FragmentProperty mFragmentProperty;// 每个fragment所需的项目属性

    /**
     * Last state passed to setBaseLayoutLoadState, kept even while another tab is shown so
     * onFragmentResume can restore it; 0 before any call.
     */
    private int mLoadState = 0;

    /**
     * 广告
     */
    private AdvertiseLayout mAdvertiseLayout;

    /**
     * 今日精品过滤条件上传的参数
     */
    private String mBeginTime = "-2", mIsFilterEnded;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to BoutiqueActivityNew; any other host activity throws
        // ClassCastException here.
        mActivity = (BoutiqueActivityNew) activity;
    }

    @Override
    protected void notifyTitleBar() {
        mActivity.setTitleBar();
    }

    /**
     * Called when the tab becomes visible again: it reapplies the stored view mode and pushes the
     * saved mLoadState, because the activity's layout may still show another tab's state.
     */
    public void onFragmentResume() {
        initMode();
        setBaseLayoutLoadState(mLoadState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mFragmentProperty stays null, and later methods read its postition
        // directly, so the fragment needs arguments holding this key.
        mFragmentProperty = (getArguments() != null) ? (FragmentProperty) getArguments().getSerializable(FRAGMENT_ARGMENTS)
                : null;
        // The ad is built here for tab 0 because onCreateView adds it to the list as a header.
        if (mFragmentProperty != null && mFragmentProperty.postition == 0)
            initAdvertise();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mSurrortView = inflater.inflate(R.layout.tab_page_deal_list_fragment, null);
        // initView must run first, since initDealAdapter and registerListener use the list and
        // grid views it looks up.
        initView(mSurrortView);
        initDealAdapter();
        registerListener();
        return mSurrortView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores this instance in the activity's array at its tab position on every resume, so the
        // activity can reach the live fragment for each tab.
        mActivity.mFragments[mFragmentProperty.postition] = this;
    }

    private void initView(View mSurrortView) {

        // 即将开抢页面底部图片
        mToSellingFinishImg = (ImageView) mSurrortView.findViewById(R.id.to_selling_finish);

        // 精品列表可下拉视图
        mPullRefreshListView = (PullListView) mSurrortView.findViewById(R.id.fragment_list);
        mListView = mPullRefreshListView.getRefreshableView();// 得到可下拉视图

        mPullRefreshGridView = (PullGridView) mSurrortView.findViewById(R.id.list_pull_gride_view);
        mGridView = mPullRefreshGridView.getRefreshableView();// 得到可下拉视图
    }

    /**
     * Builds the banner request from platform, city id ("1" when no city is set) and partner id,
     * then hands the resulting URL to the layout to load.
     */
    private void initAdvertise() {
        mAdvertiseLayout = new AdvertiseLayout(mActivity);
        mAdvertiseLayout.setBannerAnalsKey("b");
        ParamBuilder pb = new ParamBuilder();
        pb.append("platform", "android");
        pb.append("cityid", Settings.city != null ? Settings.city.id : "1");
        pb.append("channelid", Config.PARTNER_ID);
        mAdvertiseLayout.initData(Tao800API.parseGetUrl(pb.getParamList(), "http://m.api.shop.example/mall/banner.json"));
    }

    /**
     * 初始化精品列表适配器
     */
    private void initDealAdapter() {
        mGridViewAdapter = new BigPageListModeAdapter(mActivity);
        mGridView.setAdapter(mGridViewAdapter);
        mGridViewAdapter.setDayTime(0);

        mDealListAdapter = new DealListAdapter(mActivity);
        mDealListAdapter.setDayTime(0);
        // The header is added before setAdapter, which older ListView versions require.
        if (mFragmentProperty.postition == 0)
            mListView.addHeaderView(mAdvertiseLayout);
        mListView.setAdapter(mDealListAdapter);
        
    }

    private void registerListener() {
        // One listener serves both pull views, so a pull on either the list or the grid ends in
        // onRefresh.
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnScrollListener(new MyOnScrollListener());
        mPullRefreshGridView.setOnRefreshListener(this);
        mPullRefreshGridView.setOnScrollListener(new MyOnScrollListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the tab matching the activity's current flag loads on creation; other tabs load
        // only when initData is called for them later.
        if (mFragmentProperty.postition == mActivity.getCurrentFlag()) {
            LogUtil.d("onResume.....onActivityCreated" + mActivity.getCurrentFlag() + "-----" + mFragmentProperty.postition);
            initData(false, mFragmentProperty.postition);
        }
        initMode();
    }

    /**
     * 初始化模式
     */
    public void initMode() {
        // Stored mode_status 0 selects the big-picture grid and any other value the list; false
        // skips the flip animation.
        if (PreferencesUtils.getInteger("mode_status") == 0) {
            showBigPicPage(false);
        } else {
            showListPage(false);
        }
    }

    public void initData(boolean isNext, int flag) {
        // On the upcoming tab at 20:00 or later the bottom image is shown instead and no request
        // is sent.
        if (ifToSellingFinish())
            return;

        // A request still in flight is cancelled before the new one starts.
        if (isLoading()) {
            // 取消上次请求
            cancelRequest();
        }

        // Grid pull-to-refresh stays off while loading and is turned back on in handlerData or
        // loadError.
        mPullRefreshGridView.setPullToRefreshEnabled(false);
        mPullRefreshGridView.setBackToTopView();
        mPullRefreshListView.setBackToTopView();
        // With no rows yet, tab 0 hides its ad so the loading view stands alone; with rows already
        // shown, the loading state appears only in grid mode.
        if (mGridViewAdapter.getCount() == 0) {
            if (mFragmentProperty.postition == 0)
                mAdvertiseLayout.setVisibility(View.GONE);
            setBaseLayoutLoadState(BaseLayout.LOADING_PROGRESS);
        } else if (isGridMode) {
            // 大图模式下已有数据时同样显示加载状态
            setBaseLayoutLoadState(BaseLayout.LOADING_PROGRESS);
        }

        ParamBuilder param = new ParamBuilder();
        setPageIndexKey("limit");
        setPageCountKey("offset");
        String url = "";

        // Tab 0 requests hot deals with the filter values and device model; tab 1 requests
        // upcoming deals with no parameters; any other flag leaves the URL empty.
        if (flag == 0) {
            // 如果过滤条件上传参数不为空
            if (!TextUtils.isEmpty(mIsFilterEnded)) {
                // mIsFilterEnded is "0" after loadFilterData asked for filtering and empty
                // otherwise, so oos is sent only in the first case.
                param.append("oos", mIsFilterEnded);
            }
            if (!TextUtils.isEmpty(mBeginTime)) {
                param.append("beginTime", mBeginTime);
            }
            param.append("model", Build.MODEL);
            url = "http://zapi.shop.example/deals/hot_deals";
        } else if (flag == 1) {
            url = "http://zapi.shop.example/deals/will_hot_deals";
        }
        // 如果是新的请求，即会将以前的数据全部清除
        if (isNext) {
            // isNext true goes through immediateLoadData and false through reLoadData, both with
            // request code 122 and the "deals" name.
            immediateLoadData(Tao800API.parseGetUrl(param.getParamList(), url), 122,
                    "deals");
        } else {
            reLoadData(Tao800API.parseGetUrl(param.getParamList(), url), 122, "deals");
        }
    }

    /**
     * 是否为即将开抢的fragment
     * 
     * @return
     */
    private boolean ifToSellingFinish() {
        // True only for tab 1 at hour 20 or later: 20:05 on tab 1 gives true, 19:59 on tab 1 or
        // any hour on tab 0 gives false. The image visibility follows the result, so each call
        // also updates the view.
        boolean ifToSellingFinish = true;
        int nowHour = new Date().getHours();
        if (mFragmentProperty.postition == 1 && nowHour >= 20) {
            ifToSellingFinish = true;
        } else {
            ifToSellingFinish = false;
        }
        if (ifToSellingFinish) {
            mToSellingFinishImg.setVisibility(View.VISIBLE);
        } else {
            mToSellingFinishImg.setVisibility(View.GONE);
        }
        return ifToSellingFinish;
    }

    public BaseAdapter getListAdapter() {
        return mDealListAdapter;
    }

    public BaseAdapter getGridAdapter() {
        return mGridViewAdapter;
    }

    public void showListPageFragment(boolean isAnim) {
        showListPage(isAnim);
    }

    /**
     * 翻转动画
     */
    public void rotateView() {
        // Does nothing while a flip runs or while the grid has no rows; otherwise closes the
        // activity's panel if open and flips to the mode opposite the stored mode_status (0 goes
        // to the list, else to the big picture), with animation.
        if (isRotatIng)
            return;
        if (mGridViewAdapter.getCount() == 0)
            return;
        if (mActivity.isPanelVisible) {
            mActivity.setPanelLayoutVisible(false);
        }
        if (PreferencesUtils.getInteger("mode_status") == 0) {
            showListPage(true);
        } else {
            showBigPicPage(true);
        }

    }

    /**
     * 广告位滚动时停止滚动
     */
    public void setAdvertiseLayout() {
        // The null check covers tabs other than 0, which never build the ad.
        if (mAdvertiseLayout != null && mAdvertiseLayout.srollAbility()) {
            mAdvertiseLayout.stopSroll();
        }
    }

    /**
     * 加载Fragment的数据
     */
    public void loadFragmentAgain() {
        // Ignored while a load runs; otherwise shows the loading state and asks the base class to
        // repeat the last load.
        if (isLoading())
            return;
        setBaseLayoutLoadState(BaseLayout.LOADING_PROGRESS);
        againLoadData();
    }

    /**
     * 设置精品界面的加载状态
     * 
     * @param loadState
     */
    private void setBaseLayoutLoadState(int loadState) {
        // The state is stored first so a hidden tab keeps it; only the current tab writes to the
        // activity's shared layout.
        mLoadState = loadState;
        if (mActivity.getCurrentFlag() == mFragmentProperty.postition)
            mActivity.setBaseLayoutState(mLoadState);
    }

    /**
     * 精品查询数据
     * 
     * @param beginTime
     *            开始时间
     * @param ifFilterEnted
     *            是否过滤掉没有库存的产品
     */
    public void loadFilterData(String beginTime, boolean ifFilterEnted) {
        // Only tab 0 uses filters: ifFilterEnted true sends oos=0, false drops oos, then a load
        // starts with isNext true. Other tabs ignore the call.
        if (mFragmentProperty.postition == 0) {
            this.mIsFilterEnded = ifFilterEnted ? "0" : "";
            this.mBeginTime = beginTime;
            setBaseLayoutLoadState(BaseLayout.LOADING_PROGRESS);
            initData(true, 0);
        }
    }

    @Override
    protected void handlerData(List allData, List currentData, boolean isLastPage) {
        // Turns grid pull-to-refresh back on and ends both refresh animations before the data is
        // swapped.
        setBaseLayoutLoadState(BaseLayout.LOADED_OK);
        mPullRefreshGridView.setPullToRefreshEnabled(true);
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshGridView.onRefreshComplete();
        // Both adapters get the same full list, so switching modes shows the same rows without
        // reloading.
        mGridViewAdapter.setList(allData);
        mDealListAdapter.setList(allData);
        mGridViewAdapter.notifyDataSetChanged();
        mDealListAdapter.notifyDataSetChanged();
        refreshTabText();
        // An empty result shows a toast; a non-empty one brings back the tab 0 ad that initData
        // may have hidden.
        if (Tao800Util.isEmpty(allData)) {
            Tao800Util.showToast(mActivity, R.string.refresh_no_data);
        } else {
            if (mFragmentProperty.postition == 0)
                mAdvertiseLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshTabText() {
        // Tab labels come from ModelParser's static counts, so either tab's load updates both
        // labels; an empty count leaves the plain label.
        if (TextUtils.isEmpty(ModelParser.SELLING_DEAL_COUNT)) {
            mActivity.getComCheckBtn().setLeftBtnText("正在热卖");
        } else {
            mActivity.getComCheckBtn().setLeftBtnText("正在热卖(" + ModelParser.SELLING_DEAL_COUNT + ")");
        }
        if (TextUtils.isEmpty(ModelParser.TO_SELLING_DEAL_COUNT)) {
            mActivity.getComCheckBtn().setRightBtnText("即将开始");
        } else {
            mActivity.getComCheckBtn().setRightBtnText("即将开始(" + ModelParser.TO_SELLING_DEAL_COUNT + ")");
        }

    }

    private void analysisForRequest() {
        if (PreferencesUtils.getInteger("mode_status") == 0) {
            Analytics.onEvent(mActivity, "today", "t:0,c:,p:" + getCurrentLoadingPage());
        } else {
            Analytics.onEvent(mActivity, "today", "t:1,c:,p:" + getCurrentLoadingPage());
        }
    }

    @Override
    protected void loadError(String errorInfo, Throwable throwable, int currentPage) {
        mPullRefreshGridView.setPullToRefreshEnabled(true);
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshGridView.onRefreshComplete();
        // With no rows there is nothing behind the failure view, so tab 0 hides its ad; with rows
        // the old data stays and the ad is shown again.
        if (mGridViewAdapter.getCount() == 0) {
            if (mFragmentProperty.postition == 0)
                mAdvertiseLayout.setVisibility(View.GONE);
            setBaseLayoutLoadState(BaseLayout.LOAD_FAILURE_NO_CACHE);
        } else {
            if (mFragmentProperty.postition == 0)
                mAdvertiseLayout.setVisibility(View.VISIBLE);
            setBaseLayoutLoadState(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    @Override
    public void onRefresh() {
        // Pulls are ignored while a load runs; otherwise this tab reloads with isNext true.
        if (!isLoading())
            initData(true, mFragmentProperty.postition);
    }

}
