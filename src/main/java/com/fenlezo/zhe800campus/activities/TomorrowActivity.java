/*
 * Shows next-day deals as swipeable slides, or a notice image instead when the current hour is
 * still before Tao800Application.IsBoutiqueBegin. The hour is checked again on every resume, on
 * the title-bar refresh action and on the load-error retry. Pages are fetched through the base
 * list activity, which hands results to handlerData. When the last page arrives, an end-marker
 * Deal is appended, and mLastPage records that. The slide listener reads mLastPage to set the
 * arrow visibility and asks the base class for the next page when the user reaches the end.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.BigListAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.Tao800Util;
import com.fenlezo.zhe800campus.widget.SlideView;

import java.util.List;

public class TomorrowActivity extends BaseListActivity implements BaseLayout.OnLoadErrorListener {

	private static final String LAST_IMG_URL = "http://w.fenlezo.com/tp/last_android.jpg";
	private final String NOTBEGIN_IMG_URL = "http://w.fenlezo.com/tp/first_android.jpg";
	private BigListAdapter mAdapter;
	private boolean mLastPage;
	private SlideView mSlideView;
	private ImageView mEmptybg;
	private ImageView mNotBeginTime;
	private ImageView mSlideLeft, mSlideRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layer_tomorrow);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initViewByTime(false);
	}

	private void initViewByTime(boolean isRenew) {
		final Time t = new Time();
		t.setToNow();
		// t.hour runs 0–23, so with IsBoutiqueBegin at 10, 9:59 shows the notice and 10:00 shows
		// the list.
		if (Tao800Application.IsBoutiqueBegin <= t.hour) {
			// 显示精品列表
			mEmptybg.setVisibility(View.GONE);
			mNotBeginTime.setVisibility(View.GONE);
			mSlideView.setVisibility(View.VISIBLE);
			initData(isRenew);
		} else {
			//显示提醒图
			mEmptybg.setVisibility(View.VISIBLE);
			// The height is set before the image is requested, so the view reserves its full space
			// while the picture is still loading.
			mNotBeginTime.getLayoutParams().height = mesureImage();
			mNotBeginTime.setVisibility(View.VISIBLE);
			mSlideView.setVisibility(View.GONE);
			// The drawable is applied in the callback whenever the request completes, so the
			// notice image fills in after the visibility switch.
			new ImagePool().requestImage(NOTBEGIN_IMG_URL, new ImagePool.ICallback() {
				@Override
				public void onImageResponse(Drawable d) {
					mNotBeginTime.setImageDrawable(d);
				}
			});
		}
	}

	private int mesureImage() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		int mPageWidth = display.getWidth();
		// Height scales with the display width in the ratio 601:451, and the multiplication comes
		// before the integer division: a width of 1080 gives 649080 / 451 = 1439.
		return mPageWidth * 601 / 451;
	}

	private void initView() {
		setTitleBar(R.drawable.ic_global_back, "精品预告", R.drawable.btn_refresh);
		baseLayout.setOnLoadErrorListener(this);

		mEmptybg = (ImageView) findViewById(R.id.empty_rlayout);
		mNotBeginTime = (ImageView) findViewById(R.id.notbegintime_img);
		mSlideView = (SlideView) findViewById(R.id.tomorrow_slideview);
		mSlideView.setOnSlideListener(refreshListener);
		mSlideLeft = (ImageView) findViewById(R.id.iv_slide_left);
		mSlideRight = (ImageView) findViewById(R.id.iv_slide_right);

		mAdapter = new BigListAdapter(this);
		mSlideView.setAdapterAndPosition(mAdapter, 0);
	}

	private void initData(boolean isRenew) {
		baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
		ParamBuilder param = new ParamBuilder();
		param.append("channelid", Config.PARTNER_ID);
		param.append("image_type", "all");
		// Tells the base class which query parameter carries the page size when it builds page
		// requests.
		setPageCountKey("per_page");
		// Renew calls (title refresh, retry) go through immediateLoadData, and onResume goes
		// through reLoadData. Both use the same URL and request code.
		if (isRenew) {
			immediateLoadData(Tao800API.parseGetUrl(param.getParamList(), "http://zapi.zhe800.com/v1/deals/tomorrow"), 106);
		} else {
			reLoadData(Tao800API.parseGetUrl(param.getParamList(), "http://zapi.zhe800.com/v1/deals/tomorrow"), 106);
		}
	}

	SlideView.OnSlideListener refreshListener = new SlideView.OnSlideListener() {

		@Override
		public void onSlide(View view) {
			// The first-page test comes first, so on page 0 the right arrow shows even if that
			// page is also the marker slide.
			if (mSlideView.getCurrentPage() == 0) {
				mSlideLeft.setVisibility(View.GONE);
				mSlideRight.setVisibility(View.VISIBLE);
			} else if (mSlideView.getCurrentPage() == (mAdapter.getCount() - 1) && mLastPage) {
				mSlideLeft.setVisibility(View.VISIBLE);
				mSlideRight.setVisibility(View.GONE);
			} else {
				mSlideLeft.setVisibility(View.VISIBLE);
				mSlideRight.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLastPage(boolean isScorllCancel) {
			// Prevents duplicate requests while one is in flight and stops paging after the server
			// has reported the last page.
			if (!isLoading() && !isLastPage()) {
				/* 展示正在加载中 */
				baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
				loadNextPageData();
			}
		}
	};

	@Override
	protected void handlerData(List allData, List currentData, boolean isLastPage) {
		// Stored for onSlide, which runs later on user swipes.
		mLastPage = isLastPage;
		baseLayout.setLoadStats(BaseLayout.LOADED_OK);
		if (Tao800Util.isEmpty(allData)) {
			mSlideLeft.setVisibility(View.GONE);
			mSlideRight.setVisibility(View.GONE);
			baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
		} else {
			if (isLastPage) {
				mSlideRight.setVisibility(View.GONE);
				Deal deal = new Deal();
				deal.isLastSlideView = true;
				deal.image_url_big = deal.image_url_normal = LAST_IMG_URL;
				// Mutates the list supplied by the base class, so the adapter receives the marker
				// as its final item.
				allData.add(allData.size(), deal);
			}
			mAdapter.setList(allData);
			mSlideView.notifyChange();
		}
	}

	@Override
	protected void loadError(String url, Throwable tr, int reqCode) {
		// With nothing shown yet, the full failure state appears. Otherwise the slides already
		// loaded stay and only the has-cache failure state is set.
		if (mAdapter.getCount() == 0) {
			mSlideLeft.setVisibility(View.GONE);
			mSlideRight.setVisibility(View.GONE);
			baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
		} else {
			baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
		}
	}

	@Override
	protected void handleTitleBarEvent(int actionCode) {
		switch (actionCode) {
			case 3:
				finish();
				break;
			case 4:
				initViewByTime(true);
				break;
		}
	}

	public static void invoke(Activity context) {
		Intent intent = new Intent(context, TomorrowActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onAgainRefresh() {
		initViewByTime(true);
	}
}
