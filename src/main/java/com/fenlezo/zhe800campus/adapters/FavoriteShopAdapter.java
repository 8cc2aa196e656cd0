/*
 * Binds favorite Shop records to list rows and reuses inflated rows through a ViewHolder kept in
 * each row's tag. Each row shows the shop image and name, then either the product count and rate
 * or a single fallback icon, then a run of level icons: mShopAreaLevel sets how many and
 * getShopLevel picks the drawable. The flag from setEditStatus decides whether a cancel icon
 * appears. That icon and a confirmed long-press both pass the shop URL to the listener from
 * setImageOnClickListener, so that listener must be set before either is used; a plain tap opens
 * the shop detail page.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.ShopDetailWebViewActivity;
import com.fenlezo.zhe800campus.models.Shop;

public class FavoriteShopAdapter extends AbstractListAdapter<Shop>{


	/**
	 * Read on every getView call, so a change shows only when rows are bound again, for example
	 * after notifyDataSetChanged.
	 */
	private boolean isEditStatus;
	private OnClickCancleImageListener mCancleListener;
	

	public FavoriteShopAdapter(Activity context) {
		super(context);
	}
	
	public void setEditStatus(boolean editStatus){
		this.isEditStatus = editStatus;
	}
	
	public boolean getEditStatus(){
		return isEditStatus;
	}

	/**
	 * Inflated with no parent, so the row is attached later by the list itself.
	 */
	private View newView(){
		return LayoutInflater.from(this.mContext).inflate(R.layout.layer_item_shop, null);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row scrolled off screen comes back as convertView, so only a new row pays for the
		// findViewById lookups; its holder is stored in the tag for later binds.
		if(convertView == null){
			convertView = newView();
			holder = new ViewHolder();
			holder.mShopLevelLayout = (LinearLayout) convertView.findViewById(R.id.llayout_shop_level_pic);
			holder.mShopNameTv = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.mProductCountTv = (TextView) convertView.findViewById(R.id.tv_product_count);
			holder.mHighOptionTv = (TextView) convertView.findViewById(R.id.tv_high_option);
			holder.mShopImageIv = (ImageView) convertView.findViewById(R.id.iv_shop_image);
			holder.mShopCancleIv = (ImageView) convertView.findViewById(R.id.iv_shop_cancle);
			holder.mTianMaoIv = (ImageView) convertView.findViewById(R.id.iv_tian_mao);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below capture the shop at this position.
		final Shop mShop = this.getList().get(position);
		// Clearing the drawable when the URL is empty stops a recycled row from keeping the
		// previous shop's image.
		if(!TextUtils.isEmpty(mShop.mShopImgUrl)){
			Tao800Application.imageFetcher.loadImage(mShop.mShopImgUrl, holder.mShopImageIv);
		}else{
			holder.mShopImageIv.setImageDrawable(null);
		}
		holder.mShopNameTv.setText(mShop.mShopName);
		
		// A positive count shows the count and rate views and hides the fallback icon, while zero
		// or less shows only that icon; each branch sets all three visibilities because a recycled
		// row may carry the other state.
		if(mShop.mProductCount>0){
			holder.mProductCountTv.setVisibility(View.VISIBLE);
			holder.mHighOptionTv.setVisibility(View.VISIBLE);
			holder.mTianMaoIv.setVisibility(View.GONE);
			holder.mProductCountTv.setText("宝贝数量："+String.valueOf(mShop.mProductCount));
			// A null or empty rate hides the rate text even when the count is shown.
			if(TextUtils.isEmpty(mShop.mShopRate)){
				holder.mHighOptionTv.setVisibility(View.GONE);
			}else{
				holder.mHighOptionTv.setText("好评率："+mShop.mShopRate);
			}
		}else{
			holder.mProductCountTv.setVisibility(View.GONE);
			holder.mHighOptionTv.setVisibility(View.GONE);
			holder.mTianMaoIv.setVisibility(View.VISIBLE);
		}
		// The listener is attached again on each bind so it deletes the shop now at this position,
		// not the shop the row first showed.
		if(isEditStatus){
			holder.mShopCancleIv.setVisibility(View.VISIBLE);
			holder.mShopCancleIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCancleListener.deleteShop(mShop.mShopUrl);
				}
			});
		}else{
			holder.mShopCancleIv.setVisibility(View.GONE);
		}
		
		// Level 0 still clears the container so a recycled row drops its old icons.
		if(mShop.mShopAreaLevel==0){
			holder.mShopLevelLayout.removeAllViews();
		}else{
			// One LayoutParams instance is shared by every icon added to this row; margins are in
			// pixels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(2, 2, 2, 2);
			holder.mShopLevelLayout.removeAllViews();
			// An area name that getShopLevel does not know gives -1, so the row gets no icons even
			// with a nonzero level; for example, level 3 with "crown" adds three crown icons.
			int iconId = getShopLevel(mShop);
			if(iconId!=-1){
				// one level icon per area level
				for(int j=0;j<mShop.mShopAreaLevel;j++){
					ImageView imageView = new ImageView(mContext);
					imageView.setLayoutParams(lp);
					imageView.setImageResource(iconId);
					holder.mShopLevelLayout.addView(imageView);
				}
			}
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShopDetailWebViewActivity.invoke(mContext, "店铺详情", mShop);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showDeleteDialog(mShop);
				// Returning true consumes the long press, so the plain click handler does not also
				// run.
				return true;
			}
		});
		return convertView;
	}
	class ViewHolder{
		ImageView mShopImageIv;
		TextView mShopNameTv;
		TextView mProductCountTv;
		TextView mHighOptionTv;
		ImageView mShopCancleIv;
		LinearLayout mShopLevelLayout;
		ImageView mTianMaoIv;
	}

	/**
	 * The delete runs only from the positive button; the negative button has no listener and just
	 * closes the dialog.
	 */
	private void showDeleteDialog(final Shop shop) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确认删除？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCancleListener.deleteShop(shop.mShopUrl);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	/**
	 * Exact, case-sensitive match on the area name; a null name falls through to -1 because each
	 * literal is the receiver of equals.
	 */
	private int getShopLevel(Shop mShop){
		int iconId = -1;
		if("red".equals(mShop.mShopAreaName)){
			iconId = R.drawable.ic_red_level;
		}else if("blue".equals(mShop.mShopAreaName)){
			iconId = R.drawable.ic_blue_level;
		}else if("cap".equals(mShop.mShopAreaName)){
			iconId = R.drawable.ic_cap_level;
		}else if("crown".equals(mShop.mShopAreaName)){
			iconId = R.drawable.ic_crown_level;
		}
		return iconId;
	}
	
	public void setImageOnClickListener(OnClickCancleImageListener listener){
		mCancleListener = listener;
	}
	/**
	 * Implemented by the host to remove a favorite, keyed by the shop URL.
	 */
	public interface OnClickCancleImageListener{
		public void deleteShop(String shopurl);
	}
	
}
