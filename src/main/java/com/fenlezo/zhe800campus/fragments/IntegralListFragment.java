/*
 * Runs one tab of IntegralActivity: position 0 lists welfare items and position 1 raffle items,
 * both fetched with grade=1 into one pull-to-refresh list whose adapter is told the list type.
 * Load state is stored in mLoadState and sent to the activity's shared layout only while this tab
 * matches mCheckFlag, so onFragmentResume can replay it after a tab switch. The first load starts
 * in onActivityCreated for the current tab; after that, pulls and loadFragmentAgain trigger loads.
 */
package com.fenlezo.zhe800campus.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.IntegralActivity;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListFragment;
import com.fenlezo.zhe800campus.adapters.IntegralBuyListAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.FragmentProperty;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

public class IntegralListFragment extends BaseListFragment implements PullToRefreshBase.OnRefreshListener {

    private IntegralActivity mActivity;

    private IntegralBuyListAdapter mListAdapter;// 积分列表适配器

    public FragmentProperty mFragmentProperty;// 每个fragment所需的项目属性

    private int mLoadState = 0;

    /**
     * 下拉刷新状态
     */
    private boolean mIsPullRefresh = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to IntegralActivity; any other host throws
        // ClassCastException here.
        mActivity = (IntegralActivity) activity;
    }

    /**
     * Replays the saved state when the tab becomes visible, since the shared layout may still show
     * the other tab's state.
     */
    public void onFragmentResume() {
        setBaseLayoutLoadState(mLoadState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments holding "fragment_argments", mFragmentProperty stays null while later
        // methods read its postition directly.
        mFragmentProperty = (getArguments() != null) ? (FragmentProperty) getArguments().getSerializable("fragment_argments")
                : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mSurrortView = inflater.inflate(R.layout.tab_page_list_fragment, null);
        initView(mSurrortView);
        initListAdapter();
        registerListener();
        return mSurrortView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores this instance in the activity's array at its tab position on every resume.
        mActivity.mIntegralFragments[mFragmentProperty.postition] = this;
    }

    public BaseAdapter getListAdapter() {
        return mListAdapter;
    }

    /**
     * 加载Fragment的数据
     */
    public void loadFragmentAgain() {
        if (isLoading())
            return;
        setBaseLayoutLoadState(BaseLayout.LOADING_PROGRESS);
        againLoadData();
    }

    /**
     * 设置积分界面的加载状态
     * 
     * @param loadState
     */
    private void setBaseLayoutLoadState(int loadState) {
        mLoadState = loadState;
        // Only the tab matching mCheckFlag writes to the activity; a hidden tab just keeps its
        // state in mLoadState.
        if (mActivity.mCheckFlag == mFragmentProperty.postition) {
            mActivity.setBaseLayoutState(mLoadState);
        }
    }

    private void initView(View mSurrortView) {

        isGridMode = false;

        // 列表可下拉视图
        mPullRefreshListView = (PullListView) mSurrortView.findViewById(R.id.fragment_list);
        mListView = mPullRefreshListView.getRefreshableView();// 得到可下拉视图

    }

    private void registerListener() {
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnScrollListener(new MyOnScrollListener());
    }

    private void initListAdapter() {
        mListAdapter = new IntegralBuyListAdapter(mActivity);
        // The list type is set from the position here and set again from flag in each initData
        // call.
        mListAdapter.setListType(mFragmentProperty.postition);
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the current tab loads on creation; the other tab waits for a later initData call.
        if (mFragmentProperty.postition == mActivity.mCheckFlag) {
            initData(false, false, mFragmentProperty.postition);
        }
    }
    
    public void initData(boolean isNext, boolean isPullRefresh, int flag) {
    	
    	LogUtil.d("initData...."+mFragmentProperty.title+"checkid..."+mActivity.mCheckFlag );
    	
        mIsPullRefresh = isPullRefresh;
        // A non-pull load shows the loading state and calls release on the adapter; a pull keeps
        // the old rows on screen until new data arrives.
        if (!mIsPullRefresh) {
            setBaseLayoutLoadState(BaseLayout.LOADING_PROGRESS);
            mListAdapter.release();
        }

        ParamBuilder param = new ParamBuilder();
        String url = null;
        // Flag 0 selects the welfare URL and flag 1 the raffle URL; any other flag leaves the URL
        // null.
        if (flag == 0) {
            url = "http://m.api.shop.example/welfare/all";
        } else if (flag == 1) {
            url = "http://m.api.shop.example/raffle/all";
        }

        mListAdapter.setListType(flag);
        setPageIndexKey("limit");
        setPageCountKey("offset");
        param.append("grade", 1);
        // isNext true goes through immediateLoadData and false through reLoadData, both with
        // request code 113.
        if (isNext) {
            immediateLoadData(Tao800API.parseGetUrl(param.getParamList(), url), 113);
        } else {
            reLoadData(Tao800API.parseGetUrl(param.getParamList(), url), 113);
        }
    }

    @Override
    protected void handlerData(List allData, List currentData, boolean isLastPage) {
        // Clears the pull flag and ends the refresh animation, then sets LOADED_OK; an empty
        // result replaces that with LOADED_NO_DATA.
        mIsPullRefresh = false;
        mPullRefreshListView.onRefreshComplete();
        setBaseLayoutLoadState(BaseLayout.LOADED_OK);
        mListAdapter.setList(allData);
        mListAdapter.notifyDataSetChanged();
        if (Tao800Util.isEmpty(allData))
            setBaseLayoutLoadState(BaseLayout.LOADED_NO_DATA);
    }

    @Override
    protected void loadError(String errorInfo, Throwable throwable, int currentPage) {
        mPullRefreshListView.onRefreshComplete();
        // No rows means nothing cached to show, so the no-cache failure state is used; otherwise
        // the old rows stay under the has-cache failure state.
        if (mListAdapter.getCount() == 0) {
            setBaseLayoutLoadState(BaseLayout.LOAD_FAILURE_NO_CACHE);

        } else {
            setBaseLayoutLoadState(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    @Override
    public void onRefresh() {
        // Pulls are ignored while a load runs; otherwise this tab reloads as a pull with isNext
        // true.
        if (!isLoading())
            initData(true, true, mFragmentProperty.postition);
    }
}
