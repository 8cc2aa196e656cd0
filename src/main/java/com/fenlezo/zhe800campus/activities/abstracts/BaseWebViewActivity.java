/*
 * An abstract activity base that sets up a WebView: reLoad applies settings, installs a page
 * client, a progress client and a download listener, and then loads the URL. The page client
 * checks each navigation against the site from TaoBaoControlUtil, blocking or allowing its app
 * download URL according to downloadAppControl. It lets http URLs load in the view and stops other
 * schemes, which may be handed to an external app. loadChange, setWebViewBack, setShareTipShow and
 * checkException are empty hooks for subclasses.
 */
package com.fenlezo.zhe800campus.activities.abstracts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.models.Site;
import com.fenlezo.zhe800campus.utils.Tao800Util;
import com.fenlezo.zhe800campus.utils.TaoBaoControlUtil;

/**
 * WebView模块基类，把Activity中初始化WebView模块相关方法进行抽象
 * */

public abstract class BaseWebViewActivity extends BaseContainerActivity {

	protected ProgressBar mPBar;
	protected WebView mWebView;
	protected String mTitle;
	/**
	 * Set to each URL whose page finishes loading.
	 */
	protected String mCurrentUrl;
	protected ImageView mForward, mBackward, mRefresh, mFavorDeal, mShare;
	protected boolean isFromSellTip, isFromSplash;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d("--------------shouldOverrideUrlLoading----------------"
					+ url);
			Site taoBaoSite = TaoBaoControlUtil.getTaoBaoSite();
			if (taoBaoSite != null
					&& url.equals(
							taoBaoSite.appDownloadUrl)) {
				// 0：拦截下载，1：正常加载，2：拦截并做异常处理
				switch (taoBaoSite.downloadAppControl) {
				// Values other than 0 to 2 leave the switch, so the download URL then goes through
				// the scheme checks below.
				case 0:
					mWebView.stopLoading();
					return true;
				case 1:
					return super.shouldOverrideUrlLoading(view, url);
				case 2:
					mWebView.stopLoading();
					checkException();
					return true;
				default:
					break;
				}
			}
			boolean isWebUrl;
			// Covers both http and https; the assignment also decides the final return value.
			if (isWebUrl = url.startsWith("http")) {
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				mWebView.stopLoading();
				try {
					if (taoBaoSite != null && taoBaoSite.enableLocalAppControl) {
						if (!Tao800Util.isEmpty(taoBaoSite.appSchemes)) {
							String idenStr = url
									.substring(0, url.indexOf("://"));
							if (!taoBaoSite.appSchemes.contains(idenStr)) {
								notifyOtherSchema(url);
							}
						}
					} else {
						notifyOtherSchema(url);
					}

				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
			// Only non-http URLs reach this line, so it returns true and the WebView does not load
			// them itself.
			return !isWebUrl;
		}

		private void notifyOtherSchema(String url) {
			try {
				// The intent carries only data and no action; when no activity handles it, the
				// error is logged.
				Intent action = new Intent();
				action.setData(Uri.parse(url));
				startActivity(action);
			} catch (ActivityNotFoundException e) {
				LogUtil.e(e);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.d("--------------onPageFinished----------------" + url);
			mCurrentUrl = url;
			setWebViewBack();
			super.onPageFinished(view, url);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Shown on every progress update and hidden once progress reaches 100.
			mPBar.setVisibility(View.VISIBLE);
			mPBar.setProgress(newProgress);
			if (newProgress == 100) {
				mPBar.setVisibility(View.GONE);
			}
			loadChange();
		}
	}

	protected void loadChange() {

	}

	/*-------------------------------重新加载的解耦----------------------------*/

	/**
	 * 重新加载相关操作
	 * 
	 * @param url
	 */
	protected void reLoad(String url) {
		if (mWebView == null) {
			// Subclasses must assign mWebView before calling reLoad.
			throw new IllegalArgumentException("mWebView must not be empty");
		}
		initWebSettings();
		// New client instances replace those installed by any earlier reLoad call.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		setDownloadListener();
		mWebView.loadUrl(url);
	}

	/**
	 * 初始化WebView相关设置，如支持JS等
	 */
	protected void initWebSettings() {
		// Starts at 70 percent scale; pinch zoom is off even though built-in zoom controls are
		// enabled.
		mWebView.setInitialScale(70);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	}

	protected void setDownloadListener() {
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				try {
					// Every download is handed to an ACTION_VIEW intent instead of being saved,
					// and failures are only logged.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void setShareTipShow(boolean isLoadOk) {

	}

	protected void setWebViewBack() {

	}

	@Override
	protected void onDestroy() {
		mWebView.cancelLongPress();
		mWebView.clearHistory();
		super.onDestroy();
	}

	/*-------------------------------检查异常并做对应处理----------------------------*/

	/**
	 * 出现异常情况，做相关处理
	 */
	protected void checkException() {

	}
}
