/*
 * Renders Deal items as large-picture rows and lets the user toggle a sale reminder for each deal.
 * getView recycles rows through a ViewHolder and then takes one of two paths. A deal flagged
 * isLastSlideView shows only a full-width image, fetched through this adapter's own ImagePool. Any
 * other deal shows title, price, original price, discount, start time, recommendation text, badge
 * icons and a remind button. The button's state is read from SellTipTable by setRemindText. Clicks
 * go to tipAction, which registers or removes the reminder through SignSellTipUtil and updates the
 * label to match.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.beans.SellTipTable;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.ScreenUtil;
import com.fenlezo.zhe800campus.utils.SignSellTipUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class BigListAdapter extends AbstractListAdapter<Deal> {

	private ImagePool mImagePool;

	public BigListAdapter(Activity context) {
		super(context);
		// Used only for the last-slide image; regular deal images go through the application-wide
		// image fetcher.
		mImagePool = new ImagePool();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The deal is captured as final because the remind-button listener below needs it.
		final Deal deal = getList().get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_big_pic_list, null);
			holder = new ViewHolder();
			holder.mTitleTv = (TextView) convertView
					.findViewById(R.id.deal_title_tv);
			holder.mPriceTv = (TextView) convertView
					.findViewById(R.id.deal_price_tv);
			holder.mOriginalPriceTv = (TextView) convertView
					.findViewById(R.id.deal_original_price_tv);
			holder.mDiscountTv = (TextView) convertView
					.findViewById(R.id.deal_discount_tv);
			holder.mBegintimeTv = (TextView) convertView
					.findViewById(R.id.deal_begin_time_tv);
			holder.mDealTipTv = (TextView) convertView
					.findViewById(R.id.deal_tip_tv);
			holder.mDealRemindTv = (TextView) convertView
					.findViewById(R.id.deal_remind_tv);
			holder.mDealImg = (ImageView) convertView
					.findViewById(R.id.detail_image);
			holder.mBackIntegrationIv = (ImageView) convertView
					.findViewById(R.id.iv_back_integration);
			holder.mMemberBuyIv = (ImageView) convertView
					.findViewById(R.id.iv_member_buy);
			holder.mFreePostIv = (ImageView) convertView
					.findViewById(R.id.iv_free_post);
			holder.mLastViewimg = (ImageView) convertView
					.findViewById(R.id.empty_img);
			holder.mContetLayer = (LinearLayout) convertView
					.findViewById(R.id.content_layer);
			holder.mEmptyLayer = (ImageView) convertView
					.findViewById(R.id.empty_rlayout);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may have been used for a last-slide deal, so the layers are reset to the
		// regular-deal state before either branch runs.
		holder.mEmptyLayer.setVisibility(View.GONE);
		holder.mLastViewimg.setVisibility(View.GONE);
		holder.mContetLayer.setVisibility(View.VISIBLE);
		if (deal.isLastSlideView) {
			holder.mEmptyLayer.setVisibility(View.VISIBLE);
			holder.mLastViewimg.setVisibility(View.VISIBLE);
			holder.mContetLayer.setVisibility(View.GONE);
			// Sizes the image from the screen width before the image arrives, so the row does not
			// change height when it loads.
			holder.mLastViewimg.getLayoutParams().height = mesureImageEmptyIv();
			// The anonymous callback can only reach a final local, so the holder is copied into
			// one.
			final ViewHolder lastHolder = holder;
			mImagePool.requestImage(getImageUrl(deal),
					new ImagePool.ICallback() {

						@Override
						public void onImageResponse(Drawable d) {
							lastHolder.mLastViewimg.setImageDrawable(d);
						}
					});
		} else {
			holder.mTitleTv.setText(deal.title);
			// The image height is set from mesureImage on every bind, so each row gets the same
			// height whatever size the image is.
			holder.mDealImg.getLayoutParams().height = mesureImage();
			Tao800Application.imageFetcher.loadImage(deal.image_url_big,
					holder.mDealImg);
			// The span covers index 0 to 1, which is only the currency sign, so the sign is drawn
			// at its own size and the digits keep the view's text size.
			SpannableString spannable = new SpannableString("¥"
					+ Tao800Util.getPrice(deal.price));
			spannable.setSpan(new AbsoluteSizeSpan(ScreenUtil.dip2px(mContext,
					16), true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.mPriceTv.setText(spannable);

			holder.mOriginalPriceTv.setText("原价"
					+ Tao800Util.getPrice(deal.list_price));
			// getDiscount is checked for an empty result; in that case the label shows a zero
			// discount instead of a blank.
			if (!TextUtils.isEmpty(Tao800Util.getDiscount(deal.price,
					deal.list_price))) {
				holder.mDiscountTv.setText("折扣"
						+ Tao800Util.getDiscount(deal.price, deal.list_price)
						+ "折");
			} else {
				holder.mDiscountTv.setText("折扣0折");
			}

			holder.mBegintimeTv.setText("开始时间:" + deal.begin_time);
			// recommender_id "1" and "2" each select their own prefix string; any other value,
			// including null, gets the R.string.bianji prefix.
			if ("1".equals(deal.recommender_id))
				holder.mDealTipTv.setText(mContext.getString(R.string.xiaojian)
						+ deal.recommend_reason);
			else if ("2".equals(deal.recommender_id))
				holder.mDealTipTv.setText(mContext.getString(R.string.xiaoxian)
						+ deal.recommend_reason);
			else
				holder.mDealTipTv.setText(mContext.getString(R.string.bianji)
						+ deal.recommend_reason);

			if (deal.isBackIntegration) {
				holder.mBackIntegrationIv.setVisibility(View.VISIBLE);
			} else {
				holder.mBackIntegrationIv.setVisibility(View.GONE);
			}
			if (deal.isMemberBuy) {
				holder.mMemberBuyIv.setVisibility(View.VISIBLE);
			} else
				holder.mMemberBuyIv.setVisibility(View.GONE);
			if (deal.isBaoYou) {
				holder.mFreePostIv.setVisibility(View.VISIBLE);
			} else {
				holder.mFreePostIv.setVisibility(View.GONE);
			}

			// The listener passes the clicked view itself to tipAction, so tipAction restyles the
			// same button that was tapped.
			holder.mDealRemindTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					tipAction(deal, (TextView) view);

				}
			});
			// Runs after the listener is set so the button reflects the stored reminder state
			// every time the row is rebound.
			setRemindText(deal, holder.mDealRemindTv);
		}
		return convertView;
	}

	/**
	 * A deal that SellTipTable finds by id counts as reminded and gets the gray "cancel" style; a
	 * null lookup gets the light-red "remind" style. An exception is logged and the label is left
	 * unchanged.
	 */
	private void setRemindText(Deal mDeal, TextView view) {
		try {
			Deal tipDeal = SellTipTable.getInstance().getDealById(mDeal.id);
			if (tipDeal == null) {
				view.setText("提醒购买");
				view.setBackgroundResource(R.drawable.item_light_red);
			} else {
				view.setBackgroundResource(R.drawable.item_gray);
				view.setText("取消提醒");
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

	}

	/**
	 * Toggles the reminder based on the stored state, not the button text, so the label and the
	 * table cannot drift apart through this path. If no reminder is stored, a successful sign
	 * switches the button to the gray style and shows a toast with the begin time. A failed sign
	 * leaves it light red. If a reminder is stored, a successful remove switches back to light red
	 * with a toast, and a failed remove keeps it gray.
	 */
	private void tipAction(Deal mDeal, TextView view) {
		try {
			Deal tipDeal = SellTipTable.getInstance().getDealById(mDeal.id);
			if (tipDeal == null) {

				if (SignSellTipUtil.sign(mDeal)) {

					SignSellTipUtil.getDealSellTipCount(mDeal.id);
					view.setText("取消提醒");
					view.setBackgroundResource(R.drawable.item_gray);
					Tao800Util.showToast(mContext, "该宝贝开卖时间为"
							+ mDeal.begin_time + "点，系统将提前5分钟通知您");

				} else {
					view.setText("提醒购买");
					view.setBackgroundResource(R.drawable.item_light_red);
				}
			} else {
				if (SignSellTipUtil.remove(mDeal)) {

					view.setText("提醒购买");
					view.setBackgroundResource(R.drawable.item_light_red);
					Tao800Util.showToast(mContext, "该宝贝开卖提醒已关闭");

				} else {
					view.setBackgroundResource(R.drawable.item_gray);
					view.setText("取消提醒");
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

	}

	/**
	 * Picks image_url_big on Wi-Fi or when that image is already cached; otherwise
	 * image_url_normal. This choice applies only to the last-slide image.
	 */
	private String getImageUrl(Deal mDeal) {
		String imgUrl = mDeal.image_url_normal;
		if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
			imgUrl = mDeal.image_url_big;
		} else if (Tao800Application.imageFetcher
				.hasImageCache(mDeal.image_url_big)) {
			imgUrl = mDeal.image_url_big;
		}
		return imgUrl;
	}

	/**
	 * Holds every child view used by both layers of item_big_pic_list, so either branch of getView
	 * can bind without further lookups.
	 */
	class ViewHolder {
		private TextView mTitleTv;
		private TextView mPriceTv;
		private TextView mOriginalPriceTv;
		private TextView mDiscountTv;
		private TextView mBegintimeTv;
		private TextView mDealTipTv;
		private TextView mDealRemindTv;
		private ImageView mDealImg;
		private ImageView mBackIntegrationIv;
		private ImageView mMemberBuyIv;
		private ImageView mFreePostIv;
		private ImageView mLastViewimg;
		private LinearLayout mContetLayer;
		private ImageView mEmptyLayer;
		
	}

	/**
	 * Derives the last-slide image height from the display width at a 451:601 width-to-height
	 * ratio. For example, a width of 720 gives 720 * 601 / 451 = 959 in integer division.
	 */
	private int mesureImageEmptyIv() {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = mContext.getWindowManager()
				.getDefaultDisplay();
		display.getMetrics(dm);
		int mPageWidth = display.getWidth();
		return mPageWidth * 601 / 451;
	}
	
	/**
	 * Subtracts a 21dp margin from the display width and scales the rest at a 285:185
	 * width-to-height ratio. For example, with width 720 and dip2px returning 42, (720 - 42) * 185
	 * / 285 = 440.
	 */
	private int mesureImage() {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = mContext.getWindowManager()
				.getDefaultDisplay();
		display.getMetrics(dm);
		int mPageWidth = display.getWidth();
		return (mPageWidth - ScreenUtil.dip2px(mContext, 21)) * 185 / 285;
	}

}
