/*
 * Shows the user's trade list as a paged, pull-to-refresh list built on BaseListActivity. initData
 * sets the paging key names and an HttpRequester carrying the cookie stored for the site's domain,
 * then asks the base class to fetch the "trades" data. The base class then calls handlerData with
 * all loaded rows, or loadError on failure. Both callbacks end the pull-refresh animation and set
 * the layout state: loaded, empty, or failed with or without rows already shown. Refresh and retry
 * are skipped while a load is running.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.TradesListAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

/**
 * 用户返积分订单列表
 *
 */
public class UserTradeListActivity extends BaseListActivity implements BaseLayout.OnLoadErrorListener, PullToRefreshBase.OnRefreshListener{

    private TradesListAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_user_trade_list);
        setTitleBar(R.drawable.ic_global_back, "我的返积分订单", -1);
        // The loading state is set before any request starts, so the screen shows progress at
        // once.
        baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        initView();
        initListAdapter();
        initData(true);
        registerListener();
    }

    private void initView() {
        // isGridMode and the list fields are inherited and must be set before the adapter is
        // attached and data is requested.
        isGridMode = false;
        mPullRefreshListView = (PullListView) findViewById(R.id.list_trade);
        mListView = mPullRefreshListView.getRefreshableView();
    }

    private void initListAdapter() {
        mListAdapter = new TradesListAdapter(this);
        mListView.setAdapter(mListAdapter);
    }

    private void initData(boolean isRenew) {
        ParamBuilder param = new ParamBuilder();
        // The key names and the requester are set on every call, refreshes included, before the
        // load call below.
        setPageIndexKey("limit");
        setPageCountKey("offset");
        HttpRequester requester = new HttpRequester();
        requester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
        setHttpRequester(requester);
        // true, used by onCreate and pull-to-refresh, goes through immediateLoadData; false uses
        // reLoadData. The URL, 119 and "trades" are the same on both paths.
        if(isRenew) {
            immediateLoadData(Tao800API.parseGetUrl(param.getParamList(), "https://zapi.discount.example/trade/list"), 119, "trades");
        } else {
            reLoadData(Tao800API.parseGetUrl(param.getParamList(), "https://zapi.discount.example/trade/list"), 119, "trades");
        }
    }

    private void registerListener() {
        baseLayout.setOnLoadErrorListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnScrollListener(new MyOnScrollListener());
    }

    @Override
    protected void handlerData(List allData, List currentData, boolean isLastPage) {
        mPullRefreshListView.onRefreshComplete();
        // LOADED_OK is set first and replaced by LOADED_NO_DATA when the whole list is empty, so
        // an empty result shows the empty state rather than a blank list.
        baseLayout.setLoadStats(BaseLayout.LOADED_OK);
        // The adapter always receives the full accumulated list, not just the latest page.
        mListAdapter.setList(allData);
        mListAdapter.notifyDataSetChanged();
        if(Tao800Util.isEmpty(allData)){
            //没有数据
            baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
        }
    }

    @Override
    protected void loadError(String msg, Throwable e, int code) {
        mPullRefreshListView.onRefreshComplete();
        // The failure state depends on whether rows are already shown. The adapter is not cleared,
        // so earlier rows stay in the list under LOAD_FAILURE_HAS_CACHE.
        if(mListAdapter.getCount() == 0) {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
        } else {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    @Override
    protected void handleTitleBarEvent(int id) {
        switch (id) {
            case 3:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAgainRefresh() {
        // Retry from the error view is ignored while a load is running; otherwise it shows
        // progress and asks the base class to repeat the load.
        if(!isLoading()) {
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
            againLoadData();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts a fresh load through initData(true), and only when no load is
        // already running.
        if(!isLoading()) {
            initData(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    public static void invoke(Activity context) {
        Intent intent = new Intent(context, UserTradeListActivity.class);
        context.startActivity(intent);
    }

    public static void invoke(Activity context, boolean isFromNotify) {
        Intent intent = new Intent(context, UserTradeListActivity.class);
        intent.putExtra("isFromNotify", isFromNotify);
        context.startActivity(intent);
    }
}
