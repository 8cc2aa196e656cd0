/*
 * Lists the deals for one browse tag in a pull-to-refresh grid. initExtra decides the tag, taking
 * it from the "extra_deal" serializable extra or from tagId and tagName query parameters on the
 * launch URI. When neither yields a tag, onCreate stops after setView and nothing is loaded or
 * registered. Otherwise the title, adapter, first load and listeners follow, in that order. Loads
 * go through the base list machinery with id 117, and handlerData and loadError map the outcome
 * onto baseLayout states.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.ZhiDealAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullGridView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.GuangListObject;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

/**
 * 标签商品
 * 逛界面栏目内商品
 */
public class ZhiDealsActivity extends BaseListActivity
        implements BaseLayout.OnLoadErrorListener,PullToRefreshBase.OnRefreshListener {

    private ZhiDealAdapter mGridViewAdapter;
    /**
     * Set by initExtra; every later step dereferences it, so it must be non-null past the onCreate
     * check.
     */
    private GuangListObject mObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_zhideals);
        initExtra();
        if (mObject != null) {
            // The page keys must be set before initData issues the first request.
            setPageIndexKey("limit");
            setPageCountKey("offset");
            baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
            initView();
            initData(false);
            registListener();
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

    /**
     * The codes come from BaseContainerActivity.onClick: 3 is the left title button (close) and 4
     * is the right title button (reload as a pull refresh).
     */
    @Override
    protected void handleTitleBarEvent(int id) {
        if (3 == id) {
            finish();
        } else if (4 == id) {
            initData(true);
        }
    }

    /**
     * LOADED_OK is set first and then replaced by LOADED_NO_DATA when the list is empty or null,
     * so an empty tag shows the no-data view.
     */
    @Override
    protected void handlerData(List dataList, List currentData, boolean isLastPage) {
        mPullRefreshGridView.setPullToRefreshEnabled(true);
        mPullRefreshGridView.onRefreshComplete();
        baseLayout.setLoadStats(BaseLayout.LOADED_OK);
        mGridViewAdapter.setList(dataList);
        mGridViewAdapter.notifyDataSetChanged();
        if (Tao800Util.isEmpty(dataList)) {
            baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
        }
    }

    /**
     * A failure with rows already in the adapter keeps them shown as cache; otherwise the no-cache
     * error view appears.
     */
    @Override
    protected void loadError(String errorCode, Throwable e, int id) {
        mPullRefreshGridView.setPullToRefreshEnabled(true);
        mPullRefreshGridView.onRefreshComplete();
        if (mGridViewAdapter.getCount() == 0) {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
        } else {
            baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // The title is the browse label, a hyphen and the tag name, for example "label-shoes" for
        // tag "shoes".
        setTitleBar(R.drawable.ic_global_back, getString(R.string.bottom_guang_pianyi)+"-" +  mObject.tag_name,
                -1);
        this.isGridMode = true;

        mPullRefreshGridView = (PullGridView) findViewById(R.id.list_zhi_deals);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridViewAdapter = new ZhiDealAdapter(this);
        mGridView.setAdapter(mGridViewAdapter);
        if (mObject != null) {
            // Gives the adapter source type "1" and the tag id, so items opened from this grid
            // carry the tag they came from.
            mGridViewAdapter.setSourceType(String.valueOf(1));
            mGridViewAdapter.setSourceTypeId(mObject.tag_id);
        }
    }


    /**
     * The URI case wins: when both tagId and tagName are non-empty, they replace any object from
     * the extra. If only one is present, the extra (possibly null) is kept.
     */
    private void initExtra() {
        mObject = (GuangListObject) getIntent().getSerializableExtra("extra_deal");
        Uri uri = getIntent().getData();
        if (uri != null) {
            String fromWapTagId = uri.getQueryParameter("tagId");
            String fromWapTagName = uri.getQueryParameter("tagName");
            if (!TextUtils.isEmpty(fromWapTagId) && !TextUtils.isEmpty(fromWapTagName)) {
                mObject = new GuangListObject(fromWapTagId, fromWapTagName);
            }
        }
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
        mPullRefreshGridView.setPullToRefreshEnabled(false);
        ParamBuilder params = new ParamBuilder();
        params.append("image_type", "all");
        params.append("format", "json");
        params.append("tao_tag_id", String.valueOf(mObject.tag_id));
        params.append("mac", DeviceInfo.getMacAddress());
        if (isPullRefresh) {
            immediateLoadData(Tao800API.parseGetUrl(params.getParamList(), "http://api.shop.example/deals/api/v1/guangdeal/"), 117, "objects");
        } else {
            super.reLoadData(Tao800API.parseGetUrl(params.getParamList(), "http://api.shop.example/deals/api/v1/guangdeal/"), 117, "objects");
        }
    }

    /**
     * Stores the item under "extra_deal", the key initExtra reads back.
     */
    public static void invoke(Activity context, GuangListObject item) {
        Intent intent = new Intent(context, ZhiDealsActivity.class);
        intent.putExtra("extra_deal", item);
        context.startActivity(intent);
    }
}
