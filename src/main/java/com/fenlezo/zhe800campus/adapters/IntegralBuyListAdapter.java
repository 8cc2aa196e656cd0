/*
 * Lists deals that are bought with points, reusing row views through a ViewHolder tag. Each row
 * gets a status label from status and the list type, a rank badge from required_user_rank, the
 * price text, the required points and an image whose size depends on the network type and cache. A
 * tap opens the confirmation screen with the type from setListType and logs an analytics event
 * that carries the deal id. release empties the list and refreshes the view.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.IntegralConfirmActivity;
import com.fenlezo.zhe800campus.models.WelfareRaffleDeals;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class IntegralBuyListAdapter extends AbstractListAdapter<WelfareRaffleDeals> {
    private int mDayTime;
    private int mType;

    public IntegralBuyListAdapter(Activity context) {
        super(context);
    }

    /**
     * Stores the value and returns it unchanged.
     */
    public int setDayTime(int daytime) {
        this.mDayTime = daytime;
        return mDayTime;
    }

    /**
     * Also decides the label for status 2: a value of 1 selects status_lotterying and any other
     * value selects status_changeing.
     */
    public int setListType(int type) {
        this.mType = type;
        return mType;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public WelfareRaffleDeals getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads mList directly, so this relies on being called only for positions below getCount.
        final WelfareRaffleDeals deals = mList.get(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_ticketlist, null);
            holder.useState = (TextView) convertView
                    .findViewById(R.id.iv_use_state);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.curPrice = (TextView) convertView
                    .findViewById(R.id.tv_curprice);
            holder.free_post = (ImageView) convertView
                    .findViewById(R.id.iv_free_post);
            holder.price = (TextView) convertView
                    .findViewById(R.id.tv_detail_original_price);
            holder.required_user_rank = (ImageView) convertView
                    .findViewById(R.id.tv_required_user_rank);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The free-post icon is shown on every row, whatever the deal holds.
        holder.free_post.setVisibility(View.VISIBLE);
        // Status 1 and 2 each have their own label and background, while 3 and any unknown value
        // fall into the ended style, so every bind sets the label.
        switch (deals.status) {
            case 1:
                holder.useState.setText(R.string.status_comming);
                holder.useState.setBackgroundResource(R.drawable.ic_bg_comming);
                break;
            case 2:
                holder.useState.setText(mType == 1 ? R.string.status_lotterying
                        : R.string.status_changeing);
                holder.useState.setBackgroundResource(R.drawable.ic_bg_buy);
                break;
            case 3:
            default:
                holder.useState.setText(R.string.status_end);
                holder.useState.setBackgroundResource(R.drawable.ic_bg_sell_out);
                break;
        }

        // Reset to visible first, because the default branch hides the badge and a recycled row
        // may still be hidden.
        holder.required_user_rank.setVisibility(View.VISIBLE);
        // Rank 1 and any unknown rank hide the badge; ranks 2 to 7 use the drawable numbered one
        // below the rank, so rank 5 picks z4.
        switch (deals.required_user_rank) {
            case 1:
            default:
                holder.required_user_rank.setVisibility(View.INVISIBLE);
                holder.required_user_rank.setBackgroundResource(R.drawable.z0);
                break;
            case 7:
                holder.required_user_rank.setBackgroundResource(R.drawable.z6);
                break;
            case 6:
                holder.required_user_rank.setBackgroundResource(R.drawable.z5);
                break;
            case 5:
                holder.required_user_rank.setBackgroundResource(R.drawable.z4);
                break;
            case 4:
                holder.required_user_rank.setBackgroundResource(R.drawable.z3);
                break;
            case 3:
                holder.required_user_rank.setBackgroundResource(R.drawable.z2);
                break;
            case 2:
                holder.required_user_rank.setBackgroundResource(R.drawable.z1);
                break;
        }

        // The price goes through Tao800Util.getPrice and is wrapped in fixed prefix and unit text.
        holder.price.setText("价值" + Tao800Util.getPrice(deals.price) + "元");
        Tao800Application.imageFetcher.loadImage(getImageUrl(deals),
                holder.image);
        holder.title.setText(deals.title);

        // The required points are shown as the raw number with a suffix.
        holder.curPrice.setText(deals.required_integral + "积分");

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntegralConfirmActivity.invoke(mContext, mType, deals);
                // The event is logged after the confirmation screen has been asked to start.
                Analytics.onEvent(mContext, "dscore", "d:" + deals.id);
            }
        });

        return convertView;
    }

    /**
     * Starts from the small URL and switches to the normal one on Wi-Fi, or off Wi-Fi when the
     * normal image is already cached.
     */
    private String getImageUrl(WelfareRaffleDeals mDeal) {
        String imgUrl = mDeal.image_url_small;
        if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
            imgUrl = mDeal.image_url_normal;
        } else if (Tao800Application.imageFetcher
                .hasImageCache(mDeal.image_url_normal)) {
            imgUrl = mDeal.image_url_normal;
        }

        return imgUrl;
    }

    /**
     * Clears only a non-empty list; the clear changes the list object returned by getList in
     * place.
     */
    public void release() {
        if (!Tao800Util.isEmpty(getList())) {
            getList().clear();
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        private TextView useState;
        private ImageView image;
        private TextView title;
        private TextView price;
        private TextView curPrice;
        private ImageView required_user_rank;
        private ImageView free_post;
    }
}
