/*
 * Shows a deal list for a hot topic, fed either by loose intent extras or by a Banner object, in
 * list mode or in big-image grid mode. onCreate reads the extras and builds both pull-to-refresh
 * views with their adapters, then hides the one not used. initData then picks a request URL and
 * parameters and hands them to the base list class. Results come back through handlerData or
 * loadError, which fill both adapters with the same list and set the BaseLayout load state.
 * Pull-to-refresh and the error layout's retry both reload, but only when no load is running, and
 * closing the screen always reopens the main tab activity.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.framework.Config;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.BigPageListModeAdapter;
import com.fenlezo.zhe800campus.adapters.DealListAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullGridView;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Banner;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

/**
 * 首页 热门专题 跳转这个Activity
 */
public class SpecialTopicActivity extends BaseListActivity implements
        BaseLayout.OnLoadErrorListener, PullToRefreshBase.OnRefreshListener {

    /**
     * Stays null until the first onResume, so the top image is looked up and loaded only once even
     * though onResume runs again after every pause.
     */
    private ImageView mTopImageView;
    private DealListAdapter mDealListAdapter;
    private BigPageListModeAdapter mGridViewAdapter;

    /**
     * Set from the start_info_id extra and used as the adapters' source type id when no Banner was
     * passed.
     */
    private String mSourceTypeId;
    private String mDescription;
    private String mImageUrl;
    /**
     * Value of the ids extra, sent as the ids parameter when there is no Banner; initExtra forces
     * it to an empty string so the request never carries null.
     */
    private String mUrlName;
    // 0 为列表模式，其他为大图模式
    private int mShowModel = 0;

    /**
     * When present, the Banner replaces the title, the show mode, the source type id and the whole
     * request choice in initData.
     */
    private Banner mBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initExtra must run before initView, which reads mBanner, mShowModel and mDescription,
        // and initView before initData, which uses the pull views and the grid adapter.
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_special_topic);
        setTitleBar(R.drawable.ic_global_back, "热门专题", -1);
        initExtra();
        initView();
        initData(true);
        registerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTopImageView == null) {
            mTopImageView = (ImageView) findViewById(R.id.iv_special_topic);
            // An empty image URL hides the whole image layer rather than leaving a blank
            // ImageView.
            if (!TextUtils.isEmpty(mImageUrl)) {
                Tao800Application.imageFetcher.loadImage(mImageUrl,
                        mTopImageView);
            } else {
                findViewById(R.id.layer_special_topic_image).setVisibility(
                        View.GONE);
            }
        }
    }

    private void initExtra() {
        Intent intent = getIntent();
        // The title extra is overwritten by a Banner's title when a Banner is given; an empty
        // result keeps the fixed title set in onCreate.
        String title = intent.getStringExtra("webview_title");
        mSourceTypeId = intent.getStringExtra("start_info_id");
        mDescription = intent.getStringExtra("description");
        mImageUrl = intent.getStringExtra("imageurl");
        mUrlName = intent.getStringExtra("ids");
        mShowModel = intent.getIntExtra("mode_status", 0);
        mBanner = (Banner) intent.getSerializableExtra("banner");
        if (mBanner != null) {
            title = mBanner.title;
            // Only type 10 banners supply their own small image and detail text; invoke(Context,
            // Banner) sets no imageurl or description extras, so for other banner types these stay
            // null.
            if (mBanner.type == 10) {
                mImageUrl = TextUtils.isEmpty(mBanner.imgLittleUrl) ? ""
                        : mBanner.imgLittleUrl;
                mDescription = TextUtils.isEmpty(mBanner.detail) ? ""
                        : mBanner.detail;
            }
        }
        if (!TextUtils.isEmpty(title)) {
            setTitleBar(R.drawable.ic_global_back, title, -1);
        }
        if (TextUtils.isEmpty(mUrlName)) {
            mUrlName = "";
        }
    }

    private void initView() {
        TextView descriptionTv = (TextView) findViewById(R.id.tv_special_topic);
        mPullRefreshListView = (PullListView) findViewById(R.id.list_special_topic);
        mListView = mPullRefreshListView.getRefreshableView();

        mPullRefreshGridView = (PullGridView) findViewById(R.id.big_page_special_topic);
        mGridView = mPullRefreshGridView.getRefreshableView();

        // 两种模式的adapter
        mGridViewAdapter = new BigPageListModeAdapter(this); // 大图模式
        mGridView.setAdapter(mGridViewAdapter);

        mDealListAdapter = new DealListAdapter(this); // 列表模式
        mListView.setAdapter(mDealListAdapter);

        // Both adapters get source type "2" and an id, taken from the Banner first and otherwise
        // from start_info_id; with neither, no source type is set.
        if (mBanner != null) {
            mGridViewAdapter.setSourceType(String.valueOf(2));
            mGridViewAdapter.setSourceTypeId(mBanner.id);

            mDealListAdapter.setSourceType(String.valueOf(2));
            mDealListAdapter.setSourceTypeId(mBanner.id);
        } else if (!TextUtils.isEmpty(mSourceTypeId)) {
            mGridViewAdapter.setSourceType(String.valueOf(2));
            mGridViewAdapter.setSourceTypeId(mSourceTypeId);

            mDealListAdapter.setSourceType(String.valueOf(2));
            mDealListAdapter.setSourceTypeId(mSourceTypeId);
        }

        if (TextUtils.isEmpty(mDescription)) {
            descriptionTv.setVisibility(View.GONE);
        } else {
            descriptionTv.setText(mDescription);
        }

        // A Banner's showModel overrides the mode_status extra; 0 shows the list and any other
        // value the grid, and the hidden view still receives the same data.
        if (mBanner != null) {
            mShowModel = mBanner.showModel;
        }
        if (mShowModel == 0) {
            isGridMode = false;
            mPullRefreshGridView.setVisibility(View.GONE);
        } else {
            isGridMode = true;
            mPullRefreshListView.setVisibility(View.GONE);
        }

    }

    private void registerListener() {
        // Both views share this activity's onRefresh and the same scroll listener class, so
        // whichever one is visible drives paging and refresh.
        baseLayout.setOnLoadErrorListener(this);

        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnScrollListener(new MyOnScrollListener());

        mPullRefreshGridView.setOnRefreshListener(this);
        mPullRefreshGridView.setOnScrollListener(new MyOnScrollListener());
    }

    @Override
    public void finish() {
        // Starts the main tab activity before finishing, so leaving this screen by any path,
        // including title bar event 3, lands on the main tabs.
        MainTabActivity.invoke(SpecialTopicActivity.this);
        super.finish();
    }

    private void initData(boolean isRenew) {
        // Grid pull-to-refresh stays off while a request runs; handlerData or loadError turns it
        // back on.
        mPullRefreshGridView.setPullToRefreshEnabled(false);
        // The grid adapter stands in for both views because both hold the same list: with no data
        // the progress state always shows, and with data it shows only in grid mode.
        if (mGridViewAdapter.getCount() == 0) {
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
        } else {
            if (isGridMode) {
                baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
            }
        }

        String serverUrl = "http://m.api.deals.example/api/prdofreminder.json";
        ParamBuilder paramBuilder = new ParamBuilder();
        // Without a Banner the request always goes to the reminder endpoint with the ids extra.
        if (mBanner == null) {
            paramBuilder.append("ids", mUrlName);
        } else {
            // Only types 11, 12 and 13 keep this search URL; type 2 and every other type replace
            // it.
            serverUrl = "http://zapi.deals.example/v1/deals/search";
            switch (mBanner.type) {
            case 2:
                // Category request; the city id falls back to "1" when Settings has no city.
                serverUrl = "http://m.api.deals.example/api/prdofcategory.json";
                paramBuilder.append("url_name", mBanner.value);
                paramBuilder.append("channelid",
                        Config.PARTNER_ID);
                paramBuilder.append(
                        "cityid",
                        Settings.city == null ? "1" : Settings.city.id);
                break;
            case 11:
                // The search types rename the base class's paging parameter keys to "limit" and
                // "offset" before the request is built.
                setPageIndexKey("limit");
                setPageCountKey("offset");
                paramBuilder
                        .append("keywords", mBanner.value);
                break;
            case 12:
                setPageIndexKey("limit");
                setPageCountKey("offset");
                // mBanner.value must hold two parts separated by '|': "99 | 199" splits into "99 "
                // and " 199", which are trimmed to price_from 99 and price_to 199.
                paramBuilder.append("price_from", mBanner.value
                        .split("\\|")[0].trim());
                paramBuilder.append("price_to", mBanner.value
                        .split("\\|")[1].trim());
                break;
            case 13:
                setPageIndexKey("limit");
                setPageCountKey("offset");
                // Uses the same from|to form as type 12, with each side converted by
                // DateUtil.getCommonTime before it is sent.
                paramBuilder.append(
                        "begin_time_from",
                        DateUtil.getCommonTime(mBanner.value.split("\\|")[0]
                                .trim()));
                paramBuilder.append(
                        "begin_time_to",
                        DateUtil.getCommonTime(mBanner.value.split("\\|")[1]
                                .trim()));
                break;
            default:
                // Any other type, type 10 included, loads the reminder endpoint with the Banner's
                // value as ids, or an empty string when value is empty.
                serverUrl = "http://m.api.deals.example/api/prdofreminder.json";
                paramBuilder.append("ids",
                        TextUtils.isEmpty(mBanner.value) ? "" : mBanner.value);
            }
        }
        // Added on every request path.
        paramBuilder.append("image_type", "all");
        // Builds the GET URL from the collected parameters and serverUrl; true starts a fresh load
        // through immediateLoadData and false goes through reLoadData, both with the same request
        // code.
        if (isRenew) {
            immediateLoadData(
                    Tao800API.parseGetUrl(
                            paramBuilder.getParamList(), serverUrl),
                    106);
        } else {
            reLoadData(
                    Tao800API.parseGetUrl(
                            paramBuilder.getParamList(), serverUrl),
                    106);
        }

    }

    @Override
    protected void handleTitleBarEvent(int event) {
        switch (event) {
        // Event 3 closes the screen through finish, which also reopens the main tabs; all other
        // events are ignored.
        case 3:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void handlerData(List allData, List currentData,
            boolean isLastPage) {
        // Ends the refresh on both views, because only one is visible and either may have started
        // the load.
        mPullRefreshGridView.setPullToRefreshEnabled(true);
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshGridView.onRefreshComplete();
        // allData is the whole accumulated list, so both adapters are reset to it rather than
        // extended with currentData; an empty result shows the no-data state and leaves the
        // adapters as they were.
        if (Tao800Util.isEmpty(allData)) {
            baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
            return;
        } else {
            baseLayout.setLoadStats(BaseLayout.LOADED_OK);
            mDealListAdapter.setList(allData);
            mDealListAdapter.notifyDataSetChanged();
            mGridViewAdapter.setList(allData);
            mGridViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void loadError(String message, Throwable throwable, int requestPage) {
        mPullRefreshGridView.setPullToRefreshEnabled(true);
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshGridView.onRefreshComplete();
        // With nothing loaded yet the failure-without-cache state is used; when items exist the
        // layout is set to loaded and then to failure-with-cache, and the adapters keep their
        // earlier list.
        if (mGridViewAdapter.getCount() == 0) {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
        } else {
            baseLayout.setLoadStats(BaseLayout.LOADED_OK);
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    @Override
    public void onAgainRefresh() {
        // Retry from the error layout, skipped while a load runs; it repeats the load through the
        // base class's againLoadData instead of rebuilding the request in initData.
        if (!isLoading()) {
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
            againLoadData();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh rebuilds the request and starts a fresh load; a pull made while a load
        // is running starts nothing new.
        if (!isLoading()) {
            initData(true);
        }

    }

    /**
     * 包括所有属性 id name detail imgurl value showModel
     */
    public static void invoke(Context context, String id, String name,
            String detail, String imgurl, String value, int showModel) {
        // Full form: sets every extra that initExtra reads except banner, including the show mode
        // and the id used as the source type id.
        Intent intent = new Intent();
        intent.setClass(context, SpecialTopicActivity.class);
        intent.putExtra("start_info_id", id);
        intent.putExtra("webview_title", name);
        intent.putExtra("description", detail);
        intent.putExtra("imageurl", imgurl);
        intent.putExtra("ids", value);
        intent.putExtra("mode_status", showModel);
        context.startActivity(intent);
    }

    /**
     * 不包括实验属性
     * 
     * @param context
     * @param name
     * @param detail
     * @param imgurl
     * @param value
     */
    public static void invoke(Context context, String name, String detail,
            String imgurl, String value) {
        // Sets no start_info_id or mode_status, so the adapters get no source type and the screen
        // opens in list mode.
        Intent intent = new Intent();
        intent.setClass(context, SpecialTopicActivity.class);
        intent.putExtra("webview_title", name);
        intent.putExtra("description", detail);
        intent.putExtra("imageurl", imgurl);
        intent.putExtra("ids", value);
        context.startActivity(intent);
    }

    /**
     * 传入Banner对象
     * 
     * @param context
     * @param banner
     */
    public static void invoke(Context context, Banner banner) {
        // Passes only the Banner, from which initExtra and initView take the title, mode and
        // source id, and initData the request.
        Intent intent = new Intent();
        intent.setClass(context, SpecialTopicActivity.class);
        intent.putExtra("banner", banner);
        context.startActivity(intent);
    }

    public static void invoke(Activity context) {
        // With no extras the fixed title stays, list mode is used and the request sends an empty
        // ids value.
        context.startActivity(new Intent(context, SpecialTopicActivity.class));
    }
}
