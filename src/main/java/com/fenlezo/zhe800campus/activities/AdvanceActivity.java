/*
 * Shows tomorrow's deals, but only from 17:00 local time; before that it shows a notice, a FAQ
 * question list and a link to the FAQ web page. onCreate binds the list, grid and question views
 * and builds the flip animations. Adapters, listeners and the first request wait for onResume,
 * where convertView decides which view is visible. Grid or list mode follows the mode_status
 * preference (0 grid, 1 list), and both adapters always get the same data, so switching needs no
 * reload. Each successful load also reports an analytics event carrying the mode and page.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.zhe800campus.AnalyticsInfo;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseDealListActivity;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.BigPageListModeAdapter;
import com.fenlezo.zhe800campus.adapters.DealListAdapter;
import com.fenlezo.zhe800campus.adapters.QuestionAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.LinearListView;
import com.fenlezo.zhe800campus.components.PullGridView;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.ScreenUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AdvanceActivity extends BaseDealListActivity implements BaseLayout.OnLoadErrorListener,
        PullToRefreshBase.OnRefreshListener {
    private LinearListView mQusetionListView;
    /**
     * Set once the deal views are set up, so later resumes after 17:00 do not repeat setup or the
     * first load.
     */
    private boolean isInited;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.dis_tomorrow_notice);
        mPullRefreshListView = (PullListView) findViewById(R.id.list_model_notice);
        mListView = mPullRefreshListView.getRefreshableView();
        mQusetionListView = (LinearListView) findViewById(R.id.list_question);
        mPullRefreshGridView = (PullGridView) findViewById(R.id.big_page_tomorrow);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mPullGridViewLayer = (LinearLayout) findViewById(R.id.layer_pull_gride_view);
        initAnim();
        initQuestionAdapter();
        
        registMoreQuestionListern();
    }

    private void registMoreQuestionListern() {
        // The FAQ button opens the help page in the in-app web view.
        findViewById(R.id.btn_more_question).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CommonWebViewActivity.invoke(AdvanceActivity.this, getString(R.string.faq_title),
                        "http://w.deals-help.example/help/faq");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // convertView runs on every resume. A screen opened at 16:30 shows the notice and loads
        // nothing; resumed at 17:05, it swaps to the deal views and runs setup and the first load
        // once.
        if(convertView() && !isInited) {
            initDealAdapter();
            registListener();
            isInited = true;
            initData(false);
        }
    }

    private void initQuestionAdapter() {
        // Questions come from a string-array resource and are laid out vertically in a
        // LinearListView.
        List<String> questionList = Arrays.asList(getResources().getStringArray(R.array.questions));
        QuestionAdapter adapter =  new QuestionAdapter(this, questionList);
        mQusetionListView.setOrientation(LinearLayout.VERTICAL);
        mQusetionListView.setMyAdapter(adapter);
    }
    
    @Override
    public void onAgainRefresh() {
        if (!isLoading()) {
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
            againLoadData();
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading()) {
            initData(true);
        }
    }
    
    @Override
    protected void notifyTitleBar() {
        String title = getString(R.string.bottom_tomorrow_notice);
        // Mode 0 (grid) gets the btn_mode_list icon and mode 1 (list) the btn_mode_big icon; the
        // title text is the same in both.
        if (PreferencesUtils.getInteger("mode_status") == 0) {
            setTitleBar(R.drawable.btn_left_bg, title, R.drawable.btn_mode_list,
                    getString(R.string.bottom_today_boutique), "");
        } else {
            setTitleBar(R.drawable.btn_left_bg, title, R.drawable.btn_mode_big,
                    getString(R.string.bottom_today_boutique), "");
        }
    }
    
    private void initDealAdapter() {
        mGridViewAdapter = new BigPageListModeAdapter(this);
        mGridView.setAdapter(mGridViewAdapter);
        // Both adapters get the same setDayTime value, as they render the same list.
        mGridViewAdapter.setDayTime(1);
        mDealListAdapter = new DealListAdapter(this);
        mDealListAdapter.setDayTime(1);
        mListView.setAdapter(mDealListAdapter);
    }
    
    private void initData(boolean isRenew) {
        // Grid pull-to-refresh stays off during the request and is turned back on in handlerData
        // and loadError.
        mPullRefreshGridView.setPullToRefreshEnabled(false);
        // The full-screen progress state is used when there is no data yet or in grid mode; in
        // list mode with data, only the pull indicator shows.
        if (mGridViewAdapter.getCount() == 0) {
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        } else if(isGridMode){
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        }
        
        ParamBuilder param = new ParamBuilder();
        param.append("channelid", Config.PARTNER_ID);
        param.append("image_type", "all");
        param.append("date", "tomorrow");
        // City id falls back to "1" when no city is set.
        param.append("cityid", Settings.city == null ? "1" : Settings.city.id);

        // Pull-to-refresh passes true and uses immediateLoadData; the first load uses reLoadData;
        // both send request code 106.
        if (isRenew) {
            immediateLoadData(Tao800API.parseGetUrl(param.getParamList(),
                    "http://m.api.deals.example/app/prdoftomorrow.json"), 106);
        } else {
            reLoadData(Tao800API.parseGetUrl(param.getParamList(), "http://m.api.deals.example/app/prdoftomorrow.json"),
                    106);
        }
        
    }
    
    // Deals for tomorrow are shown only from 17:00 on; before that a notice is shown
    private boolean convertView() {
        // Returns true only in the 17:00 branch, which is the signal onResume uses to start setup.
        boolean isConvert = false;
        Date date = new Date();
        // getHours reads the hour, 0 to 23, in the device's default time zone.
        if (date.getHours() >= 17) {
            findViewById(R.id.tomorrow_notice).setVisibility(View.GONE);
            findViewById(R.id.data_show).setVisibility(View.VISIBLE);     
            // Shows the saved mode without animation.
            if (PreferencesUtils.getInteger("mode_status") == 0) {
                showBigPicPage(false);
            }else {
                showListPage(false);
            }
            isConvert = true;
        } else {
            findViewById(R.id.data_show).setVisibility(View.GONE);
            findViewById(R.id.tomorrow_notice).setVisibility(View.VISIBLE);
            // Sizes the notice image height from the screen width.
            findViewById(R.id.data_none).getLayoutParams().height = mesureImage();
            setTitleBar(R.drawable.ic_global_back,
                    getString(R.string.bottom_tomorrow_notice), -1);
        }
        return isConvert;
    }
    
    private void registListener() {
        baseLayout.setOnLoadErrorListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshGridView.setOnRefreshListener(this);
        // Grid and list each get their own MyOnScrollListener from BaseListActivity.
        mPullRefreshGridView.setOnScrollListener(new BaseListActivity.MyOnScrollListener());
        mPullRefreshListView.setOnScrollListener(new BaseListActivity.MyOnScrollListener());
    }

    private int mesureImage() {
        // A WIDTH of 0 means ScreenUtil has not measured the display yet.
        if (ScreenUtil.WIDTH == 0) {
            ScreenUtil.setDisplay(this);
        }
        // Keeps a 320:258 width-to-height ratio: a 480-pixel screen gives 480 * 258 / 320 = 387.
        return (ScreenUtil.WIDTH * 258) / 320;
    }
    
    @Override
    protected void handlerData(List allData, List currentData, boolean isLastPage) {
        mPullRefreshGridView.setPullToRefreshEnabled(true);
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshGridView.onRefreshComplete();
        // LOADED_OK is set first and replaced by LOADED_NO_DATA when the list is empty.
        baseLayout.setLoadStats(BaseLayout.LOADED_OK);
        mGridViewAdapter.setList(allData);
        mDealListAdapter.setList(allData);
        mGridViewAdapter.notifyDataSetChanged();
        mDealListAdapter.notifyDataSetChanged();
        if (Tao800Util.isEmpty(allData)) {
            baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
        }
        // Reports one analytics event per successful load, empty or not.
        analysisForRequest();
    }

    @Override
    protected void loadError(String msg, Throwable throwable, int requestPage) {
        mPullRefreshGridView.setPullToRefreshEnabled(true);
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshGridView.onRefreshComplete();
        // The grid adapter count stands for both views, since both hold the same list.
        if (mGridViewAdapter.getCount() == 0) {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
        } else {
            baseLayout.setLoadStats(BaseLayout.LOADED_OK);
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }
    
    @Override
    protected void handleTitleBarEvent(int iActionId) {
        switch (iActionId) {
        case 4:
            // The toggle is ignored mid-flip (isRotatIng) or with no deals loaded, so an empty
            // view never flips.
            if (!isRotatIng && mGridViewAdapter.getCount() != 0) {
                if (PreferencesUtils.getInteger("mode_status") == 0) {
                    showListPage(true);
                } else {
                    showBigPicPage(true);
                }
            }
            break;
        case 3:
            finish();
            break;
        default:
        }
    }
    
    private void analysisForRequest() {
        if (PreferencesUtils.getInteger("mode_status") == 0) {
            // The detail reads "t:0,p:N" for grid and "t:1,p:N" for list, where N is the page
            // being loaded.
            Analytics.onEvent(this, AnalyticsInfo.EVENT_TOMORROW_LIST, "t:0,p:" + getCurrentLoadingPage());
        } else {
            Analytics.onEvent(this, AnalyticsInfo.EVENT_TOMORROW_LIST, "t:1,p:" + getCurrentLoadingPage());
        }
    }
    
    @Override
    public void finish() {
        super.finish();
    }

    public static void invoke(Activity lastAtivty) {
        Intent intent = new Intent(lastAtivty,AdvanceActivity.class);
        lastAtivty.startActivity(intent);
    }
}
