/*
 * Renders each deal as a list row showing its image, a sale-status badge, feature icons, title,
 * prices and discount, and passes row clicks to an outside listener. getView reuses a ViewHolder
 * cached in the row's tag, or inflates a new row, and then fills every child from the deal at that
 * position. getImageUrl chooses between the small and normal image. setFromType decides whether
 * the campus-offer icon is always shown or is read from the deal's showcase list.
 * SetOnItemClickListener must be called before any row is clicked, because the click handler calls
 * the listener directly; setDayTime only turns on an analytics event for each click.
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

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class CampusOfferAdapter extends AbstractListAdapter<Deal> {
	/**
	 * -1 means clicks send no analytics event; any other value is sent as the "m" part of the
	 * event.
	 */
	private int mDayTime = -1;
	private ItemClickListener mListener;
	/**
	 * Only TYPE_CAMPUST_OFFER is tested, so the default -1 behaves the same as TYPE_SEARCH_RESULT.
	 */
	private int mFromType = -1;
	public static final int TYPE_CAMPUST_OFFER = 0;
	public static final int TYPE_SEARCH_RESULT = 1;

	public CampusOfferAdapter(Activity context) {
		super(context);
	}

	/**
	 * Returns the value it just stored.
	 */
	public int setDayTime(int daytime) {
		return this.mDayTime = daytime;
	}

	// 设置来自搜索结果页还是校园专享、默认为搜索结果页
	public void setFromType(int type) {
		this.mFromType = type;
	}

	// 设置点击事件
	public void SetOnItemClickListener(ItemClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * Caches the child views of one row so that a recycled row skips the findViewById lookups.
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
		private ImageView mCampusOfferIv; // 校园专享
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Deal deal = mList.get(position);
		final ViewHolder holder;
		// A recycled view without a tag cannot be reused, so a fresh row is inflated for it.
		if (null == convertView || null == convertView.getTag()) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_campuslist, null);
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
			holder.mCampusOfferIv = (ImageView) convertView.findViewById(R.id.iv_campus_offer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Tao800Application.imageFetcher.loadImage(getImageUrl(deal), holder.image);
		// Reset to VISIBLE because a recycled row may still be INVISIBLE from an earlier deal that
		// was on sale.
		holder.useState.setVisibility(View.VISIBLE);
		// Badge rules: a sold-out deal shows "coming" if its begin_time is still ahead and "ended"
		// otherwise; a deal that is not sold out shows "coming" before it begins, "buying" until
		// its expire_time, and "ended" after that.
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
					// The text is set even though the badge is hidden, so reading useState's text
					// still gives the buying string.
					holder.useState.setVisibility(View.INVISIBLE);
				} else {// 已经过期
					holder.useState.setText(R.string.status_end);
					holder.useState.setBackgroundResource(R.drawable.ic_bg_sell_out);
				}
			}
		}
		// Each flag sets VISIBLE or GONE in both branches, so a recycled row never keeps an icon
		// from its previous deal.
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
		
		// showcase is a comma-separated list, and the icon shows only if one entry equals exactly
		// "9". For example, "3,9,12" shows the icon, while "19" or "3, 9" with a space does not.
		if (mFromType != TYPE_CAMPUST_OFFER) {// 多分类标签
			String[] strings = deal.showcase.split(",");
			Boolean isContainNine = false;
			for (int i = 0; i < strings.length; i++) {
				if (strings[i].equals("9")) {
					isContainNine = true;
					break;
				}
			}
			if (isContainNine) {
				holder.mCampusOfferIv.setVisibility(View.VISIBLE);
			} else {
				holder.mCampusOfferIv.setVisibility(View.GONE);
			}
		} else {
			holder.mCampusOfferIv.setVisibility(View.VISIBLE);
		}
		
		holder.title.setText(deal.title);
		
		// The AbsoluteSizeSpan covers only index 0, the currency sign, and draws it at 12dip
		// because the flag is true. The digits keep the TextView's own size.
		SpannableString spannable = new SpannableString("¥" + Tao800Util.getPrice(deal.price));
		spannable.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.curPrice.setText(spannable);
		Tao800Util.setPaintFlags(holder.originalPrice);
		holder.originalPrice.setText("￥" + Tao800Util.getPrice(deal.list_price));
		// When getDiscount returns null or empty, the row shows "0折" instead of a blank.
		if (!TextUtils.isEmpty(Tao800Util.getDiscount(deal.price, deal.list_price))) {
			holder.discount.setText(Tao800Util.getDiscount(deal.price, deal.list_price) + "折");
		} else {
			holder.discount.setText("0折");
		}

		final String useState = holder.useState.getText().toString();// 抢购状态
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d("------------position----------" + position);
				// Always passes type 0 and the deal captured at bind time, not a fresh lookup by
				// position.
				mListener.OnItemClicked(mContext, mContext.getString(R.string.webview_tittle), deal, 0);

				// For example, deal id 42 with day time 3 sends "d:42,m:3".
				if (mDayTime != -1) {
					Analytics.onEvent(mContext, "webview", "d:" + deal.id + ",m:" + mDayTime);
				}
			}
		});
		return convertView;
	}

	/**
	 * 借用小图、中图，提高加载速度
	 * */
	private String getImageUrl(Deal mDeal) {
		// Starts with the small image. It upgrades to the normal image on Wi‑Fi, or on any other
		// network when the normal image is already cached. So mobile data with no cached copy
		// loads the small image.
		String imgUrl = mDeal.image_url_small;
		if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
			imgUrl = mDeal.image_url_normal;
		} else if (Tao800Application.imageFetcher.hasImageCache(mDeal.image_url_normal)) {
			imgUrl = mDeal.image_url_normal;
		}
		return imgUrl;
	}

	/**
	 * Implemented by the host and set through SetOnItemClickListener; getView's click handler
	 * calls it with the title string and the deal.
	 */
	public interface ItemClickListener {
		public void OnItemClicked(Activity context, String title, Deal deal, int type);
	}
}
