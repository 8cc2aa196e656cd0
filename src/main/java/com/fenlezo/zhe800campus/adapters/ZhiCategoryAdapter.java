/*
 * Binds a list of GuangListObject entries to cells inflated from zhidemai_list_item, reusing
 * recycled cells through a ViewHolder kept as the view's tag. Each getView call clears all five
 * caption slots and sizes the item layout to a height computed from the screen width before it
 * fills the cell. The last position is handled apart from every other: it shows a fixed image and
 * a tap opens ZhiBuyActivity. Other positions show the entry's tag image, put tag_name in the slot
 * chosen by text_layout, and open ZhiDealsActivity for that entry when tapped.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.ZhiBuyActivity;
import com.fenlezo.zhe800campus.activities.ZhiDealsActivity;
import com.fenlezo.zhe800campus.models.GuangListObject;
import com.fenlezo.zhe800campus.utils.ScreenUtil;

public class ZhiCategoryAdapter extends AbstractListAdapter<GuangListObject> {

    public ZhiCategoryAdapter(Activity context) {
        super(context);
    }

    private View newView() {
        // Inflated without a parent view; the returned cell is handed back from getView and
        // attached by the caller.
        return LayoutInflater.from(mContext).inflate(R.layout.zhidemai_list_item, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The entry is fetched before the holder so the click listener below can capture it as a
        // final local; at the last position it is read but not used.
        final GuangListObject object = getList().get(position);
        ViewHolder holder;
        // A null convertView means no recycled cell is available, so one is inflated and its child
        // views are looked up once and cached in the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = newView();
            holder.mDealImageIv = (ImageView) convertView.findViewById(R.id.i_category);
            holder.mTopLeft = (TextView) convertView.findViewById(R.id.tv_top_left);
            holder.mTopRight = (TextView) convertView.findViewById(R.id.tv_top_right);
            holder.mBottonLeft = (TextView) convertView.findViewById(R.id.tv_bottom_left);
            holder.mBottonRight = (TextView) convertView.findViewById(R.id.tv_bottom_right);
            holder.mCenter = (TextView) convertView.findViewById(R.id.tv_center);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All captions are cleared first because a recycled cell may still show text in a slot
        // that the current entry's text_layout does not use.
        holder.mTopLeft.setText("");
        holder.mTopRight.setText("");
        holder.mBottonLeft.setText("");
        holder.mBottonRight.setText("");
        holder.mCenter.setText("");
        //set size
        View mItemLayout = convertView.findViewById(R.id.layout_item);
        ViewGroup.LayoutParams layoutParams = mItemLayout.getLayoutParams();
        // The height is written into the layout's existing params object, so every cell gets the
        // same computed height whatever its content.
        layoutParams.height = mesureImage();
        // The last position is a fixed entry point: whatever entry sits there, the cell shows the
        // same image, and a tap opens ZhiBuyActivity and logs an analytics event.
        if (position == getCount() - 1) {
            Tao800Application.imageFetcher.loadImage("http://images.example/tp/zdm_android.jpg",holder.mDealImageIv);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ZhiBuyActivity.invoke(mContext);
                    Analytics.onEvent(mContext, "r", "n:zhi");
                }
            });
        } else {
            //set data
            Tao800Application.imageFetcher.loadImage(object.tag_image, holder.mDealImageIv);
            // text_layout picks the caption slot for tag_name: 2 is top right, 3 bottom left, 4
            // bottom right, 5 center, and 1 or any other value falls back to top left.
            switch (object.text_layout) {
                case 2:
                    holder.mTopRight.setText(object.tag_name);
                    break;
                case 3:
                    holder.mBottonLeft.setText(object.tag_name);
                    break;
                case 4:
                    holder.mBottonRight.setText(object.tag_name);
                    break;
                case 5:
                    holder.mCenter.setText(object.tag_name);
                    break;
                default:
                    holder.mTopLeft.setText(object.tag_name);
                    break;
            }
            // A new listener is set on every bind, replacing the one a recycled cell carried, so a
            // tap always opens the entry that cell currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ZhiDealsActivity.invoke(mContext, object);
                }
            });
        }
        return convertView;
    }

    /**
     * Caches one cell's image and five caption views so findViewById runs only when a cell is
     * first inflated.
     */
    class ViewHolder {
        ImageView mDealImageIv;

        TextView mTopLeft;

        TextView mTopRight;

        TextView mBottonLeft;

        TextView mBottonRight;

        TextView mCenter;

    }

    /**
     * Height is a third of the usable width: screen width minus dip2px(20) minus 40 pixels,
     * divided by 3, and the trailing * 1 / 1 leaves it unchanged. With a 1080 px screen and
     * dip2px(20) returning 60, (1080 - 60 - 40) / 3 = 326.
     */
    private int mesureImage() {
        // A WIDTH of 0 is treated as display metrics not yet read, so they are loaded once before
        // the width is used.
        if (ScreenUtil.WIDTH == 0) {
            ScreenUtil.setDisplay(mContext);
        }
        return ((ScreenUtil.WIDTH - ScreenUtil.dip2px(mContext, 20) - 40) / 3) * 1 / 1;

    }
}
