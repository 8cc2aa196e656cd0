/*
 * Binds one IntegralHistory per row, reusing recycled item_integral_history views: description,
 * signed score and time.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.models.IntegralHistory;

/**
 * 积分明细：说明、带符号的积分、时间
 */
public class IntegralHistoryAdapter extends AbstractListAdapter<IntegralHistory> {

	public IntegralHistoryAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_integral_history, null);
		}
		// Only positive scores get an added plus: 5 shows "+5", 0 shows "0", and -3 shows "-3"
		// because String.valueOf already carries the minus.
		IntegralHistory history = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_history)).setText(history.description);
		((TextView) convertView.findViewById(R.id.tv_score)).setText(
				history.score > 0 ? "+" + history.score : String.valueOf(history.score));
		((TextView) convertView.findViewById(R.id.tv_history_time)).setText(history.historyTime);
		return convertView;
	}
}
