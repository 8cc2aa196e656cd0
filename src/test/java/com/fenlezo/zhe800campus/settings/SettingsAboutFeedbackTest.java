/*
 * Walks from the user centre's settings to its switches, the about screen and the feedback form.
 * Steps taps the rows and collects the screens they start. The about rows are checked in one loop
 * over parallel arrays of row ids, title strings and expected pages, and the invite row's dialog
 * title is read last. Feedback is sent twice: a form with empty content is refused by a toast,
 * then a filled form reaches the local server, whose stored JSON is read back.
 */
package com.fenlezo.zhe800campus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.CommonWebViewActivity;
import com.fenlezo.zhe800campus.activities.FeedBackActivity;
import com.fenlezo.zhe800campus.activities.OptionsActivity;
import com.fenlezo.zhe800campus.activities.SettingsActivity;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.widget.SlipButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings from the user centre, the about screen's rows and the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutFeedbackTest {

	@Test
	public void settingsFromTheUserCentreShowTheSwitchesAndLeadToFeedbackAndAbout() {
		// The sell flag is stored as the string "false" before the main screen starts, so the sell
		// switch shows off while the other two show on.
		Preferences.getInstance().save("app_sell_flag", "false");
		SettingsActivity settings = Steps.settings(AppHost.startMain());
		assertTrue(((SlipButton) settings.findViewById(R.id.sp_push_notify)).getCurrentState());
		assertFalse(((SlipButton) settings.findViewById(R.id.sp_sell_notify)).getCurrentState());
		assertTrue(((SlipButton) settings.findViewById(R.id.sp_recommend_notify)).getCurrentState());
		assertTrue(Steps.tap(settings, R.id.rlayout_feedback) instanceof FeedBackActivity);
		assertTrue(Steps.tap(settings, R.id.rlayout_about) instanceof OptionsActivity);
	}

	@Test
	public void aboutRowsOpenTheMobileSiteAndTheWeiboPagesAndOfferTheApp() {
		OptionsActivity about = Steps.tap(Steps.settings(AppHost.startMain()), R.id.rlayout_about);
		// The three arrays are read together: entry i of each belongs to the same row.
		int[] rows = { R.id.rlayout_wap, R.id.rlayout_sina_weibo, R.id.rlayout_tencent_weibo };
		int[] titles = { R.string.setting_wap, R.string.setting_sina_weibo, R.string.setting_tencent_weibo };
		String[] pages = { "http://m.shop.example", "http://weibo.example/shopaccount", "http://t.qq.example/shopaccount" };
		for (int i = 0; i < rows.length; i++) {
			CommonWebViewActivity page = Steps.tap(about, rows[i]);
			// Each web page screen takes its title from the row's string resource.
			assertEquals(about.getString(titles[i]), ((TextView) page.findViewById(R.id.titleText)).getText().toString());
			assertEquals(pages[i], shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
		}
		about.findViewById(R.id.rlayout_send).performClick();
		TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
		assertEquals("邀请朋友下载惠淘校园版", title.getText().toString());
	}

	@Test
	public void feedbackRefusesAnEmptyContentThenSendsContentAndContact() throws Exception {
		FeedBackActivity feedback = Steps.tap(Steps.settings(AppHost.startMain()), R.id.rlayout_feedback);
		((EditText) feedback.findViewById(R.id.feed_back_contact)).setText("ming@example.com");
		feedback.findViewById(R.id.title_right_rl).performClick();
		assertEquals(feedback.getString(R.string.content_can_not_empty), ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.feed_back_content)).setText("希望多一些文具特卖");
		feedback.findViewById(R.id.title_right_rl).performClick();
		AppHost.await(feedback::isFinishing);
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());
		// Exactly one feedback request reached the server across both taps, so the refused send
		// made none.
		assertEquals(1, Steps.calls("/user/feedback"));
		// The server keeps each feedback as a JSON object; index 0 is the one just sent.
		JSONObject kept = AppHost.server().data().feedback.get(0);
		assertEquals("希望多一些文具特卖", kept.getString("content"));
		assertEquals("ming@example.com", kept.getString("contact"));
	}
}
