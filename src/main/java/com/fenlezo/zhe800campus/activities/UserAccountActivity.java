/*
 * Account screen for the logged-in user, showing name, phone-binding status, points, member grade
 * and total spending, with entries to related screens and logout. On every resume it re-reads the
 * city and the session, then starts the points and grade requests, which update their views in
 * asynchronous callbacks. The points request is guarded by isLoadScore so only one runs at a time;
 * the grade request is not guarded. The activity is its own click listener. Logout clears stored
 * school info and auto-login, then closes the screen.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.store.beans.UserTable;
import com.fenlezo.android.framework.thirdpartner.ThirdPartner;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.beans.UserSchoolInfoTable;
import com.fenlezo.zhe800campus.components.ConsumeGradeView;
import com.fenlezo.zhe800campus.components.IntegralOperate;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.thirdparty.ShareDialog;
import com.fenlezo.zhe800campus.utils.NetworkUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountActivity extends BaseContainerActivity {
	private TextView userNameTv, userIntegralTv, userGradeTv, mConsumeCountTv, mUserNameTextTv;
	private ConsumeGradeView mConsumeGradeView;
	private ImageView gradeIv;
	private ProgressBar mIntegralBar, mLevelBar, mRecordBar;
	/**
	 * Set true before the points request and false only in its callback, so onResume will not
	 * start a second request while one is pending.
	 */
	private boolean isLoadScore = false;//判断是否正在加载积分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layout_useraccount);
		setTitleBar(R.drawable.ic_global_back, "我的账户", -1);
		initView();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Falls back to Settings.initCity when no city is set or its name is empty, before the
		// name is put into the city row.
		if (Settings.city == null || TextUtils.isEmpty(Settings.city.name)) {
			Settings.initCity();
		}
		((TextView) findViewById(R.id.tv_city_choose)).setText(Settings.city.name);
		// When nobody is logged in, the call with false changes no views.
		isLoginReloadStatus(Session2.isLogin());
	}

	private void initView() {
		userNameTv = (TextView) findViewById(R.id.tv_username);
		gradeIv = (ImageView) findViewById(R.id.iv_grade);
		mConsumeGradeView = (ConsumeGradeView) findViewById(R.id.consume_grade);
		mIntegralBar = (ProgressBar) findViewById(R.id.integral_refresh_progress);
		mLevelBar = (ProgressBar) findViewById(R.id.level_refresh_progress);
		mRecordBar = (ProgressBar) findViewById(R.id.record_refresh_progress);
		userIntegralTv = (TextView) findViewById(R.id.tv_userintegral);
		userGradeTv = (TextView) findViewById(R.id.tv_usergrade);
		mConsumeCountTv = (TextView) findViewById(R.id.tv_myrecord);
		mUserNameTextTv = (TextView) findViewById(R.id.tv_username_text);
	}

	private void registerListener() {
		findViewById(R.id.rlayout_password).setOnClickListener(this);
		findViewById(R.id.rlayout_receiveaddress).setOnClickListener(this);
		findViewById(R.id.rlayout_invite_register).setOnClickListener(this);
		findViewById(R.id.tv_binding).setOnClickListener(this);
		findViewById(R.id.tv_logout).setOnClickListener(this);
		findViewById(R.id.rlayout_city).setOnClickListener(this);
		findViewById(R.id.tv_member_grade).setOnClickListener(this);
	}

	/**
	 * @param isLoginReloadStatus 是否登录情况下加载页面和退出时加载页面
	 */
	private void isLoginReloadStatus(boolean isLoginReloadStatus) {
		// Only the logged-in branch touches views, so the false call made after logout has no
		// visible effect.
		if (isLoginReloadStatus) {
			String userName = Session2.getLoginUser().getName();
			ThirdPartner p = Session2.getLoginUser().getPartner();
			// A name that is empty or the literal text "null" is replaced by the linked partner's
			// nickname, but only if a partner exists.
			if ((TextUtils.isEmpty(userName) || "null".equals(userName)) && p != null) {
				userName = p.getNickName();
			}
			if (TextUtils.isEmpty(userName)) {
				mUserNameTextTv.setText("");
			} else {
				mUserNameTextTv.setText(userName);
			}
			// A non-empty phone number shows the completed row with the number and hides the bind
			// row. Otherwise it is the reverse.
			if (!TextUtils.isEmpty(Session2.getLoginUser().getPhoneNumber())) {
				((TextView) findViewById(R.id.tv_bindingphone)).setText("手机号  " + Session2.getLoginUser().getPhoneNumber());
				findViewById(R.id.rlayout_bindingphonecomplete).setVisibility(View.VISIBLE);
				findViewById(R.id.rlayout_bindingphone).setVisibility(View.GONE);
			} else {
				findViewById(R.id.rlayout_bindingphonecomplete).setVisibility(View.GONE);
				findViewById(R.id.rlayout_bindingphone).setVisibility(View.VISIBLE);
			}
			if (!isLoadScore) {
				getIntegral();
			}
			getGradeInfo();
		}
	}

	public void getIntegral() {
		// The label is reset to its bare prefix and the spinner shown until the callback replaces
		// both.
		isLoadScore = true;
		mIntegralBar.setVisibility(View.VISIBLE);
		userIntegralTv.setText("我的积分：");
		IntegralOperate operate = new IntegralOperate();
		operate.getUserIntegral(this, new IntegralOperate.IntegralCallBack() {

			@Override
			public void onIntegralBackListener(String integral) {
				LogUtil.d("ICallback" + "...........user_center");
				isLoadScore = false;
				mIntegralBar.setVisibility(View.GONE);
				// An empty result counts as failure and shows the failure text instead of a
				// number.
				if (!TextUtils.isEmpty(integral)) {
					userIntegralTv.setText("我的积分：" + integral);
				} else {
					userIntegralTv.setText("积分获取失败");
				}
			}
		});
	}

	private void getGradeInfo() {
		userGradeTv.setText("我的等级：");
		mConsumeCountTv.setText("我的消费金额：");
		mLevelBar.setVisibility(View.VISIBLE);
		mRecordBar.setVisibility(View.VISIBLE);
		gradeIv.setVisibility(View.GONE);
		HttpRequester httpRequester = new HttpRequester();
		// The request carries the stored zhe800.com cookie, so the grade endpoint sees the
		// logged-in session. It is passed to get() as the requester.
		httpRequester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
		ServiceManager.getNetworkService().get("https://zapi.zhe800.com/profile/grade", new NetworkService.ICallback() {

			@Override
			public void onResponse(int statusCode, String result) {
				LogUtil.d(statusCode + "---------------------" + result);
				// Both spinners are hidden first, whatever the outcome.
				mLevelBar.setVisibility(View.GONE);
				mRecordBar.setVisibility(View.GONE);
				if (200 == statusCode && !TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						final Bitmap mGradeBmp;
						int status = jsonObj.optInt("status");
						userGradeTv.setText("我的等级：");
						// Only status 1 carries a "grade" object. Any other status falls back to
						// the grade-1 image with zero spending.
						if (status == 1) {
							JSONObject jsonObject = jsonObj.optJSONObject("grade");
							int grade = jsonObject.optInt("grade");
							String consume = jsonObject.optString("price");//花费
							// Price is in hundredths of a yuan: "12345" shows as 123.45元, and an
							// empty value becomes "0.00", which shows as 0.0元.
							if (TextUtils.isEmpty(consume)) {
								consume = "0.00";
							}
							mConsumeCountTv.setText("我的消费金额：" + (Float.valueOf(consume) / 100) + "元");
							mConsumeGradeView.setConsume(Float.valueOf(consume) / 100);
							mConsumeGradeView.invalidate();
							mRecordBar.setVisibility(View.GONE);
							mGradeBmp = Tao800Util.getGrade(grade);
						} else {
							mGradeBmp = Tao800Util.getGrade(1);
							mConsumeCountTv.setText("我的消费金额：" + 0 + "元");
							// An empty message is ignored by setErrorMsg, so no toast appears
							// here.
							setErrorMsg("");
						}
						// gradeIv was hidden when the request started and is shown only when a
						// bitmap is returned.
						if (null != mGradeBmp) {
							gradeIv.setImageBitmap(mGradeBmp);
							gradeIv.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						// On malformed JSON the labels keep their prefixes and a toast reports the
						// grade error.
						e.printStackTrace();
						setErrorMsg(getString(R.string.grade_error_msg));
					}
				} else {
					// Covers non-200 responses and empty bodies.
					userGradeTv.setText("等级获取失败");
					mConsumeCountTv.setText("我的消费金额：" + 0 + "元");
				}
			}
		}, httpRequester);
	}

	@Override
	protected void handleTitleBarEvent(int event) {
		switch (event) {
			case 3:
				finish();
				break;
			case 4:
				//积分攻略
				IntegralStrategyActivity.invoke(this);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_member_grade:
				CommonWebViewActivity.invoke(this, getString(R.string.member_grade), "http://w.fenlezo.com/tao/jifendengji/");
				break;
			case R.id.rlayout_password:
				UserRePwdActivity.invoke(this);
				break;
			case R.id.tv_binding:
				UserAccountBindActivity.invoke(this);
				break;
			case R.id.rlayout_invite_register:
				// Inviting requires a session. Otherwise the login screen is opened with request
				// code 103.
				if (Session2.isLogin()) {
					inviteRegister();
				} else {
					UserLoginActivity.invoke(this, 103);
				}
				break;
			case R.id.rlayout_receiveaddress:
				ReceiveAddressCompleteActivity.invoke(this);
				break;
			case R.id.rlayout_city:
				CitySelectActivity.invoke(this);
				break;
			case R.id.tv_logout:
				doLogout();
				break;

			default:
				super.onClick(v);
				break;
		}
	}

	private void setErrorMsg(String errorMsg) {
		// Toasts only non-empty messages, so callers can pass "" to show nothing.
		if (!TextUtils.isEmpty(errorMsg)) {
			Tao800Util.showToast(this, errorMsg);
		}
	}

	private void doLogout() {
		// When offline, it shows a toast and returns without contacting the server or showing the
		// dialog.
		if (!NetworkUtil.isConnected(this)) {
			Tao800Util.showToast(this, getString(R.string.app_net_crabs));
			return;
		}

		// The dialog is dismissed in both the success and failure callbacks.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在退出...");
		pd.show();
		Session2.doLogout("http://passport.fenlezo.com/m/sessions", "zhe800.com", new Session2.ILogoutCallback() {
			@Override
			public void logoutSuccess(String json) {
				// On success it clears school info, shows the server's reply text, turns off
				// auto-login, dismisses the dialog and closes the screen, in that order.
				UserSchoolInfoTable.getInstance().removeAll();
				Tao800Util.showToast(UserAccountActivity.this, json);
				UserTable.getInstance().updateAutoLogin(false);
				isLoginReloadStatus(false);
				pd.dismiss();
				finish();
			}

			@Override
			public void logoutFail() {
				// On failure the dialog closes and the user stays on this screen.
				Tao800Util.showToast(UserAccountActivity.this, "退出失败");
				pd.dismiss();
			}
		});
	}

	private void inviteRegister() {
		// The analytics event is logged before the share dialog is set up with the current user's
		// id.
		Analytics.onEvent(Application.getInstance(), "t_invite");
		ShareDialog dialog = new ShareDialog(this, "邀请朋友注册折800");
		dialog.registerShare(Session2.getLoginUser().getId());
	}

	public static void invoke(Activity context) {
		Intent intent = new Intent(context, UserAccountActivity.class);
		context.startActivity(intent);
	}
}
