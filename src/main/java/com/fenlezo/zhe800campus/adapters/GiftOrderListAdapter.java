/*
 * Shows gift orders as list rows, reusing row views through a ViewHolder tag. Each row gets a
 * shipping badge chosen from shipped_status and oversold, the title, the SKU text and an image
 * whose size depends on the network type and the image cache. Tapping an unshipped, oversold order
 * only opens a tip dialog; any other tap opens the gift detail screen with the type stored by
 * setListType. release empties the list and refreshes the view.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.UserGiftDetailActivity;
import com.fenlezo.zhe800campus.components.IntegralResultDialog;
import com.fenlezo.zhe800campus.models.GiftOrders;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class GiftOrderListAdapter extends AbstractListAdapter<GiftOrders> {
    private int mType;
    /**
     * Holds the Activity given to the constructor; it is used for inflating rows, building the tip
     * dialog and launching the detail screen.
     */
    private Activity mContext;

    public GiftOrderListAdapter(Activity context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Returns the value just stored, so a caller can read it back in the same expression.
     */
    public int setListType(int type) {
        this.mType = type;
        return mType;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows rather than failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public GiftOrders getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads mList directly, so this relies on being called only for positions below getCount.
        final GiftOrders order = mList.get(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_gift_list, null);
            holder.useState = (ImageView) convertView
                    .findViewById(R.id.iv_state);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.sku_attr = (TextView) convertView
                    .findViewById(R.id.tv_sku_attr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only 0 and 1 set a badge; any other status leaves whatever drawable the recycled row
        // already holds.
        switch (order.shipped_status) {
            case 0:
                // An unshipped order with a nonzero oversold value gets the oversold badge instead
                // of the not-shipped one.
                if (order.oversold == 0) {
                    holder.useState.setImageResource(R.drawable.ic_no_shipped);
                } else {
                    holder.useState.setImageResource(R.drawable.ic_oversold);
                }
                break;
            case 1:
                holder.useState.setImageResource(R.drawable.ic_shipped);
                break;
        }

        holder.title.setText(order.title);
        holder.sku_attr.setText("商品属性:" + order.sku_attr);

        Tao800Application.imageFetcher.loadImage(getImageUrl(order),
                holder.image);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // unshipped oversold orders only show a tip
                if (order.shipped_status==0 && order.oversold != 0) {
                    showOversoldTip();
                } else {
                    UserGiftDetailActivity.invoke(mContext, mType, order);
                }
            }
        });

        return convertView;
    }

    /**
     * Both dialog buttons only dismiss it, so the tip is purely informational.
     */
    private void showOversoldTip() {
        final IntegralResultDialog dialog = new IntegralResultDialog(mContext);
        dialog.setDialogText(
                "超卖提示",
                "抱歉，该商品超出了兑换数量，请联系客服协助您退还积分，给您带来不便，请谅解！",
                "", mContext.getString(R.string.confirm),
                mContext.getString(R.string.cancel));
        dialog.setOnPositiveListener(new IntegralResultDialog.OnDialogClick() {

            @Override
            public void onPositiveClick() {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Starts from the small URL and switches to the normal one on Wi-Fi, or off Wi-Fi when the
     * normal image is already cached; for example, on mobile data with no cached copy, the small
     * image is loaded.
     */
    private String getImageUrl(GiftOrders mOrder) {
        String imgUrl = mOrder.image_url_small;
        if (Tao800Application.netType == ConnectivityManager.TYPE_WIFI) {
            imgUrl = mOrder.image_url_normal;
        } else if (Tao800Application.imageFetcher
                .hasImageCache(mOrder.image_url_normal)) {
            imgUrl = mOrder.image_url_normal;
        }

        return imgUrl;
    }

    /**
     * Clears only a non-empty list to skip a pointless redraw; the clear changes the list object
     * returned by getList in place.
     */
    public void release() {
        if (!Tao800Util.isEmpty(getList())) {
            getList().clear();
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        private ImageView useState;
        private ImageView image;
        private TextView title;
        private TextView sku_attr;
    }
}
