/*
 * Binds Deal objects to cells inflated from zhi_deal_item, reusing recycled cells through a
 * ViewHolder kept in the view tag. Each bind sets the title and loads an image whose resolution
 * depends on the network type and the image cache. It also toggles badge icons from the deal's
 * flags, formats the price and discount text, sizes the image area from the screen width and sets
 * a click listener. The source type and id given through the two setters are read only when a cell
 * is tapped, where they go with the deal to DealWebViewActivity, so changing them also affects
 * later taps on cells already shown.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.DealWebViewActivity;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.ScreenUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class ZhiDealAdapter extends AbstractListAdapter<Deal> {

    /**
     * Both default to empty strings, so a tap before either setter is called passes empty values
     * rather than null to the web view activity.
     */
    private String mSourceType = "";
    private String mSourceTypeId = "";

    public ZhiDealAdapter(Activity context) {
        super(context);
    }

    /**
     * Stores the value and returns it unchanged, so a caller can assign and use it in one
     * expression.
     */
    public String setSourceType(String mSourceType) {
        this.mSourceType = mSourceType;
        return mSourceType;
    }

    public String setSourceTypeId(String mSourceTypeId) {
        this.mSourceTypeId = mSourceTypeId;
        return mSourceTypeId;
    }

    private View newView() {
        return LayoutInflater.from(mContext).inflate(R.layout.zhi_deal_item, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = newView();
            holder.mDealTitleTv = (TextView) convertView.findViewById(R.id.tv_deal_title);
            holder.mDealImageIv = (ImageView) convertView.findViewById(R.id.iv_deal_hd1);
            holder.mDealDiscountTv = (TextView) convertView.findViewById(R.id.tv_deal_discount);
            holder.mDealPriceTv = (TextView) convertView.findViewById(R.id.tv_deal_price);
            holder.mNewImageIv = (ImageView) convertView.findViewById(R.id.iv_new);
            holder.mClosedIv = (ImageView) convertView.findViewById(R.id.iv_closed);
            holder.mZhiBaoyouIV = (ImageView) convertView.findViewById(R.id.iv_zhi_baoyou);
            holder.mDealIntegralBack = (ImageView) convertView.findViewById(R.id.iv_integral_back);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Everything below runs on every bind, fresh or recycled, and each badge's visibility is
        // set on every path so no badge from a previous deal lingers.
        final Deal deal = getList().get(position);
        holder.mDealTitleTv.setText(deal.title);
        Tao800Application.imageFetcher.loadImage(getImageUrl(deal), holder.mDealImageIv);
        if (deal.isBaoYou) {
            holder.mZhiBaoyouIV.setVisibility(View.VISIBLE);
        } else {
            holder.mZhiBaoyouIV.setVisibility(View.GONE);
        }
        //判断是否关闭
        if (deal.oos == 1) {
            // When oos is 1 only the closed badge shows; the new and integral-back badges are
            // forced hidden whatever today and isBackIntegration hold.
            holder.mClosedIv.setVisibility(View.VISIBLE);
            holder.mNewImageIv.setVisibility(View.GONE);
            holder.mDealIntegralBack.setVisibility(View.GONE);
        } else {
            // Otherwise the closed badge is hidden and the other two badges follow their own
            // flags, with any nonzero today showing the new badge.
            holder.mClosedIv.setVisibility(View.GONE);
            //判断是否今日特价
            if (deal.today == 0) {
                holder.mNewImageIv.setVisibility(View.GONE);
            } else {
                holder.mNewImageIv.setVisibility(View.VISIBLE);
            }
            //判断是否为返积分商品
            if (deal.isBackIntegration) {
                holder.mDealIntegralBack.setVisibility(View.VISIBLE);
            } else {
                holder.mDealIntegralBack.setVisibility(View.GONE);
            }
        }
        //set price
        SpannableString spannable = new SpannableString("¥ " + Tao800Util.getPrice(deal.price));
        // The first two characters, the currency sign and the space after it, are drawn at 10 with
        // the size in dip (the true flag), while the price keeps the TextView's own size. If
        // getPrice returns "29.9", the text is "¥ 29.9" and only "¥ " is shrunk.
        int fristSpan = 2;
        spannable.setSpan(new AbsoluteSizeSpan(10, true), 0, fristSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mDealPriceTv.setText(spannable);
        //set discount
        String discount = Tao800Util.getDiscount(deal.price, deal.list_price);
        // An empty discount or the exact string "10.0" shows the label 热卖; any other value is
        // recomputed and shown with 折 appended.
        if (discount.equals("") || discount.equals("10.0")) {
            holder.mDealDiscountTv.setText("热卖");
        } else {
            holder.mDealDiscountTv.setText(Tao800Util.getDiscount(deal.price, deal.list_price) + "折");
        }
        //set size
        View mLayoutImage = convertView.findViewById(R.id.rlayout_deal_image);
        ViewGroup.LayoutParams layoutParams = mLayoutImage.getLayoutParams();
        // Fixes the image area's height from the screen width so every cell's image has the same
        // size.
        layoutParams.height = mesureImage();
        //set listener
        View mDealLayout = convertView.findViewById(R.id.llayout_zhi_deal);
        // The listener goes on the inner deal layout and is replaced on each bind so it captures
        // the current deal; mSourceType and mSourceTypeId are read when the tap happens, not when
        // the cell is bound.
        mDealLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DealWebViewActivity.invoke(mContext, mContext.getString(R.string.zhi_webview_tittle), deal, mSourceType,
                                           mSourceTypeId);
                Analytics.onEvent(mContext, "webview", "d:" + deal.id + ",m:2");
            }
        });
        return convertView;
    }

    /**
     * Caches one cell's child views so findViewById runs only when a cell is first inflated.
     */
    class ViewHolder {
        TextView mDealTitleTv;

        ImageView mDealImageIv;

        TextView mDealDiscountTv;

        ImageView mDealIntegralBack;

        TextView mDealPriceTv;

        ImageView mNewImageIv;

        ImageView mClosedIv;

        ImageView mZhiBaoyouIV;
    }

    /**
     * @Description: 根据网络判断
     */
    private String getImageUrl(Deal mDeal) {
        // Starts from image_url_hd2 and switches to image_url_hd1 on Wi-Fi; on any other network
        // hd1 is used only when the image fetcher already reports it cached.
        String imageUrl = mDeal.image_url_hd2;
        if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
            imageUrl = mDeal.image_url_hd1;
        } else {
            if (Tao800Application.imageFetcher.hasImageCache(mDeal.image_url_hd1)) {
                imageUrl = mDeal.image_url_hd1;
            }
        }
        return imageUrl;
    }

    private int mesureImage() {
        if (ScreenUtil.WIDTH == 0) {
            ScreenUtil.setDisplay(mContext);
        }
        // The image area is half the usable width scaled by 300/270, multiplying before dividing
        // to keep integer precision. With a 1080 px width and dip2px(20) returning 60, (1080 - 60
        // - 30) / 2 = 495, then 495 * 300 / 270 = 550.
        return ((ScreenUtil.WIDTH - ScreenUtil.dip2px(mContext, 20) - 30) / 2) * 300 / 270;
    }
}
