/*
 * A base fragment that loads paged list data. onCreate builds a DataPageRequest and registers a
 * DataPageResponse as its listener, and subclasses start loading with immediateLoadData or
 * reLoadData, then page with loadNextPageData. Results reach the abstract handlerData, and
 * failures reach loadError. DataPageRequest parses each response with the parser type and key that
 * the load methods store, so those fields must be set before reload runs. DataPageResponse keeps
 * the last-page flag, manages the list footer and retries timeouts, while MyOnScrollListener asks
 * for the next page when an upward fling stops at the end of the list.
 */
package com.fenlezo.zhe800campus.activities.abstracts;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ListView;

import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.components.PageListRequest;
import com.fenlezo.zhe800campus.components.PageListResponse;
import com.fenlezo.zhe800campus.components.PullGridView;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.parser.ModelParser;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.net.SocketTimeoutException;
import java.util.List;

/**
 * 自定义处理List相关类
 * */

public abstract class BaseListFragment extends Fragment {

	/**
	 * Chooses which pull view MyOnScrollListener checks for fling direction, and whether
	 * fast-scroll toggling applies; only list mode toggles it.
	 */
	protected boolean isGridMode;
	/**
	 * Subclasses assign whichever of these views they use; the others stay null, and the response
	 * code checks for null before touching them.
	 */
	protected PullListView mPullRefreshListView;
	protected PullGridView mPullRefreshGridView;
	protected ListView mListView;
	protected GridView mGridView;

