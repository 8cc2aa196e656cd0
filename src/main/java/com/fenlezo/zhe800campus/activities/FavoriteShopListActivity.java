/*
 * Shows the shops saved in the local ShopTable as a single list with pull-to-refresh turned off.
 * The list is rebuilt from the table on every resume, so changes made elsewhere appear when the
 * screen returns. The title bar's right button toggles the adapter between browse and edit mode.
 * In edit mode the adapter calls back into deleteShop with a shop URL. Whenever the table ends up
 * empty, the screen switches to the no-data state and the title bar is redrawn without its right
 * button.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.FavoriteShopAdapter;
import com.fenlezo.zhe800campus.beans.ShopTable;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.models.Shop;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

/**
 *
 *         我的收藏-店铺列表
 */
@Deprecated
public class FavoriteShopListActivity extends BaseListActivity implements FavoriteShopAdapter.OnClickCancleImageListener {
	private FavoriteShopAdapter mAdapter;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setView(R.layout.layer_shop_list);
        setTitleBar(R.drawable.ic_global_back, "我收藏的店铺", R.drawable.btn_right_bg, "", "编辑");
        initView();
    }
    
    private void initView() {
		isGridMode = false;
		mPullRefreshListView = (PullListView) this.findViewById(R.id.list_shop);
		mListView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setPullToRefreshEnabled(false);
		// Called right after disabling refresh so the list is never left showing a refreshing
		// state.
		mPullRefreshListView.onRefreshComplete();
		mAdapter = new FavoriteShopAdapter(this);
		mListView.setAdapter(mAdapter);
		// The adapter reports taps on a row's cancel image to this activity through deleteShop.
		mAdapter.setImageOnClickListener(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	

	@Override
	protected void handlerData(List allData, List currentData,
			boolean isLastPage) {
		
	}
    
    /**
     * An empty table still reaches setList, so the adapter is cleared rather than left holding
     * stale rows.
     */
    private void initData(){
    	List<Shop> mList = ShopTable.getInstance().getAllShop();
    	if(Tao800Util.isEmpty(mList)){
    		 baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
			 setTitleBar(R.drawable.ic_global_back, "我收藏的店铺", -1);
    	}
    	
    	mAdapter.setList(mList);
    	mAdapter.notifyDataSetChanged();
    }

	@Override
	protected void loadError(String message, Throwable ex, int request) {
		
	}

	@Override
	public void deleteShop(String shopUrl) {
		ShopTable.getInstance().removeShop(shopUrl);
    	// Reads the table again after the removal; removing the last shop hides the edit button by
    	// passing -1 as the right icon.
    	if(Tao800Util.isEmpty(ShopTable.getInstance().getAllShop())){
			 setTitleBar(R.drawable.ic_global_back, "我收藏的店铺", -1);
			 baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
    	}
    	mAdapter.setList(ShopTable.getInstance().getAllShop());
    	mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void handleTitleBarEvent(int event) {
		switch (event) {
		// Event 3 comes from the back icon and event 4 from the right button, whose label flips
		// between 编辑 and 完成 to match the adapter's edit flag.
		case 3:
			finish();
			break;
		case 4:
			if(mAdapter.getEditStatus()){
				setTitleBar(R.drawable.ic_global_back, "我收藏的店铺", R.drawable.btn_right_bg, "", "编辑");
				mAdapter.setEditStatus(false);
				mAdapter.notifyDataSetChanged();
			}else{
				setTitleBar(R.drawable.ic_global_back, "我收藏的店铺", R.drawable.btn_right_bg, "", "完成");
				mAdapter.setEditStatus(true);
				mAdapter.notifyDataSetChanged();
			}
			
			break;
		}
	}

	public void finish() {
		super.finish();
	}

    public static void invoke(Activity activity){
    	Intent intent = new Intent(activity,FavoriteShopListActivity.class);
    	activity.startActivity(intent);
    }
}
