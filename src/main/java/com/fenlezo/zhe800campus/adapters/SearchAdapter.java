/*
 * Renders search-history strings, one per list_item_search row, from the list held by
 * AbstractListAdapter.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;

/**
 * 搜索历史列表(DealSearchActivity)
 */
public class SearchAdapter extends AbstractListAdapter<String> {

	private ListView mListView;

	public SearchAdapter(Activity context) {
		super(context);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated; recycled ones are reused, and the text is set on both.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_search, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item_search_list)).setText(mList.get(position));
		return convertView;
	}
}
