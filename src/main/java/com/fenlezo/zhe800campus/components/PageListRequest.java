/*
 * Pages through a server list. reload, againLoad, nextPage and prePage all go to load, which
 * builds the page URL, runs the GET on a new thread and passes the result to deliver. deliver
 * posts back to the main thread, where it drops stale answers, adds each page to mAllData and
 * calls PageListResponse. mRunning marks the single request in flight: the navigation methods
 * refuse to start while it is set, except reload, which cancels it first. parseData runs on the
 * worker thread.
 */
package com.fenlezo.zhe800campus.components;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页加载：每页的地址为 baseUrl + 页索引键=页码(从1开始) + 单页量键=单页条数，在后台线程请求，
 * 结果经 parseData 解析后在主线程交给 PageListResponse。
 */
public abstract class PageListRequest {

	private PageListResponse mResponse;
	private String mBaseUrl;
	private String mPageIndexKey = "page";
	private String mPageCountKey = "per_page";
	private int mPageSize = 20;
	private HttpRequester mHttpRequester;
	// Answers are not cached, so every load fetches anew; the cache time and the immediate flag
	// are only kept.
	private long mCacheTime;
	private boolean mImmediateLoad;
	private int mPage; // 最后加载成功的页
	/**
	 * The page being requested or last requested; it starts at 1, so againLoad before any load
	 * asks for page 1.
	 */
	private int mLoadingPage = 1;
	/**
	 * Items of all pages since the last page-1 answer; the same list object is passed to every
	 * onPageResponse.
	 */
	private final List mAllData = new ArrayList();
	/**
	 * The request whose answer is awaited, null when idle; deliver compares against it by
	 * identity.
	 */
	private HttpGet mRunning;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected abstract List parseData(String result);

	public void setPageResponseListener(PageListResponse response) {
		mResponse = response;
	}

	public void setBaseUrl(String baseUrl) {
		mBaseUrl = baseUrl;
	}

	public void setPageIndexKey(String key) {
		mPageIndexKey = key;
	}

	public void setPageCountKey(String key) {
		mPageCountKey = key;
	}

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public void setHttpRequester(HttpRequester httpRequester) {
		mHttpRequester = httpRequester;
	}

	public long getCacheTime() {
		return mCacheTime;
	}

	public void setCacheTime(long cacheTime) {
		mCacheTime = cacheTime;
	}

	public void setImmediateLoad(boolean immediateLoad) {
		mImmediateLoad = immediateLoad;
	}

	public boolean isLoading() {
		return mRunning != null;
	}

	public int getCurrentLoadingPage() {
		return mLoadingPage;
	}

	/**
	 * 从第1页重新加载；已加载的数据在第1页到达时清空(同一步交给回调)，失败时保留
	 */
	public void reload() {
		cancelRequest();
		load(1);
	}

	/** 重新加载当前页 */
	public void againLoad() {
		// Retries the last requested page, for example after onError, but not while a request is
		// running.
		if (!isLoading())
			load(mLoadingPage);
	}

	public void nextPage() {
		// After pages 1 and 2 succeed mPage is 2, so this asks for page 3; before any success
		// mPage is 0, so it asks for page 1.
		if (!isLoading())
			load(mPage + 1);
	}

	public void prePage() {
		// Does nothing on page 1 or before any page has loaded.
		if (!isLoading() && mPage > 1)
			load(mPage - 1);
	}

	/**
	 * @return true 取消了正在进行的请求
	 */
	public boolean cancelRequest() {
		if (mRunning == null)
			return false;
		// Once mRunning no longer points at the aborted request, deliver discards whatever that
		// worker reports.
		mRunning.abort();
		mRunning = null;
		return true;
	}

	private void load(final int page) {
		// The listener can veto a page; when it does, nothing changes, including mLoadingPage.
		if (mResponse != null && !mResponse.onStartRequest(page))
			return;
		mLoadingPage = page;
		final HttpGet get = new HttpGet(pageUrl(page));
		// The requester's cookie is sent only when it is non-empty.
		if (mHttpRequester != null && !TextUtils.isEmpty(mHttpRequester.getCookie()))
			get.addHeader("Cookie", mHttpRequester.getCookie());
		mRunning = get;
		new Thread() {
			public void run() {
				List data = null;
				Throwable error = null;
				try {
					// Network errors, a non-200 status and parse exceptions all end up in error.
					HttpResponse response = ServiceManager.getNetworkService().getHttpClient().execute(get);
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					int status = response.getStatusLine().getStatusCode();
					if (status != 200)
						throw new HttpResponseException(status, "HTTP " + status);
					data = parseData(body);
					// A null from parseData counts as an empty page, which is then reported as the
					// last page.
					if (data == null)
						data = new ArrayList();
				} catch (Throwable e) {
					error = e;
				}
				deliver(get, page, data, error);
			}
		}.start();
	}

	private void deliver(final HttpGet get, final int page, final List data, final Throwable error) {
		mHandler.post(new Runnable() {
			public void run() {
				// A cancelled or replaced request reports nothing.
				if (mRunning != get)
					return;
				mRunning = null;
				if (error != null) {
					if (mResponse != null)
						mResponse.onError(error.getMessage(), error, page);
					return;
				}
				// Page 1 replaces the earlier data; every other page is appended to it.
				if (page == 1)
					mAllData.clear();
				mAllData.addAll(data);
				mPage = page;
				// isLastPage is true when fewer items than the page size arrive: with size 20, a
				// page of 20 means more may follow, while 7 means this was the last.
				if (mResponse != null)
					mResponse.onPageResponse(mAllData, data, page, data.size() < mPageSize);
			}
		});
	}

	private String pageUrl(int page) {
		// Separator examples: "list" gets "?", "list?a=1" gets "&", and "list?" gets nothing, so
		// page 3 with size 20 appends "page=3&per_page=20".
		String sep = mBaseUrl.indexOf('?') < 0 ? "?" : mBaseUrl.endsWith("?") || mBaseUrl.endsWith("&") ? "" : "&";
		return mBaseUrl + sep + mPageIndexKey + "=" + page + "&" + mPageCountKey + "=" + mPageSize;
	}
}
