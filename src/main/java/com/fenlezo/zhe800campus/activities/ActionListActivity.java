/*
 * Shows a pull-to-refresh list of activities loaded from the hot-banner endpoint through the
 * BaseListActivity loading methods. onCreate sets the layout and loading state, builds the list
 * and adapter, and starts the first load. It then wires pull-to-refresh and the error-layout retry
 * to this class. Results arrive in handlerData and failures in loadError; both end the pull
 * indicator and pick the layout state.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlezo.android.framework.Config;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.ActionAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

public class ActionListActivity extends BaseListActivity implements PullToRefreshBase.OnRefreshListener,
        BaseLayout.OnLoadErrorListener {
    
    private ActionAdapter mAdapter;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_actions);
        setTitleBar(R.drawable.ic_global_back, "活动", -1);
        baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        initView();
        initData(false);
        registListener();
    }
    
    private void initView() {
        isGridMode = false;
        mPullRefreshListView = (PullListView) findViewById(R.id.list_actions);
        mListView = mPullRefreshListView.getRefreshableView();
        mAdapter = new ActionAdapter(this);
        mListView.setAdapter(mAdapter);
    }
    
    /**
     * isRenew true, used by pull-to-refresh, goes through immediateLoadData; false, used for the
     * first load, goes through reLoadData. Both use the same URL and request code 108.
     */
    private void initData(boolean isRenew) {
        ParamBuilder pb = new ParamBuilder();
        pb.append("platform", "android");
        // Falls back to city id "1" while Settings.city is still null.
        pb.append("cityid", Settings.city != null ? Settings.city.id : "1");
        pb.append("pagetype", "0");
        pb.append("channelid", Config.PARTNER_ID);
        
        if (isRenew) {
            immediateLoadData(Tao800API.parseGetUrl(pb.getParamList(),
                    "http://m.api.deals.example/app/hotbanner.json"), 108);
        } else {
            reLoadData(Tao800API.parseGetUrl(pb.getParamList(), "http://m.api.deals.example/app/hotbanner.json"),
                    108);
        }
    }

    private void registListener() {
        mPullRefreshListView.setOnRefreshListener(this);
        baseLayout.setOnLoadErrorListener(this);
    }
    
    @Override
    protected void handlerData(List allData, List currentData, boolean isLastPage) {
        // Ends the pull indicator for every result, empty or not.
        mPullRefreshListView.onRefreshComplete();
        // On an empty result the adapter is left untouched, so it keeps any earlier list behind
        // the no-data state.
        if (Tao800Util.isEmpty(allData)) {
            baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
        } else {
            baseLayout.setLoadStats(BaseLayout.LOADED_OK);
            mAdapter.setList(allData);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void loadError(String msg, Throwable throwable, int requestPage) {
        mPullRefreshListView.onRefreshComplete();
        // An empty adapter means nothing is on screen, so the no-cache failure layout is shown;
        // otherwise the old rows stay under the has-cache failure state.
        if (mAdapter.getCount() == 0) {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
        } else {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }
    
    @Override
    protected void handleTitleBarEvent(int iActionId) {
        switch (iActionId) {
        // Action id 3 closes the screen; other ids are ignored.
        case 3:
            finish();
            break;
        default:
        }
    }
    

    @Override
    public void finish() {
       super.finish();
    }

    @Override
    public void onRefresh() {
        // Skips the request while a load is running, so repeated pulls do not stack requests.
        if(!isLoading()) {
            initData(true);
        }
    }

    @Override
    public void onAgainRefresh() {
        if(!isLoading()) {
            // Same guard as onRefresh; the progress state is set before the retry starts.
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
            againLoadData();
        }
    }
    
    public static void invoke(Activity lastAtivty) {
        Intent intent = new Intent(lastAtivty,ActionListActivity.class);
        lastAtivty.startActivity(intent);
    }
}
