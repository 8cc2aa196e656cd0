/*
 * Lists campus-offer deals in a pull-to-refresh list and lets a deal open only for a logged-in
 * user with school check info. initData builds one of two requests: with a Category from the
 * intent it queries a category endpoint by url_name, channel, image type and city, and otherwise a
 * search endpoint filtered by the Banner's keywords. Results arrive through handlerData or
 * loadError, which set the base layout's load state; pull refresh and the error-retry callback
 * both route back into loading. Tapping a deal stores it in mDeal, and a notice overlay offers
 * verification when the user is logged out or has no check info. A successful login under request
 * code 109 then continues to the stored deal or to verification.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.CampusOfferAdapter;
import com.fenlezo.zhe800campus.beans.UserSchoolInfoTable;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Banner;
import com.fenlezo.zhe800campus.models.Category;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.models.UserCheckInfo;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

/**
 * 校园特供
 */
public class CampusOfferActivity extends BaseListActivity implements
		BaseLayout.OnLoadErrorListener, PullToRefreshBase.OnRefreshListener,
		CampusOfferAdapter.ItemClickListener {
	private Category mCategory;
	private Banner mBanner;
	private String mTitle;
	private CampusOfferAdapter mDealListAdapter;
	private Button mCheckBtn;
	private Button mNextTimeBtn;
	private TextView mNoticeTv;
	/**
	 * Deal from the last item tap, kept so onActivityResult can open it once login finishes.
	 */
	private Deal mDeal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layout_campusoffer);
		initExtra();
		setTitleBar(R.drawable.ic_global_back,
				TextUtils.isEmpty(mTitle) ? "校园特供" : mTitle, -1);
		initView();
		initDealAdapter();
		initData(false);
		registListener();
	}

	@Override
	public void OnItemClicked(Activity context, String title, Deal deal,
			int tabTag) {
		mDeal = deal;
		if (Session2.isLogin()) {
			try {
				UserCheckInfo userCheckInfo = UserSchoolInfoTable.getInstance()
						.getUserCheckInfo();
				if (userCheckInfo == null) {
					findViewById(R.id.layer_notice).setVisibility(View.VISIBLE);
				} else {
					if (tabTag == 3) {
						DealWebViewActivity.invoke(context, title, deal);
					} else {
						DealWebViewActivity.invoke(context, title, deal, tabTag);
					}
				}
			} catch (Exception e) {
				// Any failure reading the check info is only logged, and no screen opens.
				LogUtil.e(e);
			}

		} else {
			findViewById(R.id.layer_notice).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void handlerData(List allData, List currentData, boolean isLastPage) {
		// Pull-to-refresh is re-enabled, the refresh is ended and the state set to OK before the
		// list is replaced; an empty result then overrides the state with no-data.
		mPullRefreshListView.setPullToRefreshEnabled(true);
		mPullRefreshListView.onRefreshComplete();
		baseLayout.setLoadStats(BaseLayout.LOADED_OK);
		mDealListAdapter.setList(allData);
		mDealListAdapter.notifyDataSetChanged();
		if (Tao800Util.isEmpty(allData)) {
			baseLayout.setLoadStats(BaseLayout.LOADED_NO_DATA);
		}
	}

	@Override
	protected void loadError(String msg, Throwable error, int requestPage) {
		mPullRefreshListView.onRefreshComplete();
		// A failure with nothing shown gives the no-cache error state; if earlier rows are still
		// in the adapter, the has-cache state keeps them visible.
		if (mDealListAdapter.getCount() == 0) {
			baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_NO_CACHE);
		} else {
			baseLayout.setLoadStats(BaseLayout.LOAD_FAILURE_HAS_CACHE);
		}
	}

	@Override
	protected void handleTitleBarEvent(int event) {
		switch (event) {
		case 3:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onAgainRefresh() {
		// The isLoading guard stops a retry tap or pull from starting a second request while one
		// is still running.
		if (!isLoading()) {
			baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
			againLoadData();
		}
	}

	@Override
	public void onRefresh() {
		if (!isLoading()) {
			initData(true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_check:
			// 验证
			findViewById(R.id.layer_notice).setVisibility(View.GONE);
			// Logged in without a spread code leads to the pre-registration screen, and with one
			// to verification. A logged-out user goes to login with request code 109, which
			// onActivityResult handles.
			if (Session2.isLogin()) {
				if (TextUtils.isEmpty(Tao800Util.getSpreadCode())) {
					UserRegisterPreActivity.invoke(this, false);
				} else {
					UserCheckActivity.invoke(this);
				}
			} else {
				UserLoginActivity.invoke(this, 109);
			}
			break;
		case R.id.btn_next_time:
			// 稍后验证
			findViewById(R.id.layer_notice).setVisibility(View.GONE);
			break;
		default:
			super.onClick(view);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request 109 is acted on; every other result passes straight
		// to the base class.
		if (resultCode == RESULT_OK && requestCode == 109) {
			try {
				UserCheckInfo userCheckInfo = UserSchoolInfoTable.getInstance()
						.getUserCheckInfo();
				if (userCheckInfo == null) {
					if (TextUtils.isEmpty(Tao800Util.getSpreadCode())) {
						UserRegisterPreActivity.invoke(this, false);
					} else {
						UserCheckActivity.invoke(this);
					}
				} else {
					DealWebViewActivity.invoke(this,
							getString(R.string.webview_tittle), mDeal);
				}
			} catch (Exception e) {
				// If reading the check info fails, the user is sent to verification rather than
				// left with no next step.
				UserCheckActivity.invoke(this);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void registListener() {
		mCheckBtn.setOnClickListener(this);
		mNextTimeBtn.setOnClickListener(this);
		baseLayout.setOnLoadErrorListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView
				.setOnScrollListener(new BaseListActivity.MyOnScrollListener());
		mDealListAdapter.SetOnItemClickListener(this);
	}

	private void initExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			mBanner = (Banner) intent.getSerializableExtra("banner");
			mCategory = (Category) intent.getSerializableExtra("category");
			mTitle = intent.getStringExtra("title");
		}
	}

	private void initView() {
		// List mode: the deals are shown in a single-column pull list, not a grid.
		isGridMode = false;
		mCheckBtn = (Button) findViewById(R.id.btn_check);
		mNextTimeBtn = (Button) findViewById(R.id.btn_next_time);
		mNoticeTv = (TextView) findViewById(R.id.tv_notice);
		mNoticeTv.setText(R.string.campus_offer_notice);
		mPullRefreshListView = (PullListView) findViewById(R.id.pull_lv);
		mListView = mPullRefreshListView.getRefreshableView();
	}

	private void initDealAdapter() {
		mDealListAdapter = new CampusOfferAdapter(this);
		mDealListAdapter.setDayTime(1);
		mDealListAdapter.setFromType(0);
		mListView.setAdapter(mDealListAdapter);
	}

	private void initData(boolean isRenew) {
		mPullRefreshListView.setBackToTopView();
		// The loading spinner appears only when the list is empty, so a pull refresh keeps the
		// current rows on screen.
		if (mDealListAdapter.getCount() == 0) {
			baseLayout.setLoadStats(BaseLayout.LOADING_PROGRESS);
		}
		ParamBuilder param = new ParamBuilder();
		if (mCategory != null) {
			param.append("url_name", TextUtils.isEmpty(mCategory.urlName) ? ""
					: mCategory.urlName);
			param.append("channelid", Config.PARTNER_ID);
			param.append("image_type", "all");
			// With no city selected, the request uses city id "1".
			param.append("cityid", Settings.city == null ? "1"
					: Settings.city.id);
			// isRenew comes from a pull refresh and selects immediateLoadData, while the first
			// load uses reLoadData; both tag the request with 106.
			if (isRenew) {
				immediateLoadData(Tao800API.parseGetUrl(param.getParamList(),
						"http://m.api.deals.example/catalog/prdofcategory.json"),
						106);
			} else {
				reLoadData(Tao800API.parseGetUrl(param.getParamList(),
						"http://m.api.deals.example/catalog/prdofcategory.json"),
						106);
			}
		} else {
			// The search branch sets its paging parameter names before building the request.
			setPageIndexKey("limit");
			setPageCountKey("offset");
			if (mBanner != null) {
				// Without a banner the search runs without keywords, filtered only by showcase_in
				// and image_type.
				param.append("keywords", mBanner.value);
			}
			param.append("showcase_in", "9");
			param.append("image_type", "all");
			if (isRenew) {
				immediateLoadData(Tao800API.parseGetUrl(param.getParamList(),
						"http://search.deals.example/v1/deals/search"), 106);
			} else {
				reLoadData(Tao800API.parseGetUrl(param.getParamList(),
						"http://search.deals.example/v1/deals/search"), 106);
			}
		}
	}

	/**
	 * Sets only a banner, so initData takes the search branch.
	 */
	public static void invoke(Activity activity, Banner banner) {
		Intent intent = new Intent(activity, CampusOfferActivity.class);
		intent.putExtra("banner", banner);
		activity.startActivity(intent);
	}

	/**
	 * Sets a category, so initData takes the category branch; the title replaces the default
	 * "校园特供" unless it is empty.
	 */
	public static void invoke(Context activity, Category category, String title) {
		Intent intent = new Intent(activity, CampusOfferActivity.class);
		intent.putExtra("category", category);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}
}
