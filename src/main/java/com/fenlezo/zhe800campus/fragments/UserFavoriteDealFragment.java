/*
 * Lists deals saved locally in DealTable for one tab of a MyFavoriteActivity, then fetches their
 * current details from a remote endpoint. initData reads every saved deal each time it runs. If
 * there are none, it clears the list and shows the no-data overlay without sending any request;
 * otherwise it sends a single request with all the ids joined by commas. Results and failures come
 * back through handlerData and loadError, which update the adapter, the overlay and the activity's
 * layout state. Removing a deal through the adapter's callback deletes it from DealTable and
 * reloads, so the list is always rebuilt from the table.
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

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.MyFavoriteActivity;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListFragment;
import com.fenlezo.zhe800campus.adapters.FavoriteItemAdapter;
import com.fenlezo.zhe800campus.beans.DealTable;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.models.FragmentProperty;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

public class UserFavoriteDealFragment extends BaseListFragment implements PullToRefreshBase.OnRefreshListener,
        View.OnClickListener, FavoriteItemAdapter.OnClickCancleListener {

    /**
     * Created in initListAdapter; it also calls back into deleteDeal and resumeSellData because
     * this fragment is registered as its listener.
     */
    private FavoriteItemAdapter mListAdapter;
    public FragmentProperty mFragmentProperty;
    private RelativeLayout mLoadFailureRlayout;
    private ImageView mLoadErrorIv;
    private MyFavoriteActivity mActivity;
    private boolean mIsPullRefresh;
    /**
     * A fresh read of DealTable taken in each initData call; its ids make up the request.
     */
    private List<Deal> mDealList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (MyFavoriteActivity) activity;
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
        // Takes the slot for this tab in the activity's mUseFavoriteFragment array; the index must
        // be within its bounds.
        mActivity.mUseFavoriteFragment[mFragmentProperty.postition] = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.tab_integration_detail_fragment, null);
        initView(ret);
        initListAdapter();
        registerListener();
        // Only the activity's current page loads during view creation.
        if (mFragmentProperty.postition == mActivity.mCurrentPage) {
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
        // Only tab 0 sets FAVORITE_DEAL_TYPE; any other tab keeps the adapter's own default type.
        if (mFragmentProperty.postition == 0) {
            mListAdapter.setFavoriteType(FavoriteItemAdapter.FAVORITE_DEAL_TYPE);
        }
    }

    private void registerListener() {
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setOnScrollListener(new MyOnScrollListener());
        mLoadFailureRlayout.setOnClickListener(this);
        // Registers this fragment as the adapter's OnClickCancleListener, which routes to
        // deleteDeal and resumeSellData.
        mListAdapter.setItemOnLongListener(this);
    }

    public void initData(boolean isRenew, boolean isPullRefresh) {
        mDealList = DealTable.getInstance().getAllDeal();
        // With no saved deals, the adapter is emptied and the no_data overlay shown. No request is
        // sent and the activity's layout state is left unchanged, but the pull animation is still
        // ended.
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
            // The page size is raised to 100 for this request.
            setLoadPageSize(100);
            params.append("image_type", "all");
            StringBuilder store = new StringBuilder();
            // Each id is prefixed with a comma and deleteCharAt(0) strips the first one, so ids 11
            // and 22 become ",11,22" and then "11,22". This branch only runs with at least one
            // deal, so a leading comma is always there to remove.
            for (Deal deal : mDealList) {
                store.append(",").append(deal.id);
            }
            params.append("ids", store.deleteCharAt(0).toString());
            if (isRenew) {
                // parseGetUrl joins the params onto the endpoint; isRenew chooses between
                // immediateLoadData and reLoadData.
                immediateLoadData(Tao800API.parseGetUrl(params.getParamList(), "http://m.api.shop.example/shop/prdofreminder.json"), 106);
            } else {
                reLoadData(Tao800API.parseGetUrl(params.getParamList(), "http://m.api.shop.example/shop/prdofreminder.json"), 106);
            }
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
        // An empty server answer shows the no_data overlay even though saved ids were sent.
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
        // The error overlay appears only when no rows are listed; otherwise the old rows stay and
        // the state is LOAD_FAILURE_HAS_CACHE.
        if (mListAdapter.getCount() == 0) {
            mLoadErrorIv.setImageResource(R.drawable.net_error);
            mLoadFailureRlayout.setVisibility(View.VISIBLE);
        } else {
            mActivity.setBaseLayoutState(BaseLayout.LOAD_FAILURE_HAS_CACHE);
        }
    }

    @Override
    public void onRefresh() {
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
    public void resumeSellData() {

    }

    @Override
    public void deleteDeal(Deal deal) {
        // The deal is removed from the local table first, so the reload that follows no longer
        // asks for it. Removing the last deal ends in the empty branch of initData.
        DealTable.getInstance().removeDeal(deal.id);
        initData(true, false);
    }
}
