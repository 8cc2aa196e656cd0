/*
 * Lists the deals saved as favorites in DealTable and offers an edit mode for deleting them. The
 * list is reloaded from DealTable on every onResume, and deleteDeal, the adapter's callback,
 * removes a deal from the table and reloads the list. Title bar event 4 switches the adapter
 * between edit and normal mode and swaps the right button label; once the table is empty the right
 * button is dropped and the no-data state is shown.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.FavoriteDealAdapter;
import com.fenlezo.zhe800campus.beans.DealTable;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

@Deprecated
public class FavariteDealListActivity extends BaseListActivity implements FavoriteDealAdapter.OnClickCancleImageListener {

    private FavoriteDealAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_favorite_deal);
        setTitleBar(R.drawable.ic_global_back, "我收藏的商品", R.drawable.btn_right_bg, "", "编辑");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        // List mode with pull-to-refresh disabled, since the rows come only from DealTable in
        // initData.
        isGridMode = false;
        mPullRefreshListView = (PullListView) findViewById(R.id.list_favorite_deal);
        mListView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setPullToRefreshEnabled(false);
        mPullRefreshListView.onRefreshComplete();
        mAdapter = new FavoriteDealAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setImageOnClickListener(this);
    }

    /**
     * Runs on every resume so favorites added or removed on other screens show up; an empty table
     * removes the edit button and shows no-data, yet the adapter still receives the list.
     */
    private void initData() {
        List<Deal> mList = DealTable.getInstance().getAllDeal();
        if (Tao800Util.isEmpty(mList)) {
            setTitleBar(R.drawable.ic_global_back, "我收藏的商品", -1);
            baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
        }
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void handlerData(List allData, List currentData, boolean isLastPage) {
    }

    @Override
    protected void loadError(String message, Throwable throwable, int page) {
    }

    @Override
    protected void handleTitleBarEvent(int event) {
        switch (event) {
            case 3:
                // 返回
                finish();
                break;
            case 4:
                // In edit mode the button reads "完成" and pressing it returns to "编辑";
                // notifyDataSetChanged redraws the rows for the new mode.
                if (mAdapter.getEditStatus()) {
                    setTitleBar(R.drawable.ic_global_back, "我收藏的商品", R.drawable.btn_right_bg, "", "编辑");
                    mAdapter.setEditStatus(false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    setTitleBar(R.drawable.ic_global_back, "我收藏的商品", R.drawable.btn_right_bg, "", "完成");
                    mAdapter.setEditStatus(true);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void deleteDeal(String dealId) {
        // The removal result is ignored; the table is reread both for the empty check and for the
        // adapter, so the list matches DealTable after the call.
        DealTable.getInstance().removeDeal(dealId);
        if (Tao800Util.isEmpty(DealTable.getInstance().getAllDeal())) {
            setTitleBar(R.drawable.ic_global_back, "我收藏的商品", -1);
            baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
        }
        mAdapter.setList(DealTable.getInstance().getAllDeal());
        mAdapter.notifyDataSetChanged();
    }

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, FavariteDealListActivity.class);
        activity.startActivity(intent);
    }

}
