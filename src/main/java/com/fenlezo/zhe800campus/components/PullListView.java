/*
 * Pull-to-refresh wrapper whose refreshable view is a plain ListView; all of the pull handling
 * comes from PullToRefreshBase.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView
 */
public class PullListView extends PullToRefreshBase<ListView> {

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The ListView is built with this wrapper's attributes, so list attributes written in XML
		// reach it.
		return new InternalListView(context, attrs);
	}

	/**
	 * setEmptyViewInternal forwards to ListView's own setEmptyView.
	 */
	static class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
