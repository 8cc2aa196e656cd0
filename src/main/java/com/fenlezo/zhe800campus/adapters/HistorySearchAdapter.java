/*
 * Shows each string of a list owned by the caller as one list_item_search row. Recycled rows are
 * reused, and edits the caller makes to its list show up after notifyDataSetChanged.
 */
package com.fenlezo.zhe800campus.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;

import java.util.ArrayList;

/**
 * 搜索框下拉的历史记录(HistoryEditText)，显示调用者持有的列表
 */
public class HistorySearchAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mList;

	public HistorySearchAdapter(Context context, ArrayList<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given, and the text is set on new and
		// recycled rows alike.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_search, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item_search_list)).setText(mList.get(position));
		return convertView;
	}
}
