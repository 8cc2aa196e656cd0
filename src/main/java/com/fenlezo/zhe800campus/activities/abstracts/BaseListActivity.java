/*
 * Base activity for paged remote lists, shown in either a ListView or a GridView. A subclass
 * starts a load with immediateLoadData or reLoadData; DataPageRequest fetches pages and parses
 * them with ModelParser, using the parser type and key saved by those calls. DataPageResponse
 * decides whether a page request may start, shows a loading footer, passes results to handlerData
 * and failures to loadError, and retries timeouts. MyOnScrollListener asks for the next page when
 * a fling ends at the bottom, and pauses image loading while the list flings.
 */
package com.fenlezo.zhe800campus.activities.abstracts;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ListView;

import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.util.LogUtil;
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
 * 基础<code>Activity</code>类，该类封装了获取网页数据的逻辑方法，实现了页面数据的分页加载和加载错误的统一处理，
 * 提供了滚动到底部加载下一页，网络加载错误提示...等
 * 
 */
public abstract class BaseListActivity extends BaseContainerActivity {

	protected PullGridView mPullRefreshGridView;
	protected GridView mGridView;
	protected PullListView mPullRefreshListView;
	protected ListView mListView;
	protected boolean isGridMode;
	/**
	 * Paging state such as the current page and loading flag lives here; the methods below are
	 * thin wrappers over it.
	 */
	private DataPageRequest mRequest; // 数据请求对象
	private DataPageResponse mResponse; // 数据请求回调对象
	private String mParserKey;
	private int mParserType;
	/**
	 * Counts consecutive timeout retries; reset after any success or any error that is not
	 * retried.
	 */
	private int mTrys; // 重新请求的次数
	private View mFooterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequest = new DataPageRequest();
		mResponse = new DataPageResponse();
		// The response listener must be wired before any load method is called, or results would
		// have no receiver.
		mRequest.setPageResponseListener(mResponse);
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.include_list_footer, null);
	}

	protected void onResume() {
		super.onResume();
		if (mPullRefreshListView != null)
			mPullRefreshListView.setMode(1);
		if (mPullRefreshGridView != null)
			mPullRefreshGridView.setMode(1);
	};

	private void resetTrys() {
		mTrys = 0;
	}

	public void onClick(View view) {
		// Tapping the info text scrolls whichever view is active, grid or list, back to the top;
		// every other click goes to the base class.
		if (view == baseLayout.tvInfo) {
			if (isGridMode && mPullRefreshGridView != null) {
				mPullRefreshGridView.setBackToTopView();
			} else if (!isGridMode && mPullRefreshListView != null) {
				mPullRefreshListView.setBackToTopView();
			}
		} else
			super.onClick(view);
	}

	/**
	 * 判断网页是否正在加载
	 * 
	 * @return true 加载;false 非加载中
	 */
	protected boolean isLoading() {
		return mRequest.isLoading();
	}

	/**
	 * 判断网页是否为最后一页
	 * 
	 * @return true 最后一页;false 非最后一页
	 */
	protected boolean isLastPage() {
		return mResponse.isLastPage;
	}

	/**
	 * 设置新的页索引标签
	 * 
	 * @param key
	 *            {@link String}
	 */
	public void setPageIndexKey(String key) {
		mRequest.setPageIndexKey(key);
	}

	/**
	 * 设置新的单页量标签
	 * 
	 * @param key
	 *            {@link String}
	 */
	public void setPageCountKey(String key) {
		mRequest.setPageCountKey(key);
	}

	/**
	 * 设置单页下载个数
	 * 
	 * @param pageSize
	 *            单页个数
	 */
	protected void setLoadPageSize(int pageSize) {
		mRequest.setPageSize(pageSize);
	}

	/**
	 * 设置新的HTTP请求对象
	 * 
	 * @param httpRequester
	 *            {@link HttpRequester}
	 */
	protected void setHttpRequester(HttpRequester httpRequester) {
		mRequest.setHttpRequester(httpRequester);
	}

	/**
	 * 获取缓存时间
	 * 
	 * @return 缓存时间
	 */
	protected long getCacheTime() {
		return mRequest.getCacheTime();
	}

	/**
	 * 设置缓存时间
	 * 
	 * @param cacheTime
	 *            缓存时间
	 */
	protected void setCacheTime(long cacheTime) {
		mRequest.setCacheTime(cacheTime);
	}

	/**
	 * 获取当前正在加载的页数
	 * 
	 * @return 当前正在加载的页数
	 */
	protected int getCurrentLoadingPage() {
		return mRequest.getCurrentLoadingPage();
	}

	/**
	 * 立即加载数据
	 * 
	 * @param url
	 * @param parserType
	 *            数据解析类型
	 */
	protected void immediateLoadData(String url, int parserType) {
		// Leaves mParserKey unchanged, so a key set by an earlier call still makes parsing read a
		// JSON object.
		mParserType = parserType;
		mRequest.setImmediateLoad(true);
		mRequest.setBaseUrl(url);
		mRequest.reload();
	}

	/**
	 * 立即加载数据
	 * 
	 * @param url
	 * @param parserType
	 *            数据解析类型
	 * @param parserKey
	 *            非空时数据为json对象，按该键解析;为空时数据为json数组
	 */
	protected void immediateLoadData(String url, int parserType, String parserKey) {
		mParserKey = parserKey;
		mParserType = parserType;
		mRequest.setImmediateLoad(true);
		mRequest.setBaseUrl(url);
		mRequest.reload();
	}

	/**
	 * 重新加载数据
	 * 
	 * @param url
	 * @param parserType
	 *            数据解析类型
	 */
	protected void reLoadData(String url, int parserType) {
		// Same as immediateLoadData except that the immediate-load flag is not set here.
		mParserType = parserType;
		mRequest.setBaseUrl(url);
		mRequest.reload();
	}

	/**
	 * 加载新的数据
	 * 
	 * @param url
	 * @param parserType
	 *            数据解析类型
	 * @param parserKey
	 *            非空时数据为json对象，按该键解析;为空时数据为json数组
	 */
	protected void reLoadData(String url, int parserType, String parserKey) {
		mParserKey = parserKey;
		mParserType = parserType;
		mRequest.setBaseUrl(url);
		mRequest.reload();
	}

	/**
	 * 再次加载数据
	 */
	protected void againLoadData() {
		mRequest.againLoad();
	}

	/**
	 * 加载下一页网页数据
	 */
	protected void loadNextPageData() {
		mRequest.nextPage();
	}

	/**
	 * 加载上一页网页数据
	 */
	protected void loadPrePageData() {
		mRequest.prePage();
	}

	/**
	 * 取消请求网页数据
	 * 
	 * @return true 成功取消;false 未成功取消
	 */
	protected boolean cancelRequest() {
		return mRequest.cancelRequest();
	}

	/**
	 * 数据加载完成后的回调
	 * 
	 * @param allData
	 *            已加载的全部数据
	 * @param loadData
	 *            本次加载的数据
	 * @param isLastPage
	 *            是否为最后一页
	 */
	protected abstract void handlerData(List allData, List loadData,
			boolean isLastPage);

	/**
	 * 网页加载错误回调方法
	 * 
	 * @param msg
	 * @param ex
	 * @param requestPage
	 */
	protected abstract void loadError(String msg, Throwable ex,
			int requestPage);

	/**
	 * 数据请求回调实现类
	 * 
	 * 
	 */
	class DataPageResponse extends PageListResponse {

		public boolean isLastPage;

		@Override
		public boolean onStartRequest(int pageIndex) {
			// Page 1 always proceeds, so a refresh still works after the last page has been
			// reached; later pages are refused once isLastPage is known.
			if (pageIndex > 1) {
				if (isLastPage) { // 如果在请求以前判断到是最后一页，那么就不加载，省去经常重复加载
					Tao800Util.showToast(BaseListActivity.this,
							R.string.pull_to_refresh_nodata);
					return false;
				}
				if (mListView != null) {
					// The footer is removed before it is added again, so repeated page loads never
					// stack two footers; scrolling to the last visible row keeps it in view.
					if (mListView.getFooterViewsCount() >= 1)
						mListView.removeFooterView(mFooterView);
					mListView.addFooterView(mFooterView);
					mListView.setSelection(mListView.getLastVisiblePosition());
				}
				if (mPullRefreshGridView != null) {
					mPullRefreshGridView.setFooterLoading();
					// Pull-to-refresh is disabled on the grid while a next page loads.
					mPullRefreshGridView.setPullToRefreshEnabled(false);
				}
			}
			return true;
		}

		@Override
		public void onPageResponse(List allData, List loadData,
				int requestPage, boolean isLastPage) {
			// Saved so the next onStartRequest and isLastPage() can stop further paging.
			this.isLastPage = isLastPage;
			if (mListView != null)
				mListView.removeFooterView(mFooterView);
			resetTrys();
			handlerData(allData, loadData, isLastPage);
		}

		@Override
		public void onError(String msg, Throwable ex, int requestPage) {
			// A socket timeout is retried up to three times (mTrys 0, 1 and 2); a fourth timeout,
			// or any other error, resets the counter and goes to loadError.
			if (ex instanceof SocketTimeoutException && mTrys <3) {
				mTrys++;
				againLoadData();
				LogUtil.d("-------SocketTimeoutException-------");
			} else {
				resetTrys();
				if (mListView != null)
					mListView.removeFooterView(mFooterView);
				loadError(msg, ex, requestPage);
			}
		}

	}

	/**
	 * 数据请求实现类
	 * 
	 */
	class DataPageRequest extends PageListRequest {

		@Override
		protected List parseData(String result) {
			// An empty or null parser key means the body is a JSON array; otherwise the list is
			// read from that key of a JSON object.
			return TextUtils.isEmpty(mParserKey) ? (List) ModelParser
					.parseAsJSONArray(result, mParserType) : (List) ModelParser
					.parseAsJSONObject(result, mParserType, mParserKey);
		}

	}

	/**
	 * 商品列表的滚动事件监听器
	 * 
	 */
	public class MyOnScrollListener implements OnScrollListener {

		private boolean isScrollEnd;

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True when the last item is visible and at least one full page is loaded: with page
			// size 20, positions 12 + 8 visible = 20 total counts as the end, but a 15-item list
			// never does, so a short first page does not request more.
			isScrollEnd = firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount >= mRequest.getPageSize() ? true : false;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isScrollEnd) {
				// The next page is requested only when scrolling stops at the end and the active
				// pull view reports an upward fling.
				if ((isGridMode && mPullRefreshGridView.isFlingUp())
						|| !isGridMode && mPullRefreshListView.isFlingUp())
					loadNextPageData();
			}
			switch (scrollState) {
			// 当不滚动时
			case OnScrollListener.SCROLL_STATE_IDLE:
				// 图片恢复加载
				Tao800Application.imageFetcher.setPauseWork(false);
				setFastScrollAlwaysVisible(false);
				break;
			// 滚动时 手指一直按住产生的滚动
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// 图片恢复加载
				Tao800Application.imageFetcher.setPauseWork(false);
				setFastScrollAlwaysVisible(true);
				break;
			// 滚动时 手指松开但是还在滚动
			case OnScrollListener.SCROLL_STATE_FLING:
				// 暂停图片加载
				Tao800Application.imageFetcher.setPauseWork(true);
				setFastScrollAlwaysVisible(true);
				break;
			}
		}

		private void setFastScrollAlwaysVisible(boolean alwaysVisible) {
			// Applies only to the list, and only from Honeycomb, where setFastScrollAlwaysVisible
			// was added.
			if (!isGridMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				mPullRefreshListView.getRefreshableView()
						.setFastScrollAlwaysVisible(alwaysVisible);
		}
	}

}
