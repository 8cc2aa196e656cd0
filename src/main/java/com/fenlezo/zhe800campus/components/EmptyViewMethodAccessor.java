package com.fenlezo.zhe800campus.components;

import android.view.View;

/**
 * 允许外部调用setEmptyView和setEmptyViewInternal方法
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the view to show if the adapter is empty
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Sets the empty view internally
	 * 
	 * @param emptyView
	 */
	public void setEmptyViewInternal(View emptyView);
}
