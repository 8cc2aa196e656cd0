/*
 * Binds Deal items for a big-page list, where each row is either a topic banner or a regular deal.
 * A deal whose topicDealBanner is set always gets a freshly inflated topic_deal_item showing the
 * banner's title, detail, remark and image. Any other deal uses a recycled big_page_list_item with
 * price, discount, sale-state badge, flag icons and image. One click handler on llayout_big_page
 * routes the tap: type 14 banners open CampusOfferActivity, other banners open
 * SpecialTopicActivity, and regular deals open DealWebViewActivity with the source type and id set
 * through the setters.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.CampusOfferActivity;
import com.fenlezo.zhe800campus.activities.DealWebViewActivity;
import com.fenlezo.zhe800campus.activities.SpecialTopicActivity;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.ScreenUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class BigPageListModeAdapter extends AbstractListAdapter<Deal> {
	private int mDayTime = -1;
	/**
	 * mSourceType and mSourceTypeId start empty and are forwarded unchanged to DealWebViewActivity
	 * when a regular deal is tapped.
	 */
	private String mSourceType = "";
	private String mSourceTypeId = "";
  
	public  BigPageListModeAdapter(Activity context) {		
		super(context);
	}
	
	/**
	 * Each setter returns the value it just stored.
	 */
	public int setDayTime(int daytime){
		mDayTime = daytime;
		return mDayTime;
	}
	
	public String setSourceType(String sourceType){
		mSourceType = sourceType;
		return mSourceType;
	}
	
	public String setSourceTypeId(String sourceTypeId){
		mSourceTypeId = sourceTypeId;
		return mSourceTypeId;
	}

	private View newView() {
		return LayoutInflater.from(mContext)
				.inflate(R.layout.big_page_list_item, null);
	}
	private View newTopicDealView() {
		return LayoutInflater.from(mContext)
				.inflate(R.layout.topic_deal_item, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewTopicDealHolder topicDealHolder = null;
		final Deal deal = getList().get(position);
		// Topic rows are inflated anew and never tagged. A recycled topic row therefore fails the
		// getTag() check in the next branch, and a regular deal re-inflates instead of casting a
		// missing holder.
		if (deal.topicDealBanner != null) {
			topicDealHolder = new ViewTopicDealHolder();
			convertView = newTopicDealView();
			topicDealHolder.topicDealImage = (ImageView) convertView
					.findViewById(R.id.iv_deal);
			topicDealHolder.topicDealTitleTv = (TextView) convertView
					.findViewById(R.id.tv_topic_title);
			topicDealHolder.topicDealdescriptionTv = (TextView) convertView
					.findViewById(R.id.tv_topic_description);
			topicDealHolder.topicDealRemarkTv = (TextView) convertView
					.findViewById(R.id.tv_topic_remark);
		} else if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = newView();
			holder.mDealImageIv = (ImageView) convertView
					.findViewById(R.id.iv_deal);
			holder.mDealDiscountTv = (TextView) convertView
					.findViewById(R.id.tv_deal_discount);
			holder.mPnhoneExclusiveIv = (ImageView) convertView
					.findViewById(R.id.iv_phone_exclusive);
			holder.mDealTimeIv = (TextView) convertView
					.findViewById(R.id.iv_deal_time);
			holder.mDealPriceTv = (TextView) convertView
					.findViewById(R.id.tv_deal_price);
			holder.mDealOriginalPriceTv = (TextView) convertView
					.findViewById(R.id.tv_deal_original_price);
			holder.mDealDescriptionTv = (TextView) convertView
					.findViewById(R.id.tv_deal_destription);
			holder.mBackIntegrationIv = (ImageView) convertView
					.findViewById(R.id.iv_back_integration);
			holder.mMemberBuyIv = (ImageView) convertView
					.findViewById(R.id.iv_member_buy);
			holder.mFreePostBackIv = (ImageView) convertView
					.findViewById(R.id.iv_free_post);
			holder.mNewIv = (ImageView) convertView.findViewById(R.id.iv_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Empty or null banner strings are replaced with "", so the text views are cleared rather
		// than keeping a recycled value.
		if (deal.topicDealBanner != null) {
			topicDealHolder.topicDealTitleTv.setText(TextUtils
					.isEmpty(deal.topicDealBanner.title) ? ""
					: deal.topicDealBanner.title);
			topicDealHolder.topicDealdescriptionTv.setText(TextUtils
					.isEmpty(deal.topicDealBanner.detail) ? ""
					: deal.topicDealBanner.detail);
			topicDealHolder.topicDealRemarkTv.setText(TextUtils
					.isEmpty(deal.topicDealBanner.reMark) ? ""
					: deal.topicDealBanner.reMark);
			Tao800Application.imageFetcher.loadImage(deal.topicDealBanner.imgLargestUrl, topicDealHolder.topicDealImage);
			convertView.findViewById(R.id.rlayout_deal_image)
			.getLayoutParams().height = mesureImage();
		} else {
			if (deal.title.contains(mContext.getString(R.string.baoyou))) {
				holder.mFreePostBackIv.setVisibility(View.VISIBLE);
			} else {
				holder.mFreePostBackIv.setVisibility(View.GONE);
			}

			holder.mDealPriceTv.setText("¥ " + Tao800Util.getPrice(deal.price));
			// setPaintFlags is applied on every bind, before the original price is set.
			Tao800Util.setPaintFlags(holder.mDealOriginalPriceTv);
			holder.mDealOriginalPriceTv.setText("￥"
					+ Tao800Util.getPrice(deal.list_price));
			// An empty discount from getDiscount leaves the label empty.
			if (!Tao800Util.getDiscount(deal.price, deal.list_price).equals("")) {
				holder.mDealDiscountTv.setText(Tao800Util.getDiscount(
						deal.price, deal.list_price) + "折");
			} else {
				holder.mDealDiscountTv.setText("");
			}
			holder.mDealDescriptionTv.setText(deal.title);
			// The badge is made visible on each bind before showDealTimeState chooses its text and
			// background.
			holder.mDealTimeIv.setVisibility(View.VISIBLE);
			showDealTimeState(deal, holder.mDealTimeIv);
			// Each flag icon is set both ways, because a recycled row may carry visibility left
			// over from the previous deal.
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
				holder.mFreePostBackIv.setVisibility(View.VISIBLE);
			} else {
				holder.mFreePostBackIv.setVisibility(View.GONE);
			}
			if (deal.isZhuanXiang) {
				holder.mPnhoneExclusiveIv.setVisibility(View.VISIBLE);
			} else {
				holder.mPnhoneExclusiveIv.setVisibility(View.GONE);
			}

			// Only today == 1 shows the new icon; any other value hides it.
			if(deal.today == 1){
				holder.mNewIv.setVisibility(View.VISIBLE);
			}else {
				holder.mNewIv.setVisibility(View.GONE);
			}
			// The image and its container height are set for the regular layout; the container
			// height comes from mesureImage, so images of different sizes fill the same box.
			Tao800Application.imageFetcher.loadImage(getImageUrl(deal),
					holder.mDealImageIv);
			convertView.findViewById(R.id.rlayout_deal_image)
					.getLayoutParams().height = mesureImage();
		}
		// The listener is attached on every bind and closes over this position's deal, so a
		// recycled row routes the tap to the correct item.
		convertView.findViewById(R.id.llayout_big_page).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (deal.topicDealBanner != null) {
							if (deal.topicDealBanner.type == 14) {
								CampusOfferActivity.invoke(mContext, deal.topicDealBanner);
							} else {
								SpecialTopicActivity.invoke(mContext, deal.topicDealBanner);
							}
						} else {
							DealWebViewActivity.invoke(mContext,
									mContext.getString(R.string.webview_tittle),
									deal, mSourceType, mSourceTypeId);
						}
					}
				});
		return convertView;
	}

	/**
	 * Chooses image_url_hd1 on Wi-Fi or when it is already cached, otherwise image_url_hd2. For
	 * example, on mobile data with hd1 uncached, hd2 is loaded.
	 */
	private String getImageUrl(Deal mDeal) {
		String imgUrl = mDeal.image_url_hd2;
		if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
			imgUrl = mDeal.image_url_hd1;
		} else if (Tao800Application.imageFetcher
				.hasImageCache(mDeal.image_url_hd1)) {
			imgUrl = mDeal.image_url_hd1;
		}
		return imgUrl;
	}

	/*
	 * 显示购买时间
	 */
	public void showDealTimeState(Deal deal, TextView mBuyIv) {
		// With oos == 1, the badge shows "coming" while DateUtil.afterNow(begin_time) is true, and
		// "end" otherwise. In the other branch, "coming" holds while begin_time is in the future,
		// "buying" while expire_time still is, and "end" once neither is.
		if (deal.oos == 1) {
			if (DateUtil.afterNow(deal.begin_time)) {
				mBuyIv.setText(R.string.status_comming);
				mBuyIv.setBackgroundResource(R.drawable.ic_bg_comming);
			} else {
				mBuyIv.setText(R.string.status_end);
				mBuyIv.setBackgroundResource(R.drawable.ic_bg_sell_out);
			}

		} else {
			if (DateUtil.afterNow(deal.begin_time)) {
				mBuyIv.setText(R.string.status_comming);
				mBuyIv.setBackgroundResource(R.drawable.ic_bg_comming);
			} else {
				if (DateUtil.afterNow(deal.expire_time)) {
					mBuyIv.setText(R.string.status_buying);
					mBuyIv.setBackgroundResource(R.drawable.ic_bg_buy);
				} else {
					mBuyIv.setText(R.string.status_end);
					mBuyIv.setBackgroundResource(R.drawable.ic_bg_sell_out);
				}
			}
		}
	}

	/**
	 * Child views of big_page_list_item, looked up once per inflated row and reused from the tag.
	 */
	class ViewHolder {
		ImageView mDealImageIv;
		TextView mDealPriceTv;
		TextView mDealOriginalPriceTv;
		TextView mDealDiscountTv;
		TextView mDealDescriptionTv;
		TextView mDealTimeIv;
		ImageView mPnhoneExclusiveIv;
		ImageView mBackIntegrationIv;
		ImageView mMemberBuyIv;
		ImageView mFreePostBackIv;
		ImageView mNewIv;
	}

	/**
	 * Fills ScreenUtil.WIDTH first if it is still 0, so the formula never runs on a zero width. It
	 * then removes a 20dp margin plus 10px, halves the rest, and scales it at 270:300. For
	 * example, with width 720 and dip2px returning 40: (720 - 40 - 10) / 2 = 335, and 335 * 300 /
	 * 270 = 372 in integer division.
	 */
	private int mesureImage() {
		if (ScreenUtil.WIDTH == 0)
			ScreenUtil.setDisplay(mContext);

		return (ScreenUtil.WIDTH - ScreenUtil.dip2px(mContext, 20) - 10) / 2
				* 300 / 270;
	}
	
	/**
	 * Holds the four views of a topic row. It is built fresh for each topic bind and never stored
	 * in a tag.
	 */
	class ViewTopicDealHolder {
		private ImageView topicDealImage;
		private TextView topicDealTitleTv;
		private TextView topicDealdescriptionTv;
		private TextView topicDealRemarkTv;
	}
	
}
