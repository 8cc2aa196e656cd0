/*
 * A deal-listing screen that shows one feed in either a big-picture grid or a plain list, chosen
 * by the stored "mode_status" preference. onCreate builds the views, starts an async banner
 * request, creates the advertise header, wires both adapters, then asks the base class to load
 * page data. Each loaded page comes back through handlerData, which may put the banner-backed
 * topic deals at the front and gives the same list to both adapters. A category panel opened from
 * the title text, a sign-in prompt and a broadcast receiver for category and coming-soon changes
 * sit around that flow.
 */
package com.fenlezo.zhe800campus.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseDealListActivity;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.BigPageListModeAdapter;
import com.fenlezo.zhe800campus.adapters.CategoryAdapter;
import com.fenlezo.zhe800campus.adapters.DealListAdapter;
import com.fenlezo.zhe800campus.beans.CategoryTable;
import com.fenlezo.zhe800campus.components.AdvertiseLayout;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.CampusCategoryLayout;
import com.fenlezo.zhe800campus.components.PullGridView;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Banner;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.parser.ModelParser;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.NetworkUtil;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the load-error and pull-to-refresh callbacks so that retries and pull gestures come
 * back into this class's load logic.
 */
public class BoutiqueActivity extends BaseDealListActivity implements BaseLayout.OnLoadErrorListener, PullToRefreshBase.OnRefreshListener {
    private GestureDetector mGesture;
    private View mWrapSp;
    private LinearLayout mPanelLayout;
    private GridView mCategoryGv;

    private CategoryAdapter mCategoryAdapter;

    private AdvertiseLayout mAdvertiseLayout;
    private CampusCategoryLayout mCampusCategoryLayout;
    private CampusCategoryLayout mGrideCampusCategoryLayout;

    /**
     * Sent as "url_name" with every list request and written into the analytics event.
     */
    private String mUrlName = "";

    /**
     * Appended to the title after a dash by notifyTitleBar.
     */
    private String mCategoryName = "全部";

    private CategorySwitchReceiver mCategorySwitch;
    /**
     * Null until the topic banner request returns a non-empty list; after that it holds one
     * wrapper Deal per banner.
     */
    private List<Deal> mTopicDealList;//顶部大图专题列表
    /**
     * True once the topic deals have been put into the current listing; handlerData clears it
     * whenever page 1 is loaded.
     */
    private boolean isDealListAdd;

    private Button mToSign;
    private RelativeLayout mSignLayout;

