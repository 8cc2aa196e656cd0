/*
 * Handles WeChat SDK callbacks: onCreate and onNewIntent pass the launching intent to an IWXAPI
 * from WXAgent, which calls back onReq or onResp. A type 3 request opens the splash screen, and a
 * response closes the activity, first awarding points or showing a toast on success. Callers set
 * the share type beforehand through the static setter.
 */
package com.fenlezo.zhe800campus.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.zhe800campus.activities.SplashActivity;
import com.fenlezo.zhe800campus.components.IntegralOperate;
import com.fenlezo.zhe800campus.thirdparty.weixin.WXAgent;
import com.fenlezo.zhe800campus.utils.Tao800Util;

/**
 * 微信回调页
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI api;
	/**
	 * Static so a value set before this activity starts is still there in onResp; nothing here
	 * clears it.
	 */
	private static String mShareNoticeType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAgent.createWXAPI();
		api.handleIntent(getIntent(), this);
	}

	public static void setShareType(String type) {
		mShareNoticeType = type;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the latest intent rather than the launching one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		// 微信请求获取消息
		case 3:
			startActivity(new Intent(this, SplashActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (Session2.isLogin()) {
				// Only deal or shop shares by a logged-in user earn points, and those show no
				// toast here; a null type takes the toast branch.
				if ("share_deal".equals(mShareNoticeType)
						|| "share_shop".equals(mShareNoticeType)) {
					new IntegralOperate()
							.addIntegral("tao800-deal_share");
				} else {
					Tao800Util.showToast(Application.getInstance(), "分享成功！");
				}
			} else {
				Tao800Util.showToast(Application.getInstance(), "分享成功！");
			}
			finish();
			break;
		case BaseResp.ErrCode.ERR_CANCEL:
		// Cancel and every other error code close without any message.
		default:
			finish();
			break;
		}
	}
}
