/*
 * Collects a feedback message and a contact from two text fields and checks them. It then posts
 * them, with device details and an MD5 key, to the feedback endpoint. The title bar's right button
 * starts sending, and isSending blocks a second submission until the network callback returns. A
 * send counts as successful only when the HTTP code is 200 and the JSON body has status 0, after
 * which the screen closes.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.MD5Util;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 *         意见反馈
 */
public class FeedBackActivity extends BaseContainerActivity {
	private EditText mContentEdit;
	private EditText mContactEdit;
	/**
	 * True from the moment a request is posted until its callback runs; a failed validation never
	 * sets it.
	 */
	private boolean isSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.feedback);
        mContentEdit = (EditText) findViewById(R.id.feed_back_content);
        mContactEdit = (EditText) findViewById(R.id.feed_back_contact);
        setTitleBar(R.drawable.ic_global_back, getString(R.string.setting_feedback), R.drawable.btn_feed_back);
    }

	private void feedBack() {
		String contentStr = mContentEdit.getText().toString().trim();
		String contactStr = mContactEdit.getText().toString().trim();
		// Checks run in order and stop at the first failure: empty content, then empty contact,
		// then a contact that is neither an email, a QQ number nor a phone number.
		if (TextUtils.isEmpty(contentStr)) {
			Tao800Util.showToast(this,
					R.string.content_can_not_empty);
		} else if (TextUtils.isEmpty(contactStr)) {
			Tao800Util.showToast(this,
					R.string.contact_can_not_empty);
		} else if ((!Tao800Util.isEmail(contactStr))
				&& (!Tao800Util.isQQ(contactStr))
				&& (!Tao800Util.isTel(contactStr))) {
			Tao800Util.showToast(this,
					R.string.contact_bad_format);
		} else {
			isSending = true;
			// The toast is shown before the request starts, so the user sees progress at once.
			Tao800Util.showToast(this, "发送中...");
			HttpRequester requester = new HttpRequester();

			HashMap<String, Object> params = new HashMap<>();
			params.put("product", Config.CLIENT_TAG);
			params.put("contact", contactStr);
			params.put("content", contentStr);
			params.put("platform", "android");
			params.put("version",
					com.fenlezo.android.framework.Application.getInstance()
							.getVersionName());
			params.put("extinfo", getMobilePhoneInfo());
			// The key is the MD5 of a fixed prefix followed by platform, client tag, version,
			// contact, content and device info, in that order. These are the same values also sent
			// as separate parameters.
			StringBuilder sb = new StringBuilder();
			sb.append("FEEDBACK_KEY_PREFIX_");
			sb.append("android").append(Config.CLIENT_TAG)
					.append(com.fenlezo.android.framework.Application.getInstance()
							.getVersionName()).append(contactStr)
					.append(contentStr).append(getMobilePhoneInfo());
			params.put("key", MD5Util.getMD5(sb.toString()));
			requester.setParams(params);
			ServiceManager.getNetworkService().post(
					"http://m.api.campus-deals.example/user/feedback", new NetworkService.ICallback() {
						@Override
						public void onResponse(int code, String data) {
                        LogUtil.d("------- " + code + " ------ " + data);
							if (code == 200) {
								// Stays -1 when the body is not JSON or lacks a status field,
								// which falls through to the failure toast.
								int status = -1;
                            try {
                                status = new JSONObject(data).getInt("status");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (status == 0) {
								Tao800Util.showToast(FeedBackActivity.this, "发送成功!");
								finish();
							} else {
                                Tao800Util.showToast(FeedBackActivity.this, "发送失败，请检查您的网络设置");
							}
						} else {
							Tao800Util.showToast(FeedBackActivity.this,
									R.string.label_net_error);
						}
						// Reset on every response path, so the send button works again after a
						// failure.
						isSending = false;
					}
			}, requester);
		}
	}
	
	/**
	 * Builds a pipe-separated string of platform, OS release, brand and model, client tag, app
	 * version, network type, device ID and screen size. For example, a 1080 by 1920 display ends
	 * the string with 1080x1920. The version field and its separator are left out when the package
	 * lookup fails or versionName is null, so the number of fields is not fixed.
	 */
	private String getMobilePhoneInfo() {
		StringBuilder sb = new StringBuilder();
		// 设备类型
		sb.append("android|");
		// 系统版本
		sb.append(Build.VERSION.RELEASE + "|");
		// 设备厂商型号
		sb.append(Build.BRAND + " " + Build.MODEL + "|");
		// 对接渠道
		sb.append(Config.CLIENT_TAG + "|");
		// 应用版本
		PackageInfo pi;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			String app_version = pi.versionName;
			if (app_version != null) {
				sb.append(app_version + "|");
			}
		} catch (PackageManager.NameNotFoundException e1) {
			LogUtil.d("get app version failed");
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Network types not matched by the cases below keep this default.
		String networkType = "NETWORK_UNKNOW";
		switch (tm.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkType = "NETWORK_TYPE_GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkType = "NETWORK_TYPE_EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkType = "NETWORK_TYPE_UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkType = "NETWORK_TYPE_HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkType = "NETWORK_TYPE_HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkType = "NETWORK_TYPE_HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkType = "NETWORK_TYPE_CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			networkType = "NETWORK_TYPE_1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			networkType = "NETWORK_TYPE_HSPAP";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			networkType = "NETWORK_TYPE_LTE";
			break;
		}
		sb.append(networkType + "|");
		// 设备ID
		sb.append(tm.getDeviceId() + "|");
		// 手机屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width then height, in pixels, of the default display.
		sb.append(dm.widthPixels);
		sb.append("x");
		sb.append(dm.heightPixels);
		return sb.toString();
	}

	@Override
	protected void handleTitleBarEvent(int event) {
		switch (event) {
		// Event 3 is the back icon; event 4 is the send button, which is ignored while a request
		// is in flight.
		case 3:
			finish();
			break;
		case 4:
			if (!isSending) {
				feedBack();
			}
			break;
		}
	}
	public void finish() {
    	super.finish();
    }
    
    
    public static void invoke(Activity activity){
		Intent feedBackIntent = new Intent(activity, FeedBackActivity.class);
		activity.startActivity(feedBackIntent);
    }

}
