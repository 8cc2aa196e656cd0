/*
 * Binds Deal objects into rows of the item_ticketlist layout, showing title, prices, discount, a
 * thumbnail and four badge icons driven by boolean flags on the deal. An edit flag set from
 * outside decides whether each row shows a delete icon, whose tap hands the deal id to the
 * registered OnClickCancleImageListener; a plain tap on the row opens DealWebViewActivity for that
 * deal. The image URL is chosen per row from the network type and the image cache.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.DealWebViewActivity;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.Tao800Util;

@Deprecated
public class FavoriteDealAdapter extends AbstractListAdapter<Deal> {

    private OnClickCancleImageListener mCancleListener;
    private boolean isEditStatus;

    public FavoriteDealAdapter(Activity context) {
        super(context);
    }

    /**
     * Only rows bound after this call reflect the new value; rows already on screen keep their
     * delete icon state until getView runs for them again.
     */
    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }

    public boolean getEditStatus() {
        return isEditStatus;
    }

    private View newView() {
        return LayoutInflater.from(mContext).inflate(R.layout.item_ticketlist, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = newView();
            holder = new ViewHolder();
            holder.useState = (TextView) convertView.findViewById(R.id.iv_use_state);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.curPrice = (TextView) convertView.findViewById(R.id.tv_curprice);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.tv_detail_original_price);
            holder.discount = (TextView) convertView.findViewById(R.id.tv_detail_discount);
            holder.mBackIntegrationIv = (ImageView) convertView.findViewById(R.id.iv_back_integration);
            holder.mMemberBuyIv = (ImageView) convertView.findViewById(R.id.iv_member_buy);
            holder.mFreePostIv = (ImageView) convertView.findViewById(R.id.iv_free_post);
            holder.mDealCancleIv = (ImageView) convertView.findViewById(R.id.iv_deal_cancle);
            holder.mZhuanXiangIv = (ImageView) convertView.findViewById(R.id.iv_phone_exclusive);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind creates fresh click listeners that capture this deal, so a recycled view never
        // acts on the deal it showed before.
        final Deal deal = getList().get(position);
        if (isEditStatus) {
            holder.mDealCancleIv.setVisibility(View.VISIBLE);
            holder.mDealCancleIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes setImageOnClickListener was called before edit mode is turned on;
                    // the listener receives only the deal id.
                    mCancleListener.deleteDeal(deal.id);
                }
            });
        } else {
            holder.mDealCancleIv.setVisibility(View.GONE);
        }
        Tao800Application.imageFetcher.loadImage(getImageUrl(deal), holder.image);
        //判断是否有返购券
        if (deal.isBackIntegration) {
            holder.mBackIntegrationIv.setVisibility(View.VISIBLE);
        } else {
            holder.mBackIntegrationIv.setVisibility(View.GONE);
        }
        //判断是否限会员专购
        if (deal.isMemberBuy) {
            holder.mMemberBuyIv.setVisibility(View.VISIBLE);
        } else {
            holder.mMemberBuyIv.setVisibility(View.GONE);
        }
        //判断是否包邮
        if (deal.isBaoYou) {
            holder.mFreePostIv.setVisibility(View.VISIBLE);
        } else {
            holder.mFreePostIv.setVisibility(View.GONE);
        }
        //判断是否限专享
        if (deal.isZhuanXiang) {
            holder.mZhuanXiangIv.setVisibility(View.VISIBLE);
        } else {
            holder.mZhuanXiangIv.setVisibility(View.GONE);
        }

        holder.title.setText(deal.title);
        // The span covers index 0 to 1, so only the leading currency sign is drawn at 12 dip; the
        // price digits keep the text view's own size.
        SpannableString spannable = new SpannableString("¥" + Tao800Util.getPrice(deal.price));
        spannable.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.curPrice.setText(spannable);

        Tao800Util.setPaintFlags(holder.originalPrice);
        holder.originalPrice.setText("￥" + Tao800Util.getPrice(deal.list_price));

        // An empty result from getDiscount is shown as 0折 rather than a bare suffix.
        if (!TextUtils.isEmpty(Tao800Util.getDiscount(deal.price, deal.list_price))) {
            holder.discount.setText(Tao800Util.getDiscount(deal.price, deal.list_price) + "折");
        } else {
            holder.discount.setText("0折");
        }
        // INVISIBLE hides the status label while keeping its layout space, so rows stay aligned.
        holder.useState.setVisibility(View.INVISIBLE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DealWebViewActivity.invoke(mContext, mContext.getString(R.string.webview_tittle), deal);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView curPrice;
        private TextView originalPrice;
        private TextView discount;
        private TextView useState;
        private ImageView mBackIntegrationIv;//返购券
        private ImageView mDealCancleIv;//删除团购
        private ImageView mMemberBuyIv;//会员专购
        private ImageView mFreePostIv;//包邮
        private ImageView mZhuanXiangIv;//专享
    }

    /**
     * On WiFi the normal image is used; on any other network the normal image is used only if it
     * is already cached, otherwise the small one. For example, on mobile data with
     * image_url_normal not cached, the row loads image_url_small.
     */
    private String getImageUrl(Deal mDeal) {
        String imgUrl = mDeal.image_url_small;
        if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
            imgUrl = mDeal.image_url_normal;
        } else {
            if (Tao800Application.imageFetcher.hasImageCache(mDeal.image_url_normal)) {
                imgUrl = mDeal.image_url_normal;
            }
        }
        return imgUrl;
    }

    /**
     * Registers the receiver for delete-icon taps; only one listener is kept and a later call
     * replaces it.
     */
    public void setImageOnClickListener(OnClickCancleImageListener listener) {
        this.mCancleListener = listener;
    }

    /**
     * Callback for edit mode: deleteDeal is called with the id of the tapped row's deal, leaving
     * removal from the list to the implementer.
     */
    public interface OnClickCancleImageListener {
        void deleteDeal(String dealId);
    }
}
