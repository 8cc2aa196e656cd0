/*
 * Shows the browse screen's grid of category tags, fetched as one page of up to 100 entries, with
 * a banner strip above it. onCreate builds the layout, starts the banner request and the first tag
 * load, and only then registers listeners. Each load turns pull-to-refresh off and shows a
 * progress state. handlerData or loadError then turns pull-to-refresh back on and sets the final
 * load state. The banner callbacks switch between the banner strip and the iv_refresh_start image,
 * and the pause and resume hooks stop and restart the banner scrolling.
 */
package com.fenlezo.zhe800campus.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlezo.android.framework.Config;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.ZhiCategoryAdapter;
import com.fenlezo.zhe800campus.components.AdvertiseLayout;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullGridView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Banner;
import com.fenlezo.zhe800campus.models.GuangListObject;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

/**
 * 首页标签分类,进入逛界面的标签分类
 * <p/>
 * 发现标签列表
 */
public class ZhiCategoryActivity extends BaseListActivity
        implements PullToRefreshBase.OnRefreshListener,
        BaseLayout.OnLoadErrorListener,
        AdvertiseLayout.OnAdvertiseDataListener {

    /**
     * Created in initDealAdapter; handlerData fills it, and loadError reads its row count to
     * choose the failure state.
     */
    private ZhiCategoryAdapter mGridViewAdapter;
    /**
     * Bound in initAdvertise; onResume and onPause assume it is already set.
     */
    private AdvertiseLayout mAdvertiseLayout;
    /**
     * Shown whenever the banner strip is hidden, closed or came back with no banners.
     */
    private ImageView mRefreshstart;

    /**
     * The order matters: setView creates baseLayout, and mGridView must exist before
     * initDealAdapter attaches the adapter. Both the grid and baseLayout must exist before
     * initData and registListener use them. Enabling auto analysis here overrides the false that
     * BaseAnalsActivity sets during super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableAutoAnalysis(true);
        setView(R.layout.layer_zhidetao);
        setTitleBar(-1, getString(R.string.bottom_guang_pianyi), -1);
        this.isGridMode = true;
        mRefreshstart = (ImageView) findViewById(R.id.iv_refresh_start);
        mPullRefreshGridView = (PullGridView) findViewById(R.id.list_zhi);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridView.setHorizontalSpacing(10);
        mGridView.setVerticalSpacing(10);
        initAdvertise();
        initDealAdapter();
        initData(false);
        registListener();
    }

    /**
     * 初始化广告
     */
    private void initAdvertise() {
        ParamBuilder pb = new ParamBuilder();
        pb.append("platform", "android");
        // Falls back to city id "1" when no city has been chosen in Settings.
        pb.append("cityid", Settings.city != null ? Settings.city.id : "1");
        pb.append("pagetype", "2");
        pb.append("channelid", Config.PARTNER_ID);
        mAdvertiseLayout = (AdvertiseLayout) findViewById(R.id.alayout_zhi);
        // Registering this activity routes the banner result to onDataListener and a banner close
        // to onDataClosedListener.
        mAdvertiseLayout.setDataListener(this);
        mAdvertiseLayout.setBannerAnalsKey("gb");
        mAdvertiseLayout.initData(Tao800API.parseGetUrl(pb.getParamList(), "http://api.shop.example/deals/hotbanner.json"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scrolling is started or stopped only when the banner layout reports it can scroll.
        if (mAdvertiseLayout.srollAbility()) {
            mAdvertiseLayout.startSroll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdvertiseLayout.srollAbility()) {
            mAdvertiseLayout.stopSroll();
        }
    }

    /**
     * Called on a successful load: it ends the refresh animation, re-enables the pull that
     * initData disabled, marks the layout loaded and hands the rows to the adapter.
     */
    @Override
    protected void handlerData(List dataList, List currentData, boolean isLastPage) {
        mPullRefreshGridView.onRefreshComplete();
        mPullRefreshGridView.setPullToRefreshEnabled(true);
        baseLayout.setLoadStats(BaseLayout.LOADED_OK);
        mGridViewAdapter.setList(dataList);
        mGridViewAdapter.notifyDataSetChanged();
        // Only a non-empty list gets a blank GuangListObject appended, and this happens after
        // notifyDataSetChanged has already run.
        if (!Tao800Util.isEmpty(dataList)) {
            GuangListObject guanDivider = new GuangListObject();
            dataList.add(guanDivider);
        }
    }

    /**
     * If the adapter already holds rows, the failure state keeps them visible as a cache; with
     * zero rows it falls back to the no-cache error view.
     */
    @Override
    protected void loadError(String msg, Throwable e, int id) {
        mPullRefreshGridView.onRefreshComplete();
        mPullRefreshGridView.setPullToRefreshEnabled(true);
        if (mGridViewAdapter.getCount() == 0) {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
        } else {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    @Override
    protected void handleTitleBarEvent(int id) {

    }

    /**
     * Retry from the error view; it is ignored while a load is still in flight, so repeated taps
     * do not stack requests.
     */
    @Override
    public void onAgainRefresh() {
        if (!isLoading()) {
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
            againLoadData();
        }
    }

    /**
     * A pull gesture reloads through the immediate path, unless a load is already running.
     */
    @Override
    public void onRefresh() {
        if (!isLoading()) {
            initData(true);
        }
    }

    /**
     * Back is forwarded to the hosting parent activity before this one finishes.
     */
    @Override
    public void onBackPressed() {
        getParent().onBackPressed();
        finish();
    }

    /**
     * 注册监听器
     */
    private void registListener() {
        baseLayout.setOnLoadErrorListener(this);
        mPullRefreshGridView.setOnRefreshListener(this);
        mPullRefreshGridView.setOnScrollListener(new MyOnScrollListener());
    }

    /**
     * 初始化数据
     */
    private void initData(boolean isPullRefresh) {
        // Pull is disabled for the length of the load and re-enabled in handlerData or loadError.
        mPullRefreshGridView.setPullToRefreshEnabled(false);
        baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        ParamBuilder params = new ParamBuilder();
        params.append("format", "json");
        params.append("product", Config.PRODUCT_TAG);
        setLoadPageSize(100);
        setPageIndexKey("limit");
        setPageCountKey("offset");
        if (isPullRefresh) {
            super.immediateLoadData(Tao800API.parseGetUrl(params.getParamList(), "http://api.shop.example/deals/api/v1/guangcategory/"), 116, "objects");
        } else {
            super.reLoadData(Tao800API.parseGetUrl(params.getParamList(), "http://api.shop.example/deals/api/v1/guangcategory/"), 116, "objects");
        }
    }

    /**
     * 初始化适配器
     */
    private void initDealAdapter() {
        mGridViewAdapter = new ZhiCategoryAdapter(this);
        mGridView.setAdapter(mGridViewAdapter);
    }

    /**
     * An empty or null banner list hides the strip and shows the refresh image instead; any
     * banners reverse that.
     */
    @Override
    public void onDataListener(List<Banner> data) {
        if (Tao800Util.isEmpty(data)) {
            mAdvertiseLayout.setVisibility(View.GONE);
            mRefreshstart.setVisibility(View.VISIBLE);
        } else {
            mRefreshstart.setVisibility(View.GONE);
            mAdvertiseLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataClosedListener(View v) {
        mRefreshstart.setVisibility(View.VISIBLE);
    }


}
