/*
 * Lists UserDepartment entries as single text rows showing departmentName. It reuses the grade row
 * layout and text view id shared with the school, grade and enrollment-time adapters, and keeps a
 * holder in the view tag to avoid repeated lookups.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.models.UserDepartment;

public class UserDepartmentAdapter extends AbstractListAdapter<UserDepartment> {

    public UserDepartmentAdapter(Activity context) {
        super(context);
    }

    private View newView() {
        return LayoutInflater.from(mContext).inflate(
                R.layout.layer_item_user_grade, null);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The item is read before recycling is handled, so a position past the list's end or a
        // null list throws here.
        UserDepartment mUserDepartment = getList().get(position);
        final ViewHolder holder;
        if (view == null) {
            view = newView();
            holder = new ViewHolder();
            holder.mUserDepartmentTv = (TextView) view
                    .findViewById(R.id.tv_user_grade);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set on every bind because a recycled row still shows its previous department.
        holder.mUserDepartmentTv.setText(mUserDepartment.departmentName);
        return view;
    }

    class ViewHolder {
        TextView mUserDepartmentTv;
    }

}
