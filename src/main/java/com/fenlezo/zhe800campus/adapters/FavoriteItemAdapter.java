/*
 * Binds favorited Deal objects into rows of the favorite_item_deal_list layout, deriving a status
 * label from oos, begin_time and expire_time and showing badges, prices and a discount.
 * mFavoriteType switches each row among three modes: a sell-tip list whose button moves the deal
 * into SellGroupTable, a sell-group list whose button removes it, and a plain list that opens the
 * deal with mDayTime. The status label's text, set even when hidden, is what the row tap later
 * reads to choose between opening the deal and showing its start time. Long-pressing asks for
 * confirmation and then passes the deal to OnClickCancleListener.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.DealWebViewActivity;
import com.fenlezo.zhe800campus.beans.SellGroupTable;
import com.fenlezo.zhe800campus.beans.SellTipTable;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.SignSellTipUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

/**
 * One favorites list whose row behavior depends on mFavoriteType (the 101–103 constants).
 */
public class FavoriteItemAdapter extends AbstractListAdapter<Deal> {
    private OnClickCancleListener mCancleListener;
    /**
     * Passed to DealWebViewActivity only for the plain list type; -1 is sent if setDayTime was
     * never called.
     */
    private int mDayTime = -1;
    public static final int FAVORITE_SELL_TIP_TYPE = 101;
    public static final int FAVORITE_SELL_GROUP_TYPE = 102;
    public static final int FAVORITE_DEAL_TYPE = 103;
    /**
     * Any value other than FAVORITE_SELL_TIP_TYPE or FAVORITE_SELL_GROUP_TYPE, including the
     * default 0, gets the plain-list behavior.
     */
    private int mFavoriteType;

    public FavoriteItemAdapter(Activity context) {
        super(context);
    }

    /**
     * Returns the value just stored. The row click reads mDayTime when tapped, so the new value
     * applies even to rows already on screen.
     */
    public int setDayTime(int daytime) {
        mDayTime = daytime;
        return mDayTime;
    }