    /**
     * 分类框是否可见
     */
    public boolean isPanelVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setView(R.layout.dis_today_boutique);
        mWrapSp = findViewById(R.id.view_wrap_sp);
        baseLayout.tvInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_downward, 0);
        mCategoryGv = (GridView) findViewById(R.id.gv_category);
        mPanelLayout = (LinearLayout) findViewById(R.id.panelContent);
        mPullGridViewLayer = (LinearLayout) findViewById(R.id.layer_pull_gride_view);
        mGrideCampusCategoryLayout = (CampusCategoryLayout) findViewById(R.id.layout_campus_category);
        mGrideCampusCategoryLayout.setBottomLineVisible();
        mPullRefreshGridView = (PullGridView) findViewById(R.id.list_pull_gride_view);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mPullRefreshListView = (PullListView) findViewById(R.id.list_model_boutique);
        mListView = mPullRefreshListView.getRefreshableView();

        mToSign = (Button) findViewById(R.id.btn_to_sign);
        mSignLayout = (RelativeLayout) findViewById(R.id.rlayout_sign);

        // The order of these calls matters. initAdvertise must create mAdvertiseLayout before
        // initDealAdapter adds it as a list header. initDealAdapter must create mGridViewAdapter
        // before initData reads its count.
        initCategoryAdapter(false);
        // The request is asynchronous, so the first page may arrive before mTopicDealList is
        // filled; in that case that page is shown without topic items.
        initTopicData();
        initAdvertise();
        initDealAdapter();
        initData(false);
        initReceiver();
        registListener();
    }

    /**
     * 获取顶部焦点大图的数据
     */
    private void initTopicData() {
        ParamBuilder pb = new ParamBuilder();
        pb.append("platform", "android");
        pb.append("pagetype", 5);
        pb.append("channelid", Config.PARTNER_ID);
        pb.append("cityid", Tao800Util.getCityId());
        // The same URL is built twice, once for the log line and once for the request.
        LogUtil.d("----zhuan ti -----" + Tao800API.parseGetUrl(pb.getParamList(), "http://m.api.deals.example/deals/hotbanner.json"));
        // A cache time of 300000 ms means a response up to five minutes old can be reused.
        DataRequest.create().setCacheTime(300000L).setParams(Tao800API.parseGetUrl(pb.getParamList(), "http://m.api.deals.example/deals/hotbanner.json"))
                .setConsumer(new IConsumer() {
                    @Override
                    public void onDataResponse(String data) {
                        if (!TextUtils.isEmpty(data)) {
                            // 108 is the parser type code passed to ModelParser for this response;
                            // the cast assumes the parsed elements are Banner objects.
                            List<Banner> mTopicBannerList = (List) ModelParser.parseAsJSONArray(data, 108);
                            if (!Tao800Util.isEmpty(mTopicBannerList)) {
                                mTopicDealList = new ArrayList<Deal>();
                                for (Banner banner : mTopicBannerList) {
                                    // Each banner is wrapped in an otherwise empty Deal so it can
                                    // sit in the same list as real deals. The adapters can spot it
                                    // by its non-null topicDealBanner.
                                    Deal deal = new Deal();
                                    deal.topicDealBanner = banner;
                                    mTopicDealList.add(deal);
                                }
                            }
                        }
                    }

                    // Errors are ignored: mTopicDealList keeps its previous value, or stays null,
                    // and no topic items are inserted.
                    @Override
                    public void onDataError(String msg, Throwable throwable) {

                    }
                }).submit();
    }

    /**
     * 初始化广告位
     */
    private void initAdvertise() {
        mAdvertiseLayout = new AdvertiseLayout(this);
        mAdvertiseLayout.setBannerAnalsKey("b");
        ParamBuilder pb = new ParamBuilder();
        pb.append("platform", "android");
        pb.append("channelid", Config.PARTNER_ID);
        pb.append("productkey", Config.PRODUCT_TAG);
        // When no city is set, the request falls back to city id "1", as initData does.
        pb.append("cityid", Settings.city != null ? Settings.city.id : "1");
        LogUtil.d("-------url---------" + Tao800API.parseGetUrl(pb.getParamList(), "http://m.api.deals.example/deals/banner.json"));
        mAdvertiseLayout.initData(Tao800API.parseGetUrl(pb.getParamList(), "http://m.api.deals.example/deals/banner.json"));

    }

    /**
     * 返回页面的时候
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the stored display mode on every resume, so a mode change stored while the
        // screen was away takes effect.
        initMode();
        // Banner auto-scroll is started here and stopped in onPause, so it runs only while the
        // screen is in the foreground, and only if the layout reports it can scroll.
        if (mAdvertiseLayout.srollAbility())
            mAdvertiseLayout.startSroll();
        // 签到是否可见
        initSignLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdvertiseLayout.srollAbility())
            mAdvertiseLayout.stopSroll();
    }

    /**
     * 拦截返回键点击事件
     *
     */
    @Override
    public void onBackPressed() {
        // The back press is handed to the parent activity before this one finishes, so the host
        // decides what back means.
        getParent().onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering means a second onDestroy will not try to
        // unregister the same receiver again.
        if (mCategorySwitch != null) {
            unregisterReceiver(mCategorySwitch);
            mCategorySwitch = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 标题栏显示
     */
    @Override
    protected void notifyTitleBar() {
        String title = getString(R.string.bottom_today_boutique) + "-" + mCategoryName;
        // Mode 0 (big-picture) shows the list-mode icon and mode 1 shows the big-picture icon, so
        // the button always offers the other mode. The left "coming soon" button is shown only
        // while Tao800Application.IsBoutiqueComingSoon is set; otherwise -1 is passed for the left
        // icon.
        if (PreferencesUtils.getInteger("mode_status") == 0) {
            if (Tao800Application.IsBoutiqueComingSoon) {
                setTitleBar(R.drawable.btn_left_bg, title, R.drawable.btn_mode_list, "精品预告", "", R.drawable.ic_title_search);
            } else {
                setTitleBar(-1, title, R.drawable.btn_mode_list, R.drawable.ic_title_search);
            }
        } else {
            if (Tao800Application.IsBoutiqueComingSoon) {
                setTitleBar(R.drawable.btn_left_bg, title, R.drawable.btn_mode_big, "精品预告", "", R.drawable.ic_title_search);
            } else {
                setTitleBar(-1, title, R.drawable.btn_mode_big, R.drawable.ic_title_search);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // mWrapSp is the backdrop shown behind the category panel, so tapping it closes the panel.
        // Taps on views not handled here go to the base class.
        if (view == mWrapSp) {
            setPanelLayoutVisible(false);
        } else if (view == mToSign) {
            Analytics.onEvent(Application.getInstance(), "t_check");
            SignActivity.invoke(this);

        } else if (view == baseLayout.tvInfo) {
            setPanelLayout();
        } else {
            super.onClick(view);
        }
    }

    /**
     * 设置签到是否展示
     *
     * @param isVisible
     */
    public void setSignLayoutVisible(boolean isVisible) {
        if (isVisible)
            mSignLayout.setVisibility(View.VISIBLE);
        else
            mSignLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAgainRefresh() {
        // Retry after a failed load. It shows the progress state and reloads, and does nothing if
        // a load is already running.
        if (!isLoading()) {
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
            againLoadData();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh from either view forces an immediate reload, unless a load is already in
        // progress.
        if (!isLoading())
            initData(true);
    }

    /**
     * 初始化广播
     */
    private void initReceiver() {
        mCategorySwitch = new CategorySwitchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("coming_soon_action");
        filter.addAction("category_switch");
        registerReceiver(mCategorySwitch, filter);
    }

    /**
     * 获取列表数据
     *
     * @param isRenew 是否立即刷新
     */
    private void initData(boolean isRenew) {
        // Pull-to-refresh on the grid is turned off while a request is in flight. Both handlerData
        // and loadError turn it back on.
        mPullRefreshGridView.setPullToRefreshEnabled(false);
        mPullRefreshGridView.setBackToTopView();
        mPullRefreshListView.setBackToTopView();
        // With no data yet, the header banner is hidden and a full progress state is shown. With
        // data already showing, the progress state is shown only in grid mode.
        if (mGridViewAdapter.getCount() == 0) {
            mAdvertiseLayout.setVisibility(View.GONE);
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        } else {
            if (isGridMode)
                baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        }
        ParamBuilder param = new ParamBuilder();
        param.append("url_name", mUrlName);
        param.append("channelid", Config.PARTNER_ID);
        param.append("image_type", "all");
        param.append("cityid", Settings.city == null ? "1" : Settings.city.id);
        param.append("exclude_url_name", "taomuying");
        // isRenew picks immediateLoadData for a user refresh and reLoadData for the first load.
        // Both use the same URL and the same parser type code, 106.
        if (isRenew)
            immediateLoadData(Tao800API.parseGetUrl(param.getParamList(), "http://m.api.deals.example/deals/prdofcategory.json"), 106);
        else
            reLoadData(Tao800API.parseGetUrl(param.getParamList(), "http://m.api.deals.example/deals/prdofcategory.json"), 106);
    }

    /**
     * 初始化列表界面
     */
    private void initDealAdapter() {
        // The grid adapter serves the big-picture mode and the list adapter serves list mode. Both
        // get the same source type "0".
        mGridViewAdapter = new BigPageListModeAdapter(this);
        mGridView.setAdapter(mGridViewAdapter);
        mGridViewAdapter.setSourceType(String.valueOf(0));
        mGridViewAdapter.setSourceTypeId("0");
        mDealListAdapter = new DealListAdapter(this);
        mDealListAdapter.setSourceType(String.valueOf(0));
        mDealListAdapter.setSourceTypeId("0");
        mCampusCategoryLayout = new CampusCategoryLayout(this);

        // Header views are added before setAdapter. The advertise layout is added first and the
        // category layout second, and both stay hidden until handlerData receives data.
        mListView.addHeaderView(mAdvertiseLayout);
        mCampusCategoryLayout.setVisibility(View.GONE);
        mAdvertiseLayout.setVisibility(View.GONE);
        mListView.addHeaderView(mCampusCategoryLayout);
        mListView.setAdapter(mDealListAdapter);

    }

    /**
     * 初始化分类栏
     *
     * @param isReload 是否重新刷新
     */
    private void initCategoryAdapter(boolean isReload) {
        // Builds the adapter only on first use or when a reload is forced, for example by the
        // category_switch broadcast. It then fills the adapter from the CategoryTable singleton.
        if (mCategoryAdapter == null || isReload) {
            mCategoryAdapter = new CategoryAdapter(this);
            mCategoryGv.setAdapter(mCategoryAdapter);
            mCategoryAdapter.setList(CategoryTable.getInstance().getCategoryList());
        }
    }

    /**
     * 初始化切换
     */
    private void initMode() {
        // Mode 0 means the big-picture grid and any other stored value means the list. The false
        // argument is the same flag that handleTitleBarEvent passes as true.
        if (PreferencesUtils.getInteger("mode_status") == 0)
            showBigPicPage(false);
        else
            showListPage(false);
    }

    private void initSignLayout() {
        // With no network the prompt is hidden. A logged-out user always sees it. A logged-in user
        // sees it unless the stored "isSign" value equals today's date string joined with that
        // user's id, which marks a sign-in already done today.
        if (!NetworkUtil.isConnected(this)) {
            setSignLayoutVisible(false);
        } else {
            if (!Session2.isLogin())
                setSignLayoutVisible(true);
            else {
                if (Preferences.getInstance().get("isSign").equals(DateUtil.getYearConcatDay() + Session2.getLoginUser().getId()))
                    setSignLayoutVisible(false);
                else
                    setSignLayoutVisible(true);
            }
        }
    }

    /**
     * 注册监听器
     */
    private void registListener() {
        mToSign.setOnClickListener(this);
        mWrapSp.setOnClickListener(this);
        baseLayout.setOnLoadErrorListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshGridView.setOnRefreshListener(this);
        // Each pull view gets its own base-class scroll listener instance.
        mPullRefreshGridView.setOnScrollListener(new BaseListActivity.MyOnScrollListener());
        mPullRefreshListView.setOnScrollListener(new BaseListActivity.MyOnScrollListener());
    }

    /**
     * 处理数据
     *
     * @param allData      所有的数据
     * @param currentData  当前取得的数据
     * @param isLastPage   是当前数据的最后一页
     */
    @Override
    protected void handlerData(List allData, List currentData, boolean isLastPage) {
        // This undoes the grid's pull-to-refresh lock from initData and ends any refresh animation
        // on both views.
        mPullRefreshGridView.setPullToRefreshEnabled(true);
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshGridView.onRefreshComplete();
        baseLayout.setLoadStats(BaseLayout.LOADED_OK);
        //如果allData中含有焦点图，则为true.
        if (getCurrentLoadingPage() == 1)
            isDealListAdd = false;
        // Nothing is inserted when the page data is empty, so an empty result never shows only
        // banners.
        if (!Tao800Util.isEmpty(allData) && !isDealListAdd && !Tao800Util.isEmpty(mTopicDealList)) {
            allData.addAll(0, mTopicDealList);
            isDealListAdd = true;
        }
        // Both adapters get the same list object, so switching modes needs no second copy of the
        // data.
        mGridViewAdapter.setList(allData);
        mDealListAdapter.setList(allData);
        mGridViewAdapter.notifyDataSetChanged();
        mDealListAdapter.notifyDataSetChanged();
        // Headers become visible only once there is data; an empty result shows a toast instead.
        if (Tao800Util.isEmpty(allData)) {
            Tao800Util.showToast(this, R.string.refresh_no_data);
        } else {
            mAdvertiseLayout.setVisibility(View.VISIBLE);
            mCampusCategoryLayout.setVisibility(View.VISIBLE);
            mGrideCampusCategoryLayout.setVisibility(View.VISIBLE);
        }
        analysisForRequest();
    }

    @Override
    protected void loadError(String message, Throwable throwable, int currentPageLoad) {
        mPullRefreshGridView.setPullToRefreshEnabled(true);
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshGridView.onRefreshComplete();
        // The failure state depends on whether anything is already shown. With no items, the
        // headers are hidden and the no-cache failure state is used. With items, the headers stay
        // visible and the has-cache failure state is used.
        if (mGridViewAdapter.getCount() == 0) {
            mAdvertiseLayout.setVisibility(View.GONE);
            mCampusCategoryLayout.setVisibility(View.GONE);
            mGrideCampusCategoryLayout.setVisibility(View.GONE);
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
        } else {
            mAdvertiseLayout.setVisibility(View.VISIBLE);
            mCampusCategoryLayout.setVisibility(View.VISIBLE);
            mGrideCampusCategoryLayout.setVisibility(View.VISIBLE);
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    /**
     * 标题栏点击事件接口
     *
     * @param btnId 按钮id
     */
    @Override
    protected void handleTitleBarEvent(int btnId) {
        switch (btnId) {
            // Button id 3 is the left "coming soon" button, which exists only when
            // IsBoutiqueComingSoon is set.
            case 3: // 左侧按钮：精品预告
                TomorrowActivity.invoke(getParent());
                break;
            case 4: // 右侧按钮：切换显示模式
                // Switching is blocked while a rotation is in progress or when there is nothing to
                // show. An open category panel is closed before the view changes.
                if (!isRotatIng && mGridViewAdapter.getCount() != 0) {
                    if (isPanelVisible)
                        setPanelLayoutVisible(false);
                    if (PreferencesUtils.getInteger("mode_status") == 0) {
                        showListPage(true);
                    } else {
                        showBigPicPage(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleTitleSearchBarEvent(int btnId) {
        // Id 6 opens search through the parent activity. All other ids fall through to the base
        // class.
        if (btnId == 6) {
            DealSearchActivity.invoke(getParent());
        } else {
            super.handleTitleSearchBarEvent(btnId);
        }
    }


    /**
     * 设置分类框是否可见
     *
     * @param isVisible
     */
    public void setPanelLayoutVisible(boolean isVisible) {
        // The arrow on the title text tracks the panel state: it points up while open and down
        // while closed.
        if (isVisible) {
            baseLayout.tvInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_upward, 0);
            mPanelLayout.setVisibility(View.VISIBLE);
            mWrapSp.setVisibility(View.VISIBLE);
        } else {
            baseLayout.tvInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_downward, 0);
            mWrapSp.setVisibility(View.GONE);
            mPanelLayout.setVisibility(View.GONE);
        }
        // Kept in sync here so that handleTitleBarEvent and setPanelLayout can test the panel
        // state without querying views.
        isPanelVisible = isVisible;
    }

    private void setPanelLayout() {
        // Toggles the panel, but only when there are items; with an empty list the title tap does
        // nothing.
        if (mGridViewAdapter.getCount() != 0) {
            if (isPanelVisible) {
                setPanelLayoutVisible(false);
            } else {
                setPanelLayoutVisible(true);
            }
        }
    }

    /**
     * 统计请求方式
     */
    private void analysisForRequest() {
        // The event value records the mode, category and page. For example, the big-picture mode
        // with an empty url name on page 1 sends "t:0,c:,p:1".
        if (PreferencesUtils.getInteger("mode_status") == 0)
            Analytics.onEvent(this, "today", "t:0,c:" + mUrlName + ",p:" + getCurrentLoadingPage());
        else
            Analytics.onEvent(this, "today", "t:1,c:" + mUrlName + ",p:" + getCurrentLoadingPage());
    }

    /**
     * Inner class, so it can call the activity's methods directly. It is registered in onCreate
     * and unregistered in onDestroy.
     */
    class CategorySwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("category_switch".equals(action)) {
                // Forces a rebuild so the panel picks up the current CategoryTable list.
                initCategoryAdapter(true);
            }
            else if ("coming_soon_action".equals(action))
            {
                // The coming-soon flag decides whether the left title button exists, so the title
                // bar is rebuilt.
                notifyTitleBar();
            }
        }
    }
}
