/*
 * Shows the user's orders as rows with image, title, current price, struck-through list price,
 * discount, order id, points, date, and a button for posting a review note. It keeps its own
 * Activity reference alongside the inherited one and reads the inherited list field directly.
 * Images come from the application-wide image fetcher, with the URL chosen by getImageUrl from
 * network type and cache state.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.PostNoteActivity;
import com.fenlezo.zhe800campus.models.Trades;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class TradesListAdapter extends AbstractListAdapter<Trades> {

    /**
     * Same activity passed to super, kept as an Activity for View.inflate and
     * PostNoteActivity.invoke.
     */
    private Activity mContext;

    public TradesListAdapter(Activity context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. getItem likewise returns null for a null list but still
        // throws for a position out of range.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Trades getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Trades trades = mList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_trade_list, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.curPrice = (TextView) convertView.findViewById(R.id.tv_curprice);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.tv_detail_original_price);
            holder.discount = (TextView) convertView.findViewById(R.id.tv_detail_discount);
            holder.order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
            holder.score_add = (TextView) convertView.findViewById(R.id.tv_score_add);
            holder.order_date = (TextView) convertView.findViewById(R.id.tv_order_date);
            holder.post_notes = (TextView) convertView.findViewById(R.id.tv_post_notes);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the text and the enabled state, because a recycled row still carries
        // the previous order's state. When disabled, the view does not deliver clicks to the
        // listener set below.
        if (trades.has_posted) {
            holder.post_notes.setText("已晒");
            holder.post_notes.setEnabled(false);
        } else {
            holder.post_notes.setText("晒单");
            holder.post_notes.setEnabled(true);

        }

        // Replaced on each bind so the captured trades is the order currently shown in this row.
        holder.post_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostNoteActivity.invoke(mContext, trades);
            }
        });

        holder.order_id.setText("订单号: " + trades.trade_id);
        holder.score_add.setText(trades.score);
        holder.order_date.setText("日期: " + trades.create_time);

        Tao800Application.imageFetcher.loadImage(getImageUrl(trades), holder.image);
        holder.title.setText(trades.title);

        // Smaller currency sign in front of the current price
        SpannableString sp = new SpannableString("¥" + Tao800Util.getPrice(trades.price));
        // The span covers index 0 to 1, which is only the currency sign, at 12 dip; the true flag
        // makes the size density-independent.
        sp.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.curPrice.setText(sp);
        Tao800Util.setPaintFlags(holder.originalPrice);
        holder.originalPrice.setText("￥" + Tao800Util.getPrice(trades.list_price));

        // An empty or null discount shows "0折". For example, null gives "0折" and "8.5" gives
        // "8.5折".
        if (!TextUtils.isEmpty(trades.discount)) {
            holder.discount.setText(trades.discount + "折");
        } else {
            holder.discount.setText("0折");
        }
        return convertView;
    }

    // Net type 1 loads the normal image; otherwise only when it is already cached
    private String getImageUrl(Trades mTrades) {
        // Starts from the small URL, which stays the result off WiFi when the normal image isn't
        // cached. netType is a static field on the application, so this reads whatever value was
        // last stored there.
        String imgUrl = mTrades.image_url_small;
        if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
            imgUrl = mTrades.image_url_normal;
        } else if (Tao800Application.imageFetcher.hasImageCache(
                mTrades.image_url_normal)) {
            imgUrl = mTrades.image_url_normal;
        }
        return imgUrl;
    }

    class ViewHolder {
        private ImageView image;
        private TextView title, curPrice, discount, originalPrice;
        private TextView order_id, score_add, order_date, post_notes;
    }

    /**
     * Unlike the other adapters' release, this also notifies the list so it redraws with no rows.
     */
    public void release() {
        if (!Tao800Util.isEmpty(getList())) {
            getList().clear();
            notifyDataSetChanged();
        }
    }

}
