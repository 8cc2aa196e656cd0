/*
 * Pull-to-refresh wrapper around a GridView that adds a loading footer below the grid. The footer
 * starts hidden, setFooterLoading shows it, and onRefreshComplete hides it along with the header,
 * so one call ends both a pull refresh and a next-page load.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.fenlezo.zhe800campus.R;

/**
 * 可下拉刷新的GridView；加载下一页时在表格下方显示加载中(setFooterLoading)，onRefreshComplete时隐藏
 */
public class PullGridView extends PullToRefreshBase<GridView> {

	private View mFooter;

	public PullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = LayoutInflater.from(context).inflate(R.layout.include_list_footer, this, false);
		mFooter.setVisibility(View.GONE);
		// The base constructor has already added the header and the grid, so the footer goes last,
		// under the grid.
		addView(mFooter);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalGridView(context, attrs);
	}

	public void setFooterLoading() {
		mFooter.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		mFooter.setVisibility(View.GONE);
	}

	/**
	 * Lets the base set an empty view through setEmptyViewInternal, which calls GridView's own
	 * setEmptyView.
	 */
	static class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
