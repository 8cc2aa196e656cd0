/*
 * Base adapter that keeps the caller's list by reference and derives the count, items and ids from
 * it; subclasses supply getView and read mList directly.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表Adapter基类：持有调用者给出的列表本身(不复制)，子类实现getView
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

	protected Activity mContext;
	protected List<T> mList;

	public AbstractListAdapter(Activity context) {
		mContext = context;
	}

	public List<T> getList() {
		return mList;
	}

	public void setList(List<T> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list is edited.
		return position;
	}
}
