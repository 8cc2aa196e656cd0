/*
 * Shows saved reminder deals for one tab of a UserFavoriteActivity: tab 0 reads SellTipTable and
 * tab 1 reads SellGroupTable. On tab 0 the read can be narrowed by a millisecond timestamp passed
 * in the arguments. initDeal picks the source on each initData call. A non-empty result is turned
 * into one request with comma-joined ids; an empty result shows the no-data overlay without a
 * request. deleteDeal removes an entry from the table that matches the tab and reloads.
 * cleanExpireDeals prunes SellTipTable using the deals loaded last.
 */
package com.fenlezo.zhe800campus.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.UserFavoriteActivity;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListFragment;
import com.fenlezo.zhe800campus.adapters.FavoriteItemAdapter;
import com.fenlezo.zhe800campus.beans.SellGroupTable;
import com.fenlezo.zhe800campus.beans.SellTipTable;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.models.FragmentProperty;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.SignSellTipUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.Date;
import java.util.List;

public class UserFavoriteFragment extends BaseListFragment implements PullToRefreshBase.OnRefreshListener,
        View.OnClickListener, FavoriteItemAdapter.OnClickCancleListener {

    private FavoriteItemAdapter mListAdapter;
    public FragmentProperty mFragmentProperty;
    private RelativeLayout mLoadFailureRlayout;
    private ImageView mLoadErrorIv;
    private UserFavoriteActivity mActivity;
    private boolean mIsPullRefresh;
    /**
     * The "tip_time_millis" argument as text, set only by initDeal on tab 0; empty means every tip
     * is listed.
     */
    private String mTipTimeMillis;
    /**
     * Filled by initDeal from whichever table the tab uses. cleanExpireDeals and removeExpireDeal
     * also read it.
     */
    private List<Deal> mDealList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (UserFavoriteActivity) activity;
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
        mActivity.mUseFavoriteFragment[mFragmentProperty.postition] = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.tab_integration_detail_fragment, null);
        initView(ret);
        initListAdapter();
        registerListener();
        if (mFragmentProperty.postition == mActivity.mCurrentPage) {
            // Only the activity's current page loads while the view is created.
            initData(true, false);
        }
        return ret;
    }

    private void initView(View ret) {
        isGridMode = false;
        mPullRefreshListView = (PullListView) ret.findViewById(R.id.fragment_list);
        mListView = mPullRefreshListView.getRefreshableView();
        //load failure layout
        mLoadFailureRlayout = (RelativeLayout) ret.findViewById(R.id.load_failure);
        mLoadErrorIv = (ImageView) ret.findViewById(R.id.iv_load_error);
    }

    private void initListAdapter() {
        mListAdapter = new FavoriteItemAdapter(mActivity);
        mListView.setAdapter(mListAdapter);
        // Tab 0 shows the adapter's sell-tip type and tab 1 its sell-group type; other indexes
        // keep the adapter's default.
        if (mFragmentProperty.postition == 0) {
            mListAdapter.setFavoriteType(FavoriteItemAdapter.FAVORITE_SELL_TIP_TYPE);
        } else if (mFragmentProperty.postition == 1) {
            mListAdapter.setFavoriteType(FavoriteItemAdapter.FAVORITE_SELL_GROUP_TYPE);
        }
    }

    private void registerListener() {
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnScrollListener(new MyOnScrollListener());
        mLoadFailureRlayout.setOnClickListener(this);
        mListAdapter.setItemOnLongListener(this);
    }

    private void initDeal() {
        if (mFragmentProperty.postition == 0) {
            // With no arguments the value is ""; TextUtils.isEmpty treats a missing key's null the
            // same as "", so both lead to reading all tips.
            mTipTimeMillis = getArguments() != null ? getArguments().getString("tip_time_millis") : "";
            try {
                if (TextUtils.isEmpty(mTipTimeMillis)) {
                    mDealList = SellTipTable.getInstance().getAllDeal();
                } else {
                    // The milliseconds become a Date and are formatted with
                    // DateUtil.simpleDateFormat, so only tips stored under that formatted time are
                    // returned.
                    Date date = new Date();
                    date.setTime(Long.parseLong(mTipTimeMillis));
                    mDealList = SellTipTable.getInstance().getDealListByTime(DateUtil.simpleDateFormat.format(date));
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        } else if (mFragmentProperty.postition == 1) {
            mDealList = SellGroupTable.getInstance().getAllDeal();
        }
    }

    public void initData(boolean isRenew, boolean isPullRefresh) {
        // Re-reading the table on every load makes deletions and expired-entry removals show up
        // right away.
        initDeal();
        if (Tao800Util.isEmpty(mDealList)) {
            mListAdapter.release();
            mListAdapter.notifyDataSetChanged();
            mLoadErrorIv.setImageResource(R.drawable.no_data);
            mLoadFailureRlayout.setVisibility(View.VISIBLE);
            mPullRefreshListView.onRefreshComplete();
        } else {
            mIsPullRefresh = isPullRefresh;
            mLoadFailureRlayout.setVisibility(View.GONE);
            if (!mIsPullRefresh) {
                mActivity.setBaseLayoutState(BaseLayout.LOADING_PROGRESS);
            }
            ParamBuilder params = new ParamBuilder();
            setLoadPageSize(100);
            params.append("image_type", "all");
            StringBuilder store = new StringBuilder();
            // Each id is prefixed with a comma and the first comma is dropped, so ids 5, 8, 9
            // become "5,8,9"; the list is non-empty in this branch.
            for (Deal deal : mDealList) {
                store.append(",").append(deal.id);
            }
            params.append("ids", store.deleteCharAt(0).toString());
            if (isRenew) {
                // isRenew chooses between the base class's immediateLoadData and reLoadData for
                // the same URL.
                immediateLoadData(Tao800API.parseGetUrl(params.getParamList(), "http://m.api.shop.example/shop/prdofreminder.json"), 106);
            } else {
                reLoadData(Tao800API.parseGetUrl(params.getParamList(), "http://m.api.shop.example/shop/prdofreminder.json"), 106);
            }
        }

    }

    public BaseAdapter getListAdapter() {
        return mListAdapter;
    }

    /**
     * Does nothing if the last load found no deals. Without a tip time, entries are pruned one by
     * one; with one, every tip stored under that formatted time is removed. Both paths act on
     * SellTipTable.
     */
    public void cleanExpireDeals() {
        //清理过期的提醒表
        if (!Tao800Util.isEmpty(mDealList)) {
            // The tip time here is the one initDeal read last, so this should follow an initData
            // call.
            if (TextUtils.isEmpty(mTipTimeMillis)) {
                removeExpireDeal();
            } else {
                Date date = new Date();
                date.setTime(Long.parseLong(mTipTimeMillis));
                SellTipTable.getInstance().removeByTime(DateUtil.simpleDateFormat.format(date));
            }
        }
    }

    private void removeExpireDeal() {
        for (Deal deal : mDealList) {
            // An entry goes when its expire_time is not after now, or when oos equals 1. For
            // example, an expired deal or an unexpired deal with oos 1 is removed by id.
            if (!DateUtil.afterNow(deal.expire_time) || deal.oos == 1) {
                SellTipTable.getInstance().removeById(deal.id);
            }
        }
    }

    @Override
    protected void handlerData(List allData, List currentData, boolean isLastPage) {
        mPullRefreshListView.onRefreshComplete();
        mActivity.setBaseLayoutState(BaseLayout.LOADED_OK);
        // allData is the full accumulated list from the base class, so it replaces the adapter
        // contents.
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
        // With no rows listed, the net_error overlay appears; otherwise the rows stay and the
        // activity shows LOAD_FAILURE_HAS_CACHE.
        if (mListAdapter.getCount() == 0) {
            mLoadErrorIv.setImageResource(R.drawable.net_error);
            mLoadFailureRlayout.setVisibility(View.VISIBLE);
        } else {
            mActivity.setBaseLayoutState(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    @Override
    public void onRefresh() {
        // Pulls are ignored while a request is in progress.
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

    @Override
    public void deleteDeal(Deal deal) {
        // Tab 0 removes through SignSellTipUtil and tab 1 by id from SellGroupTable. Any other
        // index removes nothing but still reloads.
        if (mFragmentProperty.postition == 0) {
            SignSellTipUtil.remove(deal);
        } else if (mFragmentProperty.postition == 1) {
            SellGroupTable.getInstance().removeById(deal.id);
        }
        initData(true, false);
    }

    @Override
    public void resumeSellData() {
        // Reloads from the tables so the list reflects their current contents.
        initData(true, false);
    }

}
