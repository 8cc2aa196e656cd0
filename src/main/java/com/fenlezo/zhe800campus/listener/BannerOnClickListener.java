/*
 * Opens the screen that a banner points to, choosing the target from Banner.type and passing the
 * banner's value, title or wap URL. Afterwards it logs an analytics event with the banner id when
 * an analytics key was given. Types 0 and 1 both open a web view, and types 6 and 7 open
 * MainTabActivity at 2 with different second arguments. A type not listed opens nothing but is
 * still logged.
 */
package com.fenlezo.zhe800campus.listener;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.zhe800campus.activities.CategoryActivity;
import com.fenlezo.zhe800campus.activities.CommonWebViewActivity;
import com.fenlezo.zhe800campus.activities.IntegralConfirmActivity;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.SignActivity;
import com.fenlezo.zhe800campus.activities.SpecialTopicActivity;
import com.fenlezo.zhe800campus.activities.ZhiDealsActivity;
import com.fenlezo.zhe800campus.models.Banner;
import com.fenlezo.zhe800campus.models.GuangListObject;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class BannerOnClickListener implements View.OnClickListener {

	private Banner mBanner;
	private Activity mContext;
	/**
	 * This key is optional; when it is null or empty, no event is sent.
	 */
	private String mAnalsKey;

	public BannerOnClickListener(Activity context, Banner banner) {
		mBanner = banner;
		mContext = context;
	}

	public BannerOnClickListener(Activity context, Banner banner,
			String analysKey) {
		this(context, banner);
		mAnalsKey = analysKey;
	}

	@Override
	public void onClick(View v) {
		switch (mBanner.type) {
		case 0:
		case 1:
			CommonWebViewActivity.invoke(mContext, mBanner.title,
					Tao800Util.getStandardUrlForAction(mBanner.wapUrl));
			break;
		case 2:
			// 分类
			CategoryActivity.invoke(mContext, mBanner.value);
			break;
		case 3:
			// Types 3 and 4 open the same screen with the same value and differ only in the first
			// argument, 1 or 0.
			IntegralConfirmActivity.invoke(mContext, 1, mBanner.value);
			break;
		case 4:
			IntegralConfirmActivity.invoke(mContext, 0, mBanner.value);
			break;
		case 5:
			// 签到
			SignActivity.invoke(mContext);
			break;
		case 6:
			MainTabActivity.invoke(mContext, 2, 1);
			break;
		case 7:
			MainTabActivity.invoke(mContext, 2, 0);
			break;
		case 8:
			MainTabActivity.invoke(mContext, 1);
			break;
		case 9:
			ZhiDealsActivity.invoke(mContext,new GuangListObject(mBanner.value,mBanner.title));
			break;
		case 10:
			SpecialTopicActivity.invoke(mContext,mBanner);
			break;
		}
		// Logging happens after navigation for every type; for example, a banner with id 42 sends
		// "d:42".
		if (!TextUtils.isEmpty(mAnalsKey)) {
			Analytics.onEvent(mContext, mAnalsKey, 
					"d:" + mBanner.id);
		}
	}
}
