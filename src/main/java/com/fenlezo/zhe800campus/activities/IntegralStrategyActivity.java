/*
 * Shows a pull-to-refresh list of points rules loaded from a fixed URL through the base list
 * class's loading methods, with a title-bar button that opens an explanation page in a web view.
 * The base layout's state moves from a progress indicator to loaded, empty or failed. A failed
 * load keeps any rows already in the adapter and reports the has-cache failure state instead.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.UserIntegralAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

public class IntegralStrategyActivity extends BaseListActivity implements PullToRefreshBase.OnRefreshListener,
    BaseLayout.OnLoadErrorListener {

    private UserIntegralAdapter userIntegralAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.user_integral);
        setTitleBar(R.drawable.ic_global_back, "积分攻略", R.drawable.btn_right_bg, "", "积分说明");

        // Uses the plain list, not a grid, in the base class.
        isGridMode = false;
        mPullRefreshListView = (PullListView) findViewById(R.id.list_integral);
        mListView = mPullRefreshListView.getRefreshableView();
        userIntegralAdapter = new UserIntegralAdapter(this);

        mListView.setAdapter(userIntegralAdapter);
        // The progress state is shown before the first load, and handlerData or loadError replaces
        // it.
        baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        initData(false);
        registListener();
    }

    /**
     * 从网络初始化和拉动刷新的时候使用
     */
    private void initData(boolean isRenew) {
        // Pull-to-refresh (true) calls immediateLoadData and the first open (false) calls
        // reLoadData; both use the same URL and 120.
        if (isRenew) {
            immediateLoadData("http://m.api.shop.example/integral/rule?product=tao800", 120);
        } else {
            reLoadData("http://m.api.shop.example/integral/rule?product=tao800", 120);
        }
    }

    private void registListener() {
        baseLayout.setOnLoadErrorListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnScrollListener(new MyOnScrollListener());
    }

    @Override
    protected void handlerData(final List allData, List currentData, final boolean isLastPage) {
        // Stops the pull indicator in both the success and error paths. Only allData is used, and
        // it replaces the adapter's list in full.
        mPullRefreshListView.onRefreshComplete();
        if (Tao800Util.isEmpty(allData)) {
            baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
        } else {
            baseLayout.setLoadStats(BaseLayout.LOADED_OK);
            userIntegralAdapter.setList(allData);
            userIntegralAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 数据加载错误处理
     */
    @Override
    protected void loadError(String errorMessage, Throwable e, int requestPage) {
        mPullRefreshListView.onRefreshComplete();
        // An empty adapter means nothing has loaded yet, so the no-cache failure view is shown.
        if (userIntegralAdapter.getCount() == 0) {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
        } else {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Skipped while a load is running, so refreshes never overlap.
        if (!isLoading()) initData(true);
    }

    @Override
    protected void handleTitleBarEvent(int action) {
        switch (action) {
            case 3:
                finish();
                break;
            case 4:
                // Action 4 comes from the right title button set in onCreate.
                CommonWebViewActivity.invoke(this, "积分说明", "http://w.deals.example/tao/jifenshuoming/");
                break;
            default:
                break;
        }
    }

    @Override
    public void onAgainRefresh() {
        // Retry from the error view: it shows progress again and then calls the base class's
        // againLoadData.
        if (!isLoading()) {
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
            againLoadData();
        }
    }

    /**
     * 调用IntegralStrategyActivity的接口方法
     */
    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, IntegralStrategyActivity.class);
        activity.startActivity(intent);
    }
}
