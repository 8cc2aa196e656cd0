/*
 * Puts every adapter row into this LinearLayout as a child, so all rows exist at once with no
 * recycling.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 不滚动的列表：Adapter的每一行作为一个子View排在LinearLayout中
 */
public class LinearListView extends LinearLayout {

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyAdapter(BaseAdapter adapter) {
		// Earlier rows are cleared, so a second call with new data rebuilds the list instead of
		// appending to it.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null, so every row is built fresh.
			addView(adapter.getView(i, null, this));
		}
	}
}
