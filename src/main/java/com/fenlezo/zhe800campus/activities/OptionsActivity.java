/*
 * Shows the about screen with four tappable rows. Three of them open CommonWebViewActivity with a
 * title from string resources and a fixed address. The fourth opens a share dialog that invites
 * friends to download the app. A single listener field dispatches on the view id, and the back
 * icon in the title bar closes the screen.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.thirdparty.ShareDialog;

/**
 * 设置
 * 
 */
public class OptionsActivity extends BaseContainerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.layer_about);
		// One shared listener serves all four rows and tells them apart by view id.
		findViewById(R.id.rlayout_wap).setOnClickListener(mOnClickListener);
		findViewById(R.id.rlayout_send).setOnClickListener(mOnClickListener);
		findViewById(R.id.rlayout_sina_weibo).setOnClickListener(
				mOnClickListener);
		findViewById(R.id.rlayout_tencent_weibo).setOnClickListener(
				mOnClickListener);

		setTitleBar(R.drawable.ic_global_back, "关于惠淘校园版", -1);

	};

	/**
	 * This field is set when the object is constructed, before onCreate runs, so it is already
	 * non-null when onCreate registers it.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// A click from any id not listed here falls through and does nothing.
			switch (view.getId()) {
			case R.id.rlayout_wap:
				CommonWebViewActivity.invoke(
						OptionsActivity.this,
						getString(R.string.setting_wap),
						"http://m.shop.example");
				break;
			case R.id.rlayout_send:
				// This row opens a share dialog with fixed invite text instead of a web page.
				new ShareDialog(OptionsActivity.this, "邀请朋友下载惠淘校园版").softShare();
				break;
			case R.id.rlayout_sina_weibo:
				CommonWebViewActivity.invoke(
						OptionsActivity.this,
						getString(R.string.setting_sina_weibo),
						"http://weibo.example/shopaccount");
				break;
			case R.id.rlayout_tencent_weibo:
				CommonWebViewActivity.invoke(
						OptionsActivity.this,
						getString(R.string.setting_tencent_weibo),
						"http://t.qq.example/shopaccount");
				break;
			}
		}
	};

	@Override
	protected void handleTitleBarEvent(int code) {
		// Only code 3, the back icon passed to setTitleBar, is handled; every other code is
		// ignored.
		switch (code) {
		// title bar back button
		case 3:
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * No extras are passed, because the screen's content comes entirely from its layout and fixed
	 * strings.
	 */
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, OptionsActivity.class);
		activity.startActivity(intent);
	}
}
