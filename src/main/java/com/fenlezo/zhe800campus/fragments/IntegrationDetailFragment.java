/*
 * Shows a pull-to-refresh list of score-history records for one tab of a UserIntegrationActivity.
 * The tab index (postition) comes from a serialized FragmentProperty in the arguments. That index
 * picks the type query value and the slot the fragment takes in the activity's
 * mIntegrationFragments array. Loading starts from onCreateView only for the activity's current
 * page; a pull gesture or a tap on the failure overlay also starts it. The base class then
 * delivers results to handlerData or loadError, which drive the adapter, the activity's layout
 * state and the no-data or network-error overlay.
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
import com.fenlezo.zhe800campus.adapters.IntegralHistoryAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.models.FragmentProperty;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

public class IntegrationDetailFragment extends BaseListFragment implements PullToRefreshBase.OnRefreshListener,
        View.OnClickListener {

    /**
     * Holds the rows on screen; handlerData replaces its whole list on every successful load.
     */
    private IntegralHistoryAdapter mListAdapter;
    /**
     * Read in onCreate and needed by onResume, onCreateView and initData, so those callbacks
     * depend on the arguments having been set.
     */
    public FragmentProperty mFragmentProperty;
    private RelativeLayout mLoadFailureRlayout;
    private ImageView mLoadErrorIv;
    private UserIntegrationActivity mActivity;
    /**
     * True when the current load came from a pull gesture, in which case the activity is not
     * switched to its loading-progress state.
     */
    private boolean mIsPullRefresh;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to UserIntegrationActivity; any other host throws
        // ClassCastException here.
        this.mActivity = (UserIntegrationActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentProperty = getArguments() != null ? (FragmentProperty) getArguments().getSerializable(
                "fragment_detail_argments") : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The index must be a valid slot of the activity's array.
        mActivity.mIntegrationFragments[mFragmentProperty.postition] = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.tab_integration_detail_fragment, null);
        initView(ret);
        initListAdapter();
        registerListener();
        // Only the tab matching the activity's current page loads here; other tabs build their
        // views but send no request until initData is called.
        if (mFragmentProperty.postition == mActivity.mCurrentPage) {
            initData(true, false);
        }
        return ret;
    }

    private void initView(View ret) {
        // Tells the base class to treat this fragment as a plain list, not a grid.
        isGridMode = false;
        mPullRefreshListView = (PullListView) ret.findViewById(R.id.fragment_list);
        mListView = mPullRefreshListView.getRefreshableView();
        //load failure layout
        mLoadFailureRlayout = (RelativeLayout) ret.findViewById(R.id.load_failure);
        mLoadErrorIv = (ImageView) ret.findViewById(R.id.iv_load_error);
    }

    private void initListAdapter() {
        mListAdapter = new IntegralHistoryAdapter(mActivity);
        mListView.setAdapter(mListAdapter);
    }

    private void registerListener() {
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnScrollListener(new MyOnScrollListener());
        // Tapping the failure overlay retries a fresh load through onClick.
        mLoadFailureRlayout.setOnClickListener(this);
    }

    public void initData(boolean isRenew, boolean isPullRefresh) {
        mIsPullRefresh = isPullRefresh;
        // Hides any overlay left from an earlier empty or failed load before the new request
        // starts.
        mLoadFailureRlayout.setVisibility(View.GONE);
        if (!mIsPullRefresh) {
            mActivity.setBaseLayoutState(BaseLayout.LOADING_PROGRESS);
        }
        StringBuffer url = new StringBuffer("https://sso.shop.example/m/jump_to");
        url.append("?").append("return_to").append("=")
                .append("https://m.api.deals.example/mobile_api/v3/score_histories");
        // Tabs 0, 1 and 2 map to type 0, 1 and 2, so postition 1 gives
        // "...score_histories?type=1"; any other index adds no type value.
        if (mFragmentProperty.postition == 0) {
            url.append("?type=").append(0);
        } else if (mFragmentProperty.postition == 1) {
            url.append("?type=").append(1);
        } else if (mFragmentProperty.postition == 2) {
            url.append("?type=").append(2);
        }
        // Tells the base class that the page-size query key is "per_page".
        setPageCountKey("per_page");
        HttpRequester requester = new HttpRequester();
        // The request carries the cookies stored for that domain, so the endpoint receives the
        // session held in CookieTable.
        requester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
        setHttpRequester(requester);
        // isRenew picks the base class's immediateLoadData; otherwise reLoadData is used, with the
        // same URL, number and "score_histories" key.
        if (isRenew) {
            immediateLoadData(url.toString(), 118, "score_histories");
        } else {
            reLoadData(url.toString(), 118, "score_histories");
        }
    }

    public BaseAdapter getListAdapter() {
        return mListAdapter;
    }

    @Override
    protected void handlerData(List allData, List currentData, boolean isLastPage) {
        // Ends the pull animation on every result, whether or not the load was started by a pull.
        mPullRefreshListView.onRefreshComplete();
        mActivity.setBaseLayoutState(BaseLayout.LOADED_OK);
        // allData is the full list the base class has gathered so far, so the adapter is replaced
        // rather than appended to.
        mListAdapter.setList(allData);
        mListAdapter.notifyDataSetChanged();
        if (Tao800Util.isEmpty(allData)) {
            //展示无数据界面
            mLoadErrorIv.setImageResource(R.drawable.no_data);
            mLoadFailureRlayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadError(String msg, Throwable exception, int currentPage) {
        mPullRefreshListView.onRefreshComplete();
        mActivity.setBaseLayoutState(BaseLayout.LOADED_OK);
        // With nothing on screen, the net_error overlay is shown. If rows are already listed they
        // stay, and the activity state becomes LOAD_FAILURE_HAS_CACHE after the brief LOADED_OK.
        if (mListAdapter.getCount() == 0) {
            mLoadErrorIv.setImageResource(R.drawable.net_error);
            mLoadFailureRlayout.setVisibility(View.VISIBLE);
        } else {
            mActivity.setBaseLayoutState(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    @Override
    public void onRefresh() {
        // A pull during a load in progress is ignored; otherwise it starts a fresh load without
        // the progress state.
        if (!isLoading()) {
            initData(true, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mLoadFailureRlayout) {
            initData(true, false);
        }
    }
}