	private DataPageRequest mRequest;
	private View mFooterView;
	/**
	 * Counts consecutive timeout retries for the current request; a successful page or a final
	 * failure puts it back to 0.
	 */
	private int mTrys;
	/**
	 * Captured in onAttach so that onCreate can inflate the footer and the response can show
	 * toasts.
	 */
	private Activity mActivity;
	/**
	 * Read by DataPageRequest.parseData at parse time, so each response is parsed with the values
	 * set by the most recent load call.
	 */
	private int mParserType;
	private String mParserKey;
	private DataPageResponse mResponse;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequest = new DataPageRequest();
		// Kept in a field so that isLastPage can read the flag this object stores.
		mResponse = new DataPageResponse();
		mRequest.setPageResponseListener(mResponse);
		// Inflated once and reused as the load-more indicator; it is added and removed around
		// every later-page request.
		mFooterView = LayoutInflater.from(mActivity).inflate(
				R.layout.include_list_footer, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mPullRefreshListView != null) {
			// Applied only to the pull views the subclass has created by this point.
			mPullRefreshListView.setMode(1);
		}
		if (mPullRefreshGridView != null) {
			mPullRefreshGridView.setMode(1);
		}
	}

	/* 数据是否正在加载中 */
	protected boolean isLoading() {
		return mRequest.isLoading();
	}

	protected boolean isLastPage() {
		return mResponse.isLastPage;
	}

	class DataPageResponse extends PageListResponse {
		public boolean isLastPage;

		@Override
		public boolean onStartRequest(int pageIndex) {
			// Page 1 is a fresh load, so the last-page check and the footer apply only to later
			// pages.
			if (pageIndex > 1) {
				// After a response that reported the last page, a later-page request shows a toast
				// and returns false without touching the footer.
				if (isLastPage) {
					Tao800Util.showToast(mActivity,
							R.string.pull_to_refresh_nodata);
					return false;
				}
				if (mListView != null) {
					// Removes a footer left attached by an earlier load, so the footer is never
					// attached twice.
					if (mListView.getFooterViewsCount() >= 1) {
						mListView.removeFooterView(mFooterView);
					}

					mListView.addFooterView(mFooterView);

					// 移动到最后一条数据
					mListView
							.setSelection(mListView.getLastVisiblePosition());
				}
				if (mPullRefreshGridView != null) {
					mPullRefreshGridView.setFooterLoading();
					mPullRefreshGridView.setPullToRefreshEnabled(false);
				}
			}
			return true;
		}

		@Override
		public void onPageResponse(List allData, List currentPageData,
				int currentPage, boolean isLastPage) {
			// Stored so that the next onStartRequest for a page above 1 can refuse.
			this.isLastPage = isLastPage;
			if (mListView != null) {
				mListView.removeFooterView(mFooterView);
			}
			resetTrys();
			handlerData(allData, currentPageData, isLastPage);
		}

		@Override
		public void onError(String msg, Throwable throwable, int currentPage) {
			// 遇到超时之后，重试3次
			if ((throwable instanceof SocketTimeoutException) && mTrys < 3) {
				mTrys++;
				againLoadData();
			} else {
				resetTrys();
				if (mListView != null) {
					mListView.removeFooterView(mFooterView);
				}
				loadError(msg, throwable, currentPage);
			}
		}
	}

	/**
	 * 设置当前请求分页当前参数名称
	 * 
	 * @param key
	 *            参数名称
	 */
	public void setPageIndexKey(String key) {
		mRequest.setPageIndexKey(key);
	}

	/**
	 * 设置当前请求每页加载数据条数参数名称
	 * 
	 * @param key
	 *            参数名称
	 */
	public void setPageCountKey(String key) {
		mRequest.setPageCountKey(key);
	}

	/**
	 * 对每次网络请求中，每页加载的数目（每次网络请求如果加载数据量大时可以适当调整）
	 * */
	protected void setLoadPageSize(int pageSize) {
		mRequest.setPageSize(pageSize);
	}

	/** 对每次网络请求，进行自定义Requester */
	protected void setHttpRequester(HttpRequester httpRequester) {
		mRequest.setHttpRequester(httpRequester);
	}

	protected long getCacheTime() {
		return mRequest.getCacheTime();
	}

	/*** 对每次网络请求中，可以调整请求返回数据缓存的时间 */
	protected void setCacheTime(long cacheTime) {
		mRequest.setCacheTime(cacheTime);
	}

	protected int getCurrentLoadingPage() {
		return mRequest.getCurrentLoadingPage();
	}

	/*
	 * @Param baseUrl 需要分页的请求地址
	 * 
	 * @param parserType 请求返回数据解析方式
	 */

	protected void immediateLoadData(String baseUrl, int parserType) {
		mParserType = parserType;
		// Only the immediateLoadData overloads set this flag; reLoadData leaves it unchanged.
		mRequest.setImmediateLoad(true);
		mRequest.setBaseUrl(baseUrl);
		mRequest.reload();
	}

	/*
	 * @param baseUrl 需要分页的请求地址
	 * 
	 * @param parserType 请求返回数据解析方式
	 * 
	 * @param parserKey 请求返回数据解析的Key
	 */

	protected void immediateLoadData(String baseUrl, int parserType,
			String parserKey) {
		// The two-argument overloads do not touch mParserKey, so a key set here still applies to
		// later loads.
		mParserKey = parserKey;
		mParserType = parserType;
		mRequest.setImmediateLoad(true);
		mRequest.setBaseUrl(baseUrl);
		mRequest.reload();
	}

	/*
	 * @Param baseUrl 需要分页的请求地址
	 * 
	 * @param parserType 请求返回数据解析方式
	 */

	protected void reLoadData(String baseUrl, int parserType) {
		mParserType = parserType;
		mRequest.setBaseUrl(baseUrl);
		mRequest.reload();
	}

	/*
	 * @Param baseUrl 需要分页的请求地址
	 * 
	 * @param parserType 请求返回数据解析方式
	 * 
	 * @param parserKey 请求返回数据解析的Key ，
	 */
	protected void reLoadData(String baseUrl, int parserType, String parserKey) {
		mParserKey = parserKey;
		mParserType = parserType;
		mRequest.setBaseUrl(baseUrl);
		mRequest.reload();
	}

	/** 重新加载更多数据(当前页) */
	protected void againLoadData() {
		mRequest.againLoad();
	}

	/** 加载更多数据(下一页) 分页中的下一页 */
	protected void loadNextPageData() {
		mRequest.nextPage();
	}

	/** 加载更多数据(前一页) */
	protected void loadPrePageData() {
		mRequest.prePage();
	}

	/**
	 * @return true：if the thread was canceled before it completed otherwise
	 *         return false
	 **/
	protected boolean cancelRequest() {
		return mRequest.cancelRequest();
	}

	private void resetTrys() {
		mTrys = 0;
	}

	class DataPageRequest extends PageListRequest {
		@Override
		protected List parseData(String response) {
			// A null or empty key parses the whole response as a JSON array; otherwise the
			// response is parsed as a JSON object using the key.
			if (TextUtils.isEmpty(mParserKey)) {
				return (List) ModelParser.parseAsJSONArray(response,
						mParserType);
			} else {
				return (List) ModelParser.parseAsJSONObject(response,
						mParserType, mParserKey);
			}
		}
	}

	// 数据加载错误处理
	protected abstract void loadError(String msg, Throwable throwable,
			int currentPage);

	protected abstract void handlerData(List allData, List currentPageData,
			boolean isLastPage);

	// ListView滑动到底部加载下一页监听器
	public class MyOnScrollListener implements OnScrollListener {
		private boolean isScrollEnd;

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: with a page size of 20, first 12 plus 8 visible equals a total of 20, which
			// gives true. A list shorter than one page never counts as the end.
			isScrollEnd = firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount >= mRequest.getPageSize();
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Asks for the next page only when scrolling comes to rest at the end after an upward
			// fling on the active pull view.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isScrollEnd
					&& (isGridMode && mPullRefreshGridView.isFlingUp() || !isGridMode
							&& mPullRefreshListView.isFlingUp())) {
				loadNextPageData();
			}
			// Image fetching pauses only during a fling; the fast-scroll thumb is forced visible
			// while moving and released at rest.
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				Tao800Application.imageFetcher.setPauseWork(false);
				setFastScrollAlwaysVisible(false);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				Tao800Application.imageFetcher.setPauseWork(false);
				setFastScrollAlwaysVisible(true);
				break;

			case OnScrollListener.SCROLL_STATE_FLING:
				Tao800Application.imageFetcher.setPauseWork(true);
				setFastScrollAlwaysVisible(true);
				break;
			default:
				break;
			}
		}

		private void setFastScrollAlwaysVisible(boolean alwaysVisible) {
			// ListView.setFastScrollAlwaysVisible exists only from Honeycomb on, and grid mode
			// never changes it.
			if (!isGridMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mPullRefreshListView.getRefreshableView()
						.setFastScrollAlwaysVisible(alwaysVisible);
			}
		}
	}
}
