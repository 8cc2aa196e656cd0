/*
 * Presents grade labels as plain strings in the shared single-text row layout. The text view is
 * cached in a holder kept as the row tag, so recycled rows skip findViewById.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;

public class UserGradeAdapter extends AbstractListAdapter<String> {

    public UserGradeAdapter(Activity context) {
        super(context);
    }

    /**
     * Inflated without a parent, so the row root's XML layout parameters are not used.
     */
    private View newView() {
        return LayoutInflater.from(mContext).inflate(
                R.layout.layer_item_user_grade, null);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = newView();
            holder = new ViewHolder();
            holder.mUserGradeTv = (TextView) view
                    .findViewById(R.id.tv_user_grade);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // No guard here: getList must be non-null and the position must lie within its size.
        holder.mUserGradeTv.setText(getList().get(position));
        return view;
    }

    class ViewHolder {
        TextView mUserGradeTv;
    }
}