    /**
     * Returns the argument. getView and both click handlers read the field at run time, so
     * changing it without rebinding leaves the visible labels and bottom bar from the old type
     * while taps follow the new one.
     */
    public int setFavoriteType(int mFavoriteType) {
        this.mFavoriteType = mFavoriteType;
        return mFavoriteType;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Deal getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    /**
     * Every row reports the same id, 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Deal deal = mList.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.favorite_item_deal_list, null);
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
            holder.mDealBeginTimeLayer = (RelativeLayout) convertView.findViewById(R.id.deal_begin_time_layer);
            holder.mDealBeginTimeTv = (TextView) convertView.findViewById(R.id.deal_begin_time_tv);
            holder.mDealRemindTv = (TextView) convertView.findViewById(R.id.deal_remind_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset to visible on every bind because the buying state below hides the label, and a
        // recycled view could otherwise carry that hidden state into another row.
        holder.useState.setVisibility(View.VISIBLE);
        // A deal that has not begun is status_comming whatever oos says; a begun deal with oos 1
        // is status_end; otherwise it is status_buying until expire_time passes, then status_end.
        // For example, oos 0 with begin_time past and expire_time future gives status_buying.
        if (deal.oos == 1) {//1为送光状态
            if (DateUtil.afterNow(deal.begin_time)) {
                holder.useState.setText(R.string.status_comming);
                holder.useState.setBackgroundResource(R.drawable.ic_bg_comming);
            } else {
                holder.useState.setText(R.string.status_end);
                holder.useState.setBackgroundResource(R.drawable.ic_bg_sell_out);
            }
        } else {
            if (DateUtil.afterNow(deal.begin_time)) {
                holder.useState.setText(R.string.status_comming);
                holder.useState.setBackgroundResource(R.drawable.ic_bg_comming);
            } else {
                if (DateUtil.afterNow(deal.expire_time)) {
                    holder.useState.setText(R.string.status_buying);
                    holder.useState.setBackgroundResource(R.drawable.ic_bg_buy);
                    // The buying text is still set so the click handlers can match it, but the
                    // label itself is not shown.
                    holder.useState.setVisibility(View.INVISIBLE);
                } else {
                    holder.useState.setText(R.string.status_end);
                    holder.useState.setBackgroundResource(R.drawable.ic_bg_sell_out);
                }
            }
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
        //判断是否今日新单
        if (deal.today == 1) {
            holder.mNewIv.setVisibility(View.VISIBLE);
        } else {
            holder.mNewIv.setVisibility(View.GONE);
        }

        holder.title.setText(deal.title);
        SpannableString spannable = new SpannableString("¥" + Tao800Util.getPrice(deal.price));
        spannable.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.curPrice.setText(spannable);

        Tao800Util.setPaintFlags(holder.originalPrice);
        holder.originalPrice.setText("￥" + Tao800Util.getPrice(deal.list_price));

        // An empty discount string is shown as 0折.
        if (!TextUtils.isEmpty(Tao800Util.getDiscount(deal.price, deal.list_price))) {
            holder.discount.setText(Tao800Util.getDiscount(deal.price, deal.list_price) + "折");
        } else {
            holder.discount.setText("0折");
        }

        // The bottom bar appears only for the two reminder types; in the tip type the remind
        // button shows only when the status text computed above, trimmed, equals status_end.
        if (mFavoriteType == FAVORITE_SELL_TIP_TYPE) {
            holder.mDealBeginTimeLayer.setVisibility(View.VISIBLE);
            holder.mDealBeginTimeTv.setText("开卖时间：" + deal.begin_time);
            holder.mDealRemindTv.setText("开团提醒");
            if (mContext.getString(R.string.status_end).equals(holder.useState.getText().toString().trim())) {
                holder.mDealRemindTv.setVisibility(View.VISIBLE);
            } else {
                holder.mDealRemindTv.setVisibility(View.GONE);
            }
        } else if (mFavoriteType == FAVORITE_SELL_GROUP_TYPE) {
            holder.mDealBeginTimeLayer.setVisibility(View.VISIBLE);
            holder.mDealBeginTimeTv.setText("上次开团：" + deal.begin_time);
            holder.mDealRemindTv.setText("取消提醒");
        } else {
            holder.mDealBeginTimeLayer.setVisibility(View.GONE);
        }
        // The listener is attached even when the remind text or bar is hidden. It does nothing
        // unless the type is FAVORITE_SELL_TIP_TYPE or FAVORITE_SELL_GROUP_TYPE.
        holder.mDealRemindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFavoriteType == FAVORITE_SELL_TIP_TYPE) {
                    // The deal is first saved to SellGroupTable and then removed from
                    // SellTipTable; if the removal fails the save is undone so the deal stays in
                    // only one table. A failed save does nothing, with no toast.
                    if (SellGroupTable.getInstance().save(deal)) {
                        if (SellTipTable.getInstance().removeById(deal.id)) {
                            // Runs only after both table changes succeed, before the owner is told
                            // to refresh through resumeSellData.
                            SignSellTipUtil.getDealSellTipCount(deal.id);
                            mCancleListener.resumeSellData();
                            Tao800Util.showToast(mContext, "重新开团添加成功");
                        } else {
                            Tao800Util.showToast(mContext, "重新开团添加失败");
                            SellGroupTable.getInstance().removeById(deal.id);
                        }
                    }
                } else if (mFavoriteType == FAVORITE_SELL_GROUP_TYPE) {
                    // resumeSellData is called only when the removal succeeds; a failure just
                    // shows a toast.
                    if (SellGroupTable.getInstance().removeById(deal.id)) {
                        Tao800Util.showToast(mContext, "取消开团提醒成功");
                        mCancleListener.resumeSellData();

                    } else {
                        Tao800Util.showToast(mContext, "取消开团提醒失败");
                    }
                }

            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both reminder types decide by comparing the label text set during this row's
                // last bind, so taps follow the status derived above. In the tip type only a deal
                // whose label reads status_buying opens; any other status shows a toast with
                // begin_time.
                if (mFavoriteType == FAVORITE_SELL_TIP_TYPE) {
                    //开团提醒的中的
                    if (mContext.getString(R.string.status_buying).equals(holder.useState.getText().toString())) {
                        DealWebViewActivity.invoke(mContext, mContext.getString(R.string.webview_tittle), deal);
                    } else {
                        Tao800Util.showToast(mContext, "该宝贝开卖时间为" + deal.begin_time + "点");
                    }
                } else if (mFavoriteType == FAVORITE_SELL_GROUP_TYPE) {
                    // Here the test is reversed: only status_comming shows the toast, so ended
                    // deals still open.
                    if (mContext.getString(R.string.status_comming).equals(holder.useState.getText().toString())) {
                        Tao800Util.showToast(mContext, "该宝贝开卖时间为" + deal.begin_time + "点");
                    } else {
                        DealWebViewActivity.invoke(mContext, mContext.getString(R.string.webview_tittle), deal);
                    }
                } else {
                    // The plain type is the only one that passes mDayTime to the web view.
                    DealWebViewActivity.invoke(mContext, mContext.getString(R.string.webview_tittle), deal, mDayTime);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so the normal click does not also fire.
                showDeleteDialog(deal);
                return true;
            }
        });
        return convertView;
    }

    /**
     * Confirm forwards the deal to deleteDeal and closes the dialog; the cancel button has no
     * listener, so it only closes the dialog. Removing the deal from the list is left to the
     * listener.
     */
    private void showDeleteDialog(final Deal deal) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("确认删除？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCancleListener.deleteDeal(deal);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    class ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView curPrice;
        private TextView originalPrice;
        private TextView discount;
        private TextView useState;
        private ImageView mBackIntegrationIv;//返购券
        private ImageView mMemberBuyIv;//会员专购
        private ImageView mFreePostIv;//包邮
        private ImageView mZhuanXiangIv;//专享
        private ImageView mNewIv;//今日新单
        private RelativeLayout mDealBeginTimeLayer;
        private TextView mDealBeginTimeTv;
        private TextView mDealRemindTv;
    }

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
     * Clears the list returned by getList() in place when it has items; no data-set change is
     * announced here.
     */
    public void release() {
        if (!Tao800Util.isEmpty(getList())) {
            getList().clear();
        }
    }

    /**
     * The single listener used by the delete dialog and both remind actions; it must be set before
     * any row is long-pressed or a remind button is tapped.
     */
    public void setItemOnLongListener(OnClickCancleListener listener) {
        this.mCancleListener = listener;
    }

    /**
     * deleteDeal receives the whole Deal after the user confirms deletion; resumeSellData is
     * called after a reminder table change succeeds.
     */
    public interface OnClickCancleListener {
        void deleteDeal(Deal mDeal);

        void resumeSellData();
    }
}
