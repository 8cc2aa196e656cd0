/*
 * Fills list rows with expired-points records: each row shows a two-line settlement text split
 * from description, the income with the score in brackets, and the first ten characters of
 * expire_time. Rows reuse inflated views through a ViewHolder stored as the view's tag. Any
 * exception while formatting one record is logged rather than thrown.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.models.ExpiredIntegral;

public class ExpiredIntegralAdapter extends AbstractListAdapter<ExpiredIntegral> {

    public ExpiredIntegralAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ExpiredIntegral getItem(int position) {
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
        ExpiredIntegral expiredIntegral = mList.get(position);
        final ViewHolder holder;
        // Views are inflated and looked up only when no recycled view is offered; a recycled view
        // brings its holder back through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_expriedintegral, null);
            holder.settlement_time = (TextView) convertView.findViewById(R.id.tv_settlement_time);
            holder.total_integral = (TextView) convertView.findViewById(R.id.tv_total_integral);
            holder.expired_time = (TextView) convertView.findViewById(R.id.tv_expired_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            //C：结算时间拼装
            String period = expiredIntegral.description;
            // Splits at index 11: a 16-character description puts its first 11 characters on the
            // first line and the remaining 5 on the second. A description shorter than 11
            // characters throws, and the catch below logs it, skipping the remaining setText calls
            // for this row.
            String month = period.substring(0, 11);
            String year = period.substring(11, period.length());
            holder.settlement_time.setText(month + "\n" + year);
            // Income 50 with score 20 shows as 50(20).
            holder.total_integral.setText(String.valueOf(expiredIntegral.income) + "(" + String.valueOf(expiredIntegral.score) + ")");
            String sxpiredTime = expiredIntegral.expire_time.substring(0, 10);
            holder.expired_time.setText(sxpiredTime);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return convertView;
    }

    class ViewHolder {
        private TextView settlement_time;
        private TextView total_integral;
        private TextView expired_time;
    }
}
