/*
 * Fills a deal list in which any deal carrying a topicDealBanner is drawn as a topic banner row
 * and every other deal as a normal deal row. getView picks the layout for each deal. Banner rows
 * are inflated on every bind and never tagged, while normal rows are reused through a ViewHolder
 * stored in the tag. Clicking a banner opens CampusOfferActivity for type 14 and
 * SpecialTopicActivity for other types. Clicking a normal row opens DealWebViewActivity, which is
 * limited to deals on sale when the day time is 3 and otherwise gets the source type and id from
 * the setters. release empties the list in place.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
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
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class DealListAdapter extends AbstractListAdapter<Deal> {
	/**
	 * The value 3 turns on the sale-status check in the click handler; other values send clicks
	 * straight to the web view.
	 */
	private int mDayTime = -1;
	/**
	 * Passed unchanged with mSourceTypeId to DealWebViewActivity when a normal row is clicked.
	 */
	private String mSourceType = "";
    private String mSourceTypeId = "";
    
	public DealListAdapter(Activity context) {
		super(context);
	}

	public int setDayTime(int daytime) {
		return this.mDayTime = daytime;
	}
	
	public String setSourceType(String sourceType) {
		return mSourceType = sourceType;
	}

	public String setSourceTypeId(String sourceTypeId) {
		this.mSourceTypeId = sourceTypeId;
		return mSourceTypeId;
	}
    
    @Override
	public int getCount() {
		// A null list counts as empty, so the list can be shown before any data is set.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Deal getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 has its own view type and every other position shares one. The type depends
		// only on position, not on whether the deal has a banner, so a ListView may recycle a
		// banner view for a normal row.
		if (0 == position)
			return 0;
		return 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Deal deal = mList.get(position);
		ViewTopicDealHolder topicDealHolder = null;
		ViewHolder holder = null;
		final String useState;// 抢购状态
		// A banner row ignores convertView and gets no tag. When such a view later comes back for
		// a normal deal, the null-tag check below forces a fresh inflate instead of a bad cast.
		if (null != deal.topicDealBanner) { // banner作为一个deal加入到deal列表中
			convertView = View.inflate(mContext, R.layout.topic_deal_item_list, null); // 专题deal样式相同
			topicDealHolder = new ViewTopicDealHolder();
			topicDealHolder.topicDealImage = (ImageView) convertView.findViewById(R.id.image);
			topicDealHolder.topicDealTitleTv = (TextView) convertView.findViewById(R.id.tv_topic_title);
			topicDealHolder.topicDealdescriptionTv = (TextView) convertView.findViewById(R.id.tv_topic_description);
			topicDealHolder.topicDealRemarkTv = (TextView) convertView.findViewById(R.id.tv_topic_remark);
		} else {
			if (null == convertView || null == convertView.getTag()) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_ticketlist, null);
				holder.useState = (TextView) convertView.findViewById(R.id.iv_use_state);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.curPrice = (TextView) convertView.findViewById(R.id.tv_curprice);
				holder.originalPrice = (TextView) convertView.findViewById(R.id.tv_detail_original_price);
				holder.discount = (TextView) convertView.findViewById(R.id.tv_detail_discount);
				holder.mBackIntegrationIv = (ImageView) convertView.findViewById(R.id.iv_back_integration);
				holder.mMemberBuyIv = (ImageView) convertView.findViewById(R.id.iv_member_buy);
				holder.mFreePostIv = (ImageView) convertView.findViewById(R.id.iv_free_post);
				holder.mZhuanXiangIv = (ImageView) convertView.findViewById(R.id.iv_phone_exclusive);
				holder.mNewIv = (ImageView) convertView.findViewById(R.id.iv_new);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		// 数据填充
		if (null != deal.topicDealBanner) { // 填充专题数据
			
			Tao800Application.imageFetcher.loadImage(deal.topicDealBanner.imgLittleUrl, topicDealHolder.topicDealImage);
			// A null or empty banner field is shown as an empty string, so a recycled view never
			// keeps old text.
			topicDealHolder.topicDealTitleTv.setText(TextUtils.isEmpty(deal.topicDealBanner.title) ? "" :
				deal.topicDealBanner.title);
			topicDealHolder.topicDealdescriptionTv.setText(TextUtils.isEmpty(deal.topicDealBanner.detail) ? "" : 
				deal.topicDealBanner.detail);
			topicDealHolder.topicDealRemarkTv.setText(TextUtils.isEmpty(deal.topicDealBanner.reMark) ? "" : 
				deal.topicDealBanner.reMark);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type 14 opens the campus offer page; every other type opens the topic page.
					// Both receive the banner.
					if(deal.topicDealBanner.type == 14){ // 跳转校园专享，其他跳转专题
						CampusOfferActivity.invoke(mContext, deal.topicDealBanner);
					} else {
						SpecialTopicActivity.invoke(mContext, deal.topicDealBanner);
					}
				}
			});
		} else { // 填充正常数据
			Tao800Application.imageFetcher.loadImage(getImageUrl(deal), holder.image);

			// Reset because a recycled row may still be INVISIBLE from an earlier deal that was on
			// sale.
			holder.useState.setVisibility(View.VISIBLE);
			if (deal.oos == 1) { // 卖完的
				if (DateUtil.afterNow(deal.begin_time)) {
					holder.useState.setText(R.string.status_comming);
					holder.useState.setBackgroundResource(R.drawable.ic_bg_comming);
				} else {
					holder.useState.setText(R.string.status_end);
					holder.useState.setBackgroundResource(R.drawable.ic_bg_sell_out);
				}
			} else { // 未卖完的
				if (DateUtil.afterNow(deal.begin_time)) { // 还没开始
					holder.useState.setText(R.string.status_comming);
					holder.useState.setBackgroundResource(R.drawable.ic_bg_comming);
				} else { // 已经开始
					if (DateUtil.afterNow(deal.expire_time)) { // 没有过期
						holder.useState.setText(R.string.status_buying);
						holder.useState.setBackgroundResource(R.drawable.ic_bg_buy);
						// The badge is hidden but keeps the buying text, which is what the click
						// check below compares against.
						holder.useState.setVisibility(View.INVISIBLE);
					} else {// 已经过期
						holder.useState.setText(R.string.status_end);
						holder.useState.setBackgroundResource(R.drawable.ic_bg_sell_out);
					}
				}
			}

			if (deal.isBackIntegration) { // 返积分
				holder.mBackIntegrationIv.setVisibility(View.VISIBLE);
			} else {
				holder.mBackIntegrationIv.setVisibility(View.GONE);
			}
			if (deal.isMemberBuy) { // 会员购
				holder.mMemberBuyIv.setVisibility(View.VISIBLE);
			} else {
				holder.mMemberBuyIv.setVisibility(View.GONE);
			}
			if (deal.isBaoYou) { // 包邮
				holder.mFreePostIv.setVisibility(View.VISIBLE);
			} else {
				holder.mFreePostIv.setVisibility(View.GONE);
			}
			if (deal.isZhuanXiang) { // 专享
				holder.mZhuanXiangIv.setVisibility(View.VISIBLE);
			} else {
				holder.mZhuanXiangIv.setVisibility(View.GONE);
			}
			if (deal.today == 1) { // 新品
				holder.mNewIv.setVisibility(View.VISIBLE);
			} else {
				holder.mNewIv.setVisibility(View.GONE);
			}

			holder.title.setText(deal.title);
			SpannableString spannable = new SpannableString("¥" + Tao800Util.getPrice(deal.price));
			spannable.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.curPrice.setText(spannable);
			Tao800Util.setPaintFlags(holder.originalPrice);
			holder.originalPrice.setText("￥" + Tao800Util.getPrice(deal.list_price));
			// When getDiscount returns null or empty, the row shows "0折".
			if (!TextUtils.isEmpty(Tao800Util.getDiscount(deal.price, deal.list_price))) {
				holder.discount.setText(Tao800Util.getDiscount(deal.price, deal.list_price) + "折");
			} else {
				holder.discount.setText("0折");
			}
			// Captures the status computed at bind time; a click compares this snapshot and does
			// not recompute the status.
			useState = holder.useState.getText().toString();
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only a deal whose captured status equals the buying string opens. Any other
					// status shows a toast that joins the text, begin_time as stored, and "点".
					if (mDayTime == 3) {// 只有状态为抢购中时才能进入
						if (mContext.getString(R.string.status_buying).equals(useState)) {
							DealWebViewActivity.invoke(mContext, mContext
									.getString(R.string.webview_tittle), deal);
						} else {
							Tao800Util.showToast(mContext, "该宝贝开卖时间为" + deal.begin_time + "点");
						}
					} else {
						// All other day times open the deal directly, passing the current source
						// type and id.
						DealWebViewActivity.invoke(mContext,
								mContext.getString(R.string.webview_tittle), deal,
								mSourceType, mSourceTypeId);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * 借用小图、中图，提高加载速度
	 * */
	private String getImageUrl(Deal mDeal) {
		// Starts with the small image. It upgrades to the normal image on Wi‑Fi, or on any other
		// network when the normal image is already cached.
		String imgUrl = mDeal.image_url_small;
		if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
			imgUrl = mDeal.image_url_normal;
		} else if (Tao800Application.imageFetcher
				.hasImageCache(mDeal.image_url_normal)) {
			imgUrl = mDeal.image_url_normal;
		}
		return imgUrl;
	}

	public void release() {
		// Clears the list in place and only when it is not empty. It does not notify the list
		// view, so the caller must refresh the view itself.
		if (!Tao800Util.isEmpty(getList())) {
			getList().clear();
		}
	}
	
	/**
	 * Holds the banner row's views for one bind only; it is never stored as a tag.
	 */
	class ViewTopicDealHolder {
		private ImageView topicDealImage; // 图片
		private TextView topicDealTitleTv; // 标题
		private TextView topicDealdescriptionTv; // 详情
		private TextView topicDealRemarkTv; // 文字说明
	}

	/**
	 * Caches a normal deal row's child views and is kept as the row's tag for reuse.
	 */
	class ViewHolder {
		private TextView useState; // 抢购状态
		private ImageView image; // 图片
		private TextView title; // 标题
		private TextView curPrice;// 当前价格金额
		private TextView originalPrice; // 原价
		private TextView discount; // 折扣
		private ImageView mBackIntegrationIv; // 返积分
		private ImageView mMemberBuyIv; // 会员购
		private ImageView mFreePostIv; // 包邮
		private ImageView mZhuanXiangIv; // 专享
		private ImageView mNewIv;
	}
}
