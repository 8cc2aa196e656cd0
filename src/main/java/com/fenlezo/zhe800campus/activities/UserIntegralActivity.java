/*
 * Lists the signed-in user's point history in a pull-to-refresh list and shows the current point
 * total above it. The history request is built with the user id and handed to the inherited
 * loaders; results come back through handlerData or loadError, which end the pull animation and
 * set the base layout state. The point total is fetched separately through IntegralOperate on each
 * resume unless a fetch is still pending. Pull-to-refresh and the error view's retry start a new
 * load only when none is running.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.IntegralHistoryAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.IntegralOperate;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

@Deprecated
public class UserIntegralActivity extends BaseListActivity implements BaseLayout.OnLoadErrorListener,
        PullToRefreshBase.OnRefreshListener {

    private ProgressBar mIntegralBar;

    private TextView mScore;

    /**
     * True from the start of a score request until its callback runs, so onResume does not stack
     * requests.
     */
    private boolean isLoadScore = false;

    /**
     * Listviiew Adapter
     */
    private IntegralHistoryAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_integral_history);
        setTitleBar((R.drawable.ic_global_back), "我的积分", (R.drawable.btn_right_bg), "", "积分攻略");
        // The loading state stays until handlerData or loadError replaces it.
        baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        initView();
        initDealAdapter();
        initData(true);
        registerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isLoadScore) {
            getUserScore();
        }
    }

    /**
     * 初始化 View
     */
    private void initView() {
        // Assigns the inherited list fields; initDealAdapter relies on mListView being set here.
        isGridMode = false;
        mScore = (TextView)findViewById(R.id.tv_score);
        mIntegralBar = (ProgressBar)findViewById(R.id.integral_refresh_progress);
        mPullRefreshListView = (PullListView)findViewById(R.id.list_integral_history);
        mListView = mPullRefreshListView.getRefreshableView();
    }

    /**
     * Init Listview Adapter
     */
    private void initDealAdapter() {
        mListAdapter = new IntegralHistoryAdapter(this);
        mListView.setAdapter(mListAdapter);
    }

    /**
     * 初始化请求
     */
    private void initData(boolean isRenew) {
        // Both branches request the same URL with the same extra arguments; isRenew only chooses
        // immediateLoadData over reLoadData. The query asks for all history entries of the
        // logged-in user for this client tag.
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.append("query_type", "all");
        paramBuilder.append("product", Config.CLIENT_TAG);
        paramBuilder.append("user_id", Session2.getLoginUser().getId());
        if (isRenew) {
            immediateLoadData(Tao800API.parseGetUrl(paramBuilder.getParamList(), "http://m.api.shop.example/integral/bill"),
                118, "score_histories");
        } else {
            reLoadData(Tao800API.parseGetUrl(paramBuilder.getParamList(), "http://m.api.shop.example/integral/bill"),
                118, "score_histories");
        }
    }

    /**
     * 注册事件监听
     */
    private void registerListener() {
        baseLayout.setOnLoadErrorListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnScrollListener(new MyOnScrollListener());
    }

    /**
     * 获取用户当前积分数
     */
    private void getUserScore() {
        isLoadScore = true;
        // The number is hidden and a spinner shown until the callback swaps them back.
        mScore.setVisibility(View.GONE);
        mIntegralBar.setVisibility(View.VISIBLE);
        new IntegralOperate().getUserIntegral(this, new IntegralOperate.IntegralCallBack() {
            @Override
            public void onIntegralBackListener(String score) {
                mScore.setVisibility(View.VISIBLE);
                mIntegralBar.setVisibility(View.GONE);
                isLoadScore = false;
                // A null or empty score shows the failure text instead of the value.
                if (!TextUtils.isEmpty(score)) {
                    mScore.setText(score);
                } else {
                    mScore.setText("获取积分失败");
                }
            }
        });
    }

    /**
     * 处理网络求求数据
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handlerData(List allList, List currentList, boolean isLastPage) {
        // allList replaces the adapter's whole list, so the adapter holds every row loaded so far.
        // An empty result still sets LOADED_OK and additionally shows a no-data toast.
        mPullRefreshListView.onRefreshComplete();
        baseLayout.setLoadStats(BaseLayout.LOADED_OK);
        mListAdapter.setList(allList);
        mListAdapter.notifyDataSetChanged();
        if (Tao800Util.isEmpty(allList)) {
            Tao800Util.showToast(this, R.string.refresh_no_data);
        }

    }

    /**
     * 请求出错
     */
    @Override
    protected void loadError(String url, Throwable e, int errostate) {
        mPullRefreshListView.onRefreshComplete();
        // If rows are already shown, HAS_CACHE keeps them visible; with an empty adapter the
        // NO_CACHE failure state is used.
        if (mListAdapter.getCount() == 0) {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
        } else {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }

    }

    @Override
    protected void handleTitleBarEvent(int button) {
        switch (button) {
            // Code 3 closes the screen and code 4 opens IntegralStrategyActivity; other codes are
            // ignored.
            case 3:
                finish();
                break;
            case 4:
                IntegralStrategyActivity.invoke(this);
                break;
            default:
                break;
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

    public static void invoke(Activity activity) {
        activity.startActivity(new Intent(activity, UserIntegralActivity.class));

    }

    @Override
    public void onAgainRefresh() {
        // Retry is ignored while a load runs; otherwise it shows progress and repeats the load
        // through the inherited againLoadData.
        if (!isLoading()) {
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
            againLoadData();
        }
    }

    @Override
    public void onRefresh() {
        // A pull during a running load starts nothing; the pull indicator ends when that load
        // reaches handlerData or loadError.
        if (!isLoading()) {
            initData(true);
        }
    }
}
