/*
 * Shows a pull-to-refresh list of score-account rows inside UserIntegrationActivity, reading its
 * FragmentProperty from the arguments. Rows come from the score accounts API, reached through a
 * sign-on jump URL with the stored cookie attached. The activity's shared layout carries the
 * loading state, while the fragment's own failure layout shows a no-data or network-error image
 * and also works as a retry button. The first load starts in onCreateView when this tab's position
 * matches the activity's current page.
 */
package com.fenlezo.zhe800campus.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.UserIntegrationActivity;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListFragment;
import com.fenlezo.zhe800campus.adapters.ExpiredIntegralAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.models.FragmentProperty;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

public class ExpiredIntegrationFragment extends BaseListFragment implements PullToRefreshBase.OnRefreshListener,
        View.OnClickListener {
    /**
     * Bundle key for the FragmentProperty; it differs from the key the other list fragments use.
     */
    private static final String fragmentArgments = "fragment_detail_argments";

    private UserIntegrationActivity mActivity;

    private ExpiredIntegralAdapter mListAdapter;// 过期积分列表适配器

    public FragmentProperty mFragmentProperty;// 每个fragment所需的项目属性

    /**
     * 加载失败部分
     */
    private RelativeLayout mLoadFailureRlayout;

    /**
     * 下拉刷新状态
     */
    private boolean mIsPullRefresh;

    /**
     * 加载失败图片
     */
    private ImageView mLoadErrorIv;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to UserIntegrationActivity; any other host throws
        // ClassCastException here.
        mActivity = (UserIntegrationActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentProperty = (getArguments() != null) ? (FragmentProperty) getArguments().getSerializable(fragmentArgments)
                : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores this instance in the activity's array at its tab position on every resume.
        mActivity.mIntegrationFragments[mFragmentProperty.postition] = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mSurrortView = inflater.inflate(R.layout.tab_expired_fragment, null);
        initView(mSurrortView);
        initListAdapter();
        registerListener();
        // Loads at once when this tab is current; the views, adapter and listeners set up above
        // must exist first.
        if (mFragmentProperty.postition == mActivity.mCurrentPage) {
            initData(true, false);
        }
        return mSurrortView;
    }

    private void initView(View mSurrortView) {

        // This screen uses only the list, never a grid.
        isGridMode = false;

        // 可下拉视图
        mPullRefreshListView = (PullListView) mSurrortView.findViewById(R.id.expired_integral_list);
        mListView = mPullRefreshListView.getRefreshableView();// 得到可下拉视图

        // 加载失败页面
        mLoadFailureRlayout = (RelativeLayout) mSurrortView.findViewById(R.id.load_failure);
        mLoadErrorIv = (ImageView) mSurrortView.findViewById(R.id.iv_load_error);
    }

    private void initListAdapter() {
        mListAdapter = new ExpiredIntegralAdapter(mActivity);
        mListView.setAdapter(mListAdapter);

    }

    private void registerListener() {
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnScrollListener(new MyOnScrollListener());
        mLoadFailureRlayout.setOnClickListener(this);
    }

    public void initData(boolean isNext, boolean isRefresh) {

        // A pull refresh relies on the pull animation alone; any other load shows the activity's
        // loading state.
        mIsPullRefresh = isRefresh;
        mLoadFailureRlayout.setVisibility(View.GONE);

        if (!mIsPullRefresh) {
            mActivity.setBaseLayoutState(BaseLayout.LOADING_PROGRESS);
        }

        // 积分账户接口
        StringBuffer loadUrl = new StringBuffer("https://sso.shop.example/m/jump_to");
        // The score accounts URL with type=0 is passed as return_to to the sign-on jump URL, so
        // the request goes through that jump.
        loadUrl.append("?").append("return_to").append("=").append("https://m.api.deals.example/mobile_api/v3/score_accounts");
        loadUrl.append("?type=").append(0);

        HttpRequester requester = new HttpRequester();

        // The request carries the cookie stored for zhe800.com.
        requester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
        setPageCountKey("per_page");
        // The requester carrying the cookie is handed to the base class before either load call
        // starts.
        setHttpRequester(requester);

        // 如果是新的请求，即会将以前的数据全部清除
        if (isNext) {
            immediateLoadData(loadUrl.toString(), 123, "score_accounts");
        } else {
            reLoadData(loadUrl.toString(), 123, "score_accounts");
        }
    }

    public BaseAdapter getListAdapter() {
        return mListAdapter;
    }

    @Override
    protected void handlerData(List allData, List currentData, boolean isLastPage) {

        mPullRefreshListView.onRefreshComplete();
        mActivity.setBaseLayoutState(BaseLayout.LOADED_OK);
        mListAdapter.setList(allData);
        mListAdapter.notifyDataSetChanged();
        // An empty result reuses the failure layout with the no-data image, and tapping it
        // retries.
        if (Tao800Util.isEmpty(allData)) {
            mLoadErrorIv.setImageResource(R.drawable.no_data);
            mLoadFailureRlayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadError(String errorInfo, Throwable throwable, int currentPage) {
        mPullRefreshListView.onRefreshComplete();
        // The shared layout is cleared first; with no rows the fragment's own failure layout shows
        // the network-error image, and with rows the activity shows its failure-with-cache state
        // instead.
        mActivity.setBaseLayoutState(BaseLayout.LOADED_OK);
        if (mListAdapter.getCount() == 0) {
            mLoadErrorIv.setImageResource(R.drawable.net_error);
            mLoadFailureRlayout.setVisibility(View.VISIBLE);
        } else {
            mActivity.setBaseLayoutState(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    @Override
    public void onRefresh() {
        // Pulls are ignored while a load runs; otherwise a fresh pull load starts.
        if (!isLoading())
            initData(true, true);
    }

    @Override
    public void onClick(View v) {
        // Retry from the failure view: hides it and runs a full, non-pull load, so the activity
        // shows its loading state again.
        if (v == mLoadFailureRlayout) {
            mLoadFailureRlayout.setVisibility(View.GONE);
            initData(true, false);
        }

    }

}
