/*
 * Callback contract that PageListRequest calls from its main-thread handler: a veto before each
 * page, then either the page data or an error.
 */
package com.fenlezo.zhe800campus.components;

import java.util.List;

/**
 * 分页请求的回调，全部在主线程调用
 */
public abstract class PageListResponse {

	/**
	 * @return false 不发出该页的请求
	 */
	public abstract boolean onStartRequest(int page);

	/**
	 * @param allData
	 *            已加载的全部数据(同一个可修改的列表，重新加载时清空)
	 * @param pageData
	 *            本页数据
	 * @param isLastPage
	 *            本页不足一页的条数时为最后一页
	 */
	public abstract void onPageResponse(List allData, List pageData, int page, boolean isLastPage);

	/**
	 * Gets the page that failed; the data loaded so far is left as it was.
	 */
	public abstract void onError(String msg, Throwable ex, int page);
}
