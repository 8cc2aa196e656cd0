/*
 * Hosts the app's four bottom tabs in a TabHost and keeps a radio-button bar in step with them.
 * Each radio button carries the same tag string as its tab spec, so checking a button makes
 * onCheckedChanged open the tab with that tag. The static mCurrentTab is the shared index: intent
 * extras, saved state and switchTab write it, and showCurrentWeight later checks the matching
 * button to actually show that tab. The activity also shows a once-a-day afternoon tip over the
 * second tab, logs notification opens, and sends sign-in results on to follow-up screens.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.beans.UserSchoolInfoTable;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.models.UserCheckInfo;
import com.fenlezo.zhe800campus.thirdparty.ShareDialog;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.ScreenUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;
import com.fenlezo.zhe800campus.utils.UpdateUtil;

import java.util.Calendar;

public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	private TabHost mTabHost;
	public final static int TITLE_LEFT_MODE = 3;
	public final static int TITLE_RIGHT_MODE = 4;
	public final static int TITLE_MID_MODE = 5;
	public final static int TITLE_SEARCH_MODE = 6;
	public final static int MODE_LIST_MODE = 1;
	public final static int MODE_BIG_PIC_MODE = 0;

	public final static int SPECIAL_TOPIC = 2;

	public final static int TAB_TADAY = 0;
	public final static int TAB_ZHI = 1;
	public final static int TAB_JIFEN = 2;
	/**
	 * Static, so every instance and the static switchTab share it; it indexes mRadioButtons and
	 * must stay within 0–3.
	 */
	private static int mCurrentTab = TAB_TADAY;

	public final static int TODAY_TYPE = 0;
	public final static int TODAY_TIME = 0;
	public final static int TOMORROW_TIME = 1;

	public final static int ZHI_GUANG = 1;
	public final static int ZHI_TIME = 2;

	private ImageView m12TipIv;
	private RelativeLayout mBottomBar;

	public MainTabActivity() {
		mCurrentTab = TAB_TADAY;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is picked before super.onCreate and setContentView so the window is built with
		// it.
		Tao800Util.initAnalytics();
		if(Tao800Util.isThresholdMemory()){
			setTheme(R.style.ContentOverlayNoAnimation);
		}else{
			setTheme(R.style.ContentOverlay);
		}

		super.onCreate(savedInstanceState);
		Tao800Util.sendHeader();
		if (savedInstanceState != null) {
			// The saved index overrides the constructor's reset to the first tab.
			mCurrentTab = savedInstanceState.getInt("main_tab_index");
		}
		setContentView(R.layout.main_tabs);
		mTabHost = getTabHost();
		// The content intents are built before initView because setupIntent attaches them to the
		// tab specs.
		mBoutiqueIntent = new Intent(this, BoutiqueActivity.class);
		mGuangPianyi = new Intent(this, ZhiCategoryActivity.class);
		mIntegralIntent = new Intent(this, IntegralActivity.class);
		mUserCenterIntent = new Intent(this, UserCenterActivity.class);
		initView();
		initExtra(getIntent());
		UpdateUtil.checkBackgroundDate(this, false);
	}

	private void initView() {
		// Radios come first so mRadioButtons exists before anything calls showCurrentWeight.
		initRadios();
		setupIntent();
		mBottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
	}

	private void analytiesForPush(String event) {
		if(!TextUtils.isEmpty(event)){
			// Logs under event "pc" with the value "d:" plus the push name, and flushes at once so
			// the open is recorded even if the app is left quickly.
			Analytics.onEvent(Application.getInstance(), "pc", "d:"+event);
			Analytics.flush();
		}
	}

	private void initExtra(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.isEmpty()) {
			return;
		}
		// -1 marks a missing extra; switchTab only stores the index, and the tab changes on the
		// next showCurrentWeight, here in the push branch or in onResume.
		int toTab = bundle.getInt("main_tab_index", -1);
		if (toTab != -1) {
			switchTab(toTab);
		}
		
		//发送nf统计，看通知点击率
		String polleventName = intent.getStringExtra("poll_push_event");
		if(!TextUtils.isEmpty(polleventName)){
		    Settings.init(this);
		    showCurrentWeight();
		    analytiesForPush(polleventName);
		    switch (toTab) {
            default:
                break;
		    }
		}

		// Set only by the three-argument invoke. The value is passed to the integral tab as a
		// string extra and also handed to the running tab after it is brought forward.
		int select = bundle.getInt("jifenSelect", -1);
		if (select != -1) {
			mIntegralIntent.putExtra("integral_flag", select+"");
			showCurrentWeight();
			((IntegralActivity)getCurrentActivity()).onParentNewCheck(select);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initExtra(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tip view is created only on first window focus, so it is still null on the first
		// resume.
		if (m12TipIv != null) {
		    show12Tip();
		}
		showCurrentWeight();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears these application-wide flags so the next launch starts from their default values.
		Tao800Application.IsBoutiqueComingSoon = false;
		Tao800Application.IsBoutiqueBegin = 0;
		Tao800Application.IsSchoolTakeJob = false;

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Built lazily on first focus, when the radio buttons have been laid out and report real
		// widths.
		if (m12TipIv == null) {
			m12TipIv = new ImageView(this);
			m12TipIv.setImageResource(R.drawable.ic_12_tip);
			RelativeLayout.LayoutParams layoutParamsTip = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsTip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParamsTip.topMargin = ScreenUtil.dip2px(this, 8.0F);
			int width = getResources().getDrawable(R.drawable.tag_zhi)
					.getIntrinsicWidth();
			// Places the tip just right of the second tab's icon: first button width, plus the
			// icon's centred offset in the second button, plus the icon width; with widths 180 and
			// 180 and an icon of 60, that is 180 + 60 + 60 = 300.
			layoutParamsTip.leftMargin = mRadioButtons[0].getWidth()
					+ (mRadioButtons[1].getWidth() - width) / 2 + width;
			mBottomBar.addView(m12TipIv, layoutParamsTip);
			show12Tip();
		}
	}

	private RadioButton[] mRadioButtons;

	private Intent mBoutiqueIntent;
	private Intent mGuangPianyi;

	private Intent mIntegralIntent;
	private Intent mUserCenterIntent;


	private void showCurrentWeight() {
		// Checking an already-checked button fires no listener, so this only switches tabs when
		// the index has changed.
		mRadioButtons[mCurrentTab].setChecked(true);
	}

	private void initRadios() {
		RadioGroup mRadioGroup = (RadioGroup) this.findViewById(R.id.main_radio);
		mRadioButtons = new RadioButton[4];
		String[] tags = new String[] {
		        getString(R.string.tab_label_today_boutique),
		        getString(R.string.tab_label_guang_pianyi),
		        getString(R.string.tab_label_integral),
		        getString(R.string.tab_label_usercenter)
		};
		for (int i = 0; i < mRadioButtons.length; i++) {
			// Buttons are found by tag, and each tag is also a tab spec's tag, which
			// onCheckedChanged relies on.
			String checkId = tags[i];
			mRadioButtons[i] = (RadioButton) mRadioGroup
					.findViewWithTag(checkId);
			mRadioButtons[i].setOnCheckedChangeListener(this);
		}
	}

	private void show12Tip() {
		String taday12tip = PreferencesUtils.getString("taday12tip");
		// Shown from noon onward unless the stored date string equals today's, which means it was
		// already dismissed today.
		if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12
		        &&
		        (TextUtils.isEmpty(taday12tip) || !taday12tip.equals(DateUtil.getYearConcatDay()))) {
			m12TipIv.setVisibility(View.VISIBLE);
		} else {
			m12TipIv.setVisibility(View.GONE);
		}
	}


    /**
     * 加载tab
     *
     */
	private void setupIntent() {

		// Clears any existing tabs before the four are added in the order that matches
		// mRadioButtons and the TAB_ constants.
		this.mTabHost.clearAllTabs();

		TabHost.TabSpec spec = this.mTabHost.newTabSpec(getString(R.string.tab_label_today_boutique));
		this.mTabHost.addTab(spec.setIndicator(getString(R.string.bottom_today_boutique), getResources().getDrawable(R.drawable.tag_jinri)).setContent(mBoutiqueIntent));

		spec = this.mTabHost.newTabSpec(getString(R.string.tab_label_guang_pianyi));
		this.mTabHost.addTab(spec.setIndicator(getString(R.string.bottom_guang_pianyi), getResources().getDrawable(R.drawable.tag_zhi)).setContent(mGuangPianyi));

		spec = this.mTabHost.newTabSpec(getString(R.string.tab_label_integral));
		this.mTabHost.addTab(spec.setIndicator(getString(R.string.bottom_ingetral), getResources().getDrawable(R.drawable.tag_back_integration)).setContent(mIntegralIntent));

		spec = this.mTabHost.newTabSpec(getString(R.string.tab_label_usercenter));
		this.mTabHost.addTab(spec.setIndicator(getString(R.string.bottom_usercenter), getResources().getDrawable(R.drawable.tag_user_center)).setContent(mUserCenterIntent));

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events from the button that lost its check are ignored; only the newly checked
		// one drives the switch.
		if (isChecked && mTabHost != null) {
			for (int i = 0; i < mRadioButtons.length; i++) {
				if (buttonView == mRadioButtons[i]) {
					mCurrentTab = i;

					// Opening the second tab while the tip shows hides it and stores today's date,
					// which keeps show12Tip from showing it again until the date changes.
					if (m12TipIv != null && 1 == i && m12TipIv.getVisibility() == View.VISIBLE) {
						m12TipIv.setVisibility(View.GONE);
						PreferencesUtils.putString("taday12tip", DateUtil.getYearConcatDay());
					}
				}
			}
			mTabHost.setCurrentTabByTag((String) buttonView.getTag());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code sends the user to a follow-up screen only after the started activity
		// reported success.
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {
			    UserGiftActivity.invoke(this);
			} else if (requestCode == 103) {
				new ShareDialog(this, "邀请朋友注册".concat(getString(com.fenlezo.zhe800campus.R.string.app_name)))
				        .registerShare(Session2.getLoginUser().getId());
			} else if (requestCode == 102) {
			    UserTradeListActivity.invoke(this);
			} else if (requestCode == 104) {
			    ReceiveAddressCompleteActivity.invoke(this);
			}else if (requestCode == 107) {
				UserIntegrationActivity.invoke(this);
			} else if (requestCode == 108) {
				try {
					UserCheckInfo checkInfo = UserSchoolInfoTable.getInstance().getUserCheckInfo();
					if (checkInfo == null) {
						// With no stored check info, users without a spread code go to
						// registration and the rest go to the check screen.
						if (TextUtils.isEmpty(Tao800Util.getSpreadCode())) {
							UserRegisterPreActivity.invoke(MainTabActivity.this, false);
						} else {
							UserCheckActivity.invoke(MainTabActivity.this);
						}

					} else {
						UserCheckInfoActivity.invoke(MainTabActivity.this, checkInfo, true);
					}

				} catch (Exception e) {
					LogUtil.e(e);
				}

			}
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Uses the same key as the intent extra, so onCreate restores it the same way.
		outState.putInt("main_tab_index", mCurrentTab);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {

		// Back opens the splash screen before this activity finishes, with a right-slide
		// transition.
		SplashActivity.invoke(this, true);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onBackPressed();
	}

	public static void switchTab(int tab) {
		mCurrentTab = tab;
	}

	public static void invoke(final Activity activity) {
		final Intent intent = new Intent(activity, MainTabActivity.class);
		activity.startActivity(intent);
	}

	public static void invoke(final Activity activity, int tab) {
		final Intent intent = new Intent(activity, MainTabActivity.class);
		intent.putExtra("main_tab_index", tab);
		activity.startActivity(intent);
	}

	public static void invoke(final Activity activity, int tab,int select) {
		final Intent intent = new Intent(activity, MainTabActivity.class);
		intent.putExtra("jifenSelect", select);
		intent.putExtra("main_tab_index", tab);
		activity.startActivity(intent);
	}

	public static void invoke(final Activity activity, int tab, String urlName) {
		final Intent intent = new Intent(activity, MainTabActivity.class);
		// urlName is not read anywhere in this class.
		intent.putExtra("urlName", urlName);
		intent.putExtra("main_tab_index", tab);
		activity.startActivity(intent);
	}

	
}
