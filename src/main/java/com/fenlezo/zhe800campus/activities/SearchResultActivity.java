/*
 * Searches deals by a keyword passed in the "searchkey" extra and shows the results in a paged,
 * pull-to-refresh list. onCreate reads the keyword and builds the title before the adapter and the
 * first load. Neither happens when the keyword is null. initData builds the query and hands the
 * URL to the base list activity. The base class then calls handlerData or loadError. Tapping an
 * item opens the deal's web page. Closing the screen may relaunch the main tab screen.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.CampusOfferAdapter;
import com.fenlezo.zhe800campus.beans.UserSchoolInfoTable;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.models.UserCheckInfo;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

/***
 * 搜索结果界面
 */
public class SearchResultActivity extends BaseListActivity implements
        BaseLayout.OnLoadErrorListener,
        PullToRefreshBase.OnRefreshListener,
        CampusOfferAdapter.ItemClickListener {

    private CampusOfferAdapter mDealListAdapter;
    /**
     * Everything depends on this value. When it is null, there is no title bar setup and no
     * request.
     */
    private String mKey;
    private String mUrlName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_searchresult);
        initExtra();
        setTitleBarData();
        initView();
        initDealAdapter();
        initData(false);
        registListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initExtra() {
        final Intent intent = getIntent();
        if (intent != null) {
            mKey = (String) intent.getSerializableExtra("searchkey");
        }
    }

    private void initView() {
        mPullRefreshListView = (PullListView) findViewById(R.id.pull_lv);
        mListView = mPullRefreshListView.getRefreshableView();
    }

    private void initDealAdapter() {
        mDealListAdapter = new CampusOfferAdapter(this);
        mDealListAdapter.setDayTime(1);
        mDealListAdapter.setFromType(1);
        mListView.setAdapter(mDealListAdapter);
    }

    private void initData(boolean isRenew) {
        if (mKey != null) {
            mPullRefreshListView.setBackToTopView();
            // The spinner appears only while the list is empty, so a pull-to-refresh leaves the
            // existing rows visible.
            if (mDealListAdapter.getCount() == 0) {
                baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
            }
            ParamBuilder param = new ParamBuilder();
            // These tell the base list activity which query parameter names carry its paging
            // values. They are set again on every load, before the URL is built.
            setPageIndexKey("limit");
            setPageCountKey("offset");
            param.append("keywords", mKey);
            param.append("image_type", "all");
            // Users without school info are excluded from showcase 9
            if (Session2.isLogin()) {
                // Looking up the stored school info can throw. A failure is treated like missing
                // info, so the showcase exclusion is still added.
                try {
                    UserCheckInfo userCheckInfo = UserSchoolInfoTable.getInstance().getUserCheckInfo();
                    if (userCheckInfo == null) {
                        param.append("showcase_not_in", "9");
                    }
                } catch (Exception e) {
                    param.append("showcase_not_in", "9");
                }
            } else {
                param.append("showcase_not_in", "9");
            }
            if (isRenew) {
                immediateLoadData(Tao800API.parseGetUrl(param.getParamList(),
                        "http://zapi.shop.example/v1/deals/search"), 106);
            } else {
                reLoadData(Tao800API.parseGetUrl(param.getParamList(),
                        "http://zapi.shop.example/v1/deals/search"), 106);
            }

        }
    }

    private void registListener() {
        baseLayout.setOnLoadErrorListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnScrollListener(new BaseListActivity.MyOnScrollListener());
        mDealListAdapter.SetOnItemClickListener(this);
    }

    @Override
    public void OnItemClicked(Activity context, String title, Deal deal, int tabTag) {
        // Tab tag 3 uses the overload without a tab argument. Every other tag is passed through to
        // DealWebViewActivity.
        if (tabTag == 3) {
            DealWebViewActivity.invoke(context, title, deal);
        } else {
            DealWebViewActivity.invoke(context, title, deal, tabTag);
        }
    }

    @Override
    public void finish() {
        // When the inherited mPushId is non-empty, the main tab screen is started before this one
        // closes, so the user lands there instead of on whatever was underneath.
        if (!TextUtils.isEmpty(mPushId)) {
            MainTabActivity.invoke(this);
        }
        super.finish();
    }

    private void setTitleBarData() {
        String title;
        if (mKey != null) {
            // Titles longer than six characters are cut and given an ellipsis. For example,
            // "abcdefgh" becomes "abcdef...", while a six-character key is shown unchanged.
            if (mKey.length() <= 6) {
                title = mKey;
            } else {
                title = mKey.substring(0, 6) + "...";
            }
            setTitleBar(R.drawable.ic_global_back, title, -1);
        }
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
    protected void handlerData(List allData, List currentData, boolean isLastPage) {
        mPullRefreshListView.setPullToRefreshEnabled(true);
        mPullRefreshListView.onRefreshComplete();
        baseLayout.setLoadStats(BaseLayout.LOADED_OK);
        // The adapter always receives the full accumulated list, so an empty result also clears
        // earlier rows. The state then switches from LOADED_OK to LOADED_NO_DATA.
        mDealListAdapter.setList(allData);
        mDealListAdapter.notifyDataSetChanged();
        if (Tao800Util.isEmpty(allData)) {
            baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
        }
    }

    @Override
    protected void loadError(String message, Throwable throwable, int requestPage) {
        mPullRefreshListView.onRefreshComplete();

        // The failure view depends on whether earlier results are still shown. An empty adapter
        // gets the no-cache state.
        if (mDealListAdapter.getCount() == 0) {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
        } else {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    @Override
    protected void handleTitleBarEvent(int actionId) {
        switch (actionId) {
            case 3:
                finish();
                break;
            default:
                break;
        }
    }

    public static void invoke(Activity activity, String key) {
        Intent intent = new Intent(activity, SearchResultActivity.class);
        // Stored under "searchkey", which initExtra reads back as a Serializable and casts to
        // String.
        intent.putExtra("searchkey", key);
        activity.startActivity(intent);
    }
}
