/*
 * Follows each share entry point to its target: the app from About to Weibo, and invitations from
 * the user centre, the account page and the points rules. Each share dialog is read through
 * ShadowDialog, and a target is picked by position with Steps.pick. The outcome is checked on
 * whatever that target produces: the started Weibo share screen, the last request kept by the
 * WeChat factory's SENT list, or the mail intent. The expected invitation link is rebuilt from the
 * API constant and the seed user's invite code.
 */
package com.fenlezo.zhe800campus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.IntegralStrategyActivity;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.OptionsActivity;
import com.fenlezo.zhe800campus.activities.UserAccountActivity;
import com.fenlezo.zhe800campus.activities.UserLoginActivity;
import com.fenlezo.zhe800campus.activities.WbShareActivity;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.models.UserIntegral;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing where the screens offer it: the app from About, an invitation from the user centre, the account page and the points rules. */
@RunWith(RobolectricTestRunner.class)
public class SharingFromScreensTest {

	/**
	 * Title text of the most recent dialog, which in these tests is the share dialog.
	 */
	private static String title() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
	}

	/**
	 * Expected invite link: the register URL followed by an mId query holding the seed user's
	 * invite code from the server data.
	 */
	private static String inviteLink() {
		return Tao800API.ACTIVITE_REGISETER_URL + "?mId=" + AppHost.server().data().user("10001").inviteCode();
	}

	@Test
	public void theAppFromAboutGoesToWeiboAndATextOverTheLimitIsRefused() throws Exception {
		OptionsActivity about = Steps.tap(Steps.settings(AppHost.startMain()), R.id.rlayout_about);
		about.findViewById(R.id.rlayout_send).performClick();
		Steps.pick(0);
		WbShareActivity share = AppHost.next(about);
		Steps.authorise(share);
		// Sharing the app is not a points task, so the points notice stays hidden.
		assertEquals(View.GONE, share.findViewById(R.id.tv_integration_notice).getVisibility());

		EditText text = share.findViewById(R.id.et_share_Edit);
		// 140 characters drive the remaining-count label below zero, which marks the text as over
		// the limit.
		text.setText("好".repeat(140));
		assertTrue(Integer.parseInt(((TextView) share.findViewById(R.id.tv_share_limit)).getText().toString()) < 0);
		share.findViewById(R.id.title_right_tv).performClick();
		assertEquals("亲，已经超过字数限制啦~", ShadowToast.getTextOfLatestToast());
		// The refused send produced no share request.
		assertEquals(0, Steps.calls("/share/add"));

		text.setText("省钱好帮手");
		share.findViewById(R.id.title_right_tv).performClick();
		AppHost.await(share::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		String status = AppHost.server().data().shares.get(0).getString("status");
		// The posted status is the typed text, then the app's share title, a newline and the
		// download link; the status itself is the failure message.
		assertTrue(status, status.startsWith("省钱好帮手" + share.getString(R.string.app_share_my_soft_title) + "\n点击" + Tao800API.APK_URL));
		// No points request follows this share.
		assertEquals(0, Steps.calls("/integral/point"));
	}

	@Test
	public void inviteFromTheUserCentreAsksForLoginFirstThenOffersTheTargets() {
		MainTabActivity main = AppHost.startMain();
		Steps.centre(main).findViewById(R.id.rlayout_invite_friend).performClick();
		// Without a login, the invite row starts the login screen for a result with request code
		// 103.
		ShadowActivity.IntentForResult login = shadowOf((Activity) main).getNextStartedActivityForResult();
		assertEquals(103, login.requestCode);
		UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class, login.intent).setup().get();
		Steps.login(screen);
		// The login screen's result is handed back to main as the answer to that request, after
		// which the invite dialog is shown.
		shadowOf((Activity) main).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

		assertEquals("邀请朋友注册" + main.getString(R.string.app_name), title());
		Steps.pick(2);
		// The last element of SENT is the request this pick produced.
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		// Target 2 sends to the timeline scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
		assertEquals(inviteLink(), sent.message.mediaObject.webpageUrl);
	}

	@Test
	public void inviteFromTheAccountPageSendsTheLinkByMail() {
		MainTabActivity main = Steps.loggedIn();
		Steps.centre(main).findViewById(R.id.rlayout_login).performClick();
		UserAccountActivity account = AppHost.next(main);
		account.findViewById(R.id.rlayout_invite_register).performClick();
		assertEquals("邀请朋友注册折800", title());
		Steps.pick(4);
		Intent mail = shadowOf(account).getNextStartedActivity();
		// Picking 4 starts a mail intent with an empty mailto address whose text ends with the
		// invite link.
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(inviteLink()));
	}

	@Test
	public void inviteRuleOfThePointsRulesOpensTheWeiboShareOfTheInvitation() {
		MainTabActivity main = Steps.loggedIn();
		Steps.centre(main).findViewById(R.id.rlayout_record).performClick();
		IntegralStrategyActivity rules = Steps.tap(AppHost.next(main), R.id.title_right_rl);
		ListView list = ((PullListView) rules.findViewById(R.id.list_integral)).getRefreshableView();
		AppHost.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		// Steps through the items from the first non-header row until the invited-register key;
		// the loop expects that rule to be in the list.
		int invite = 0;
		while (!"tao800-Invited_register".equals(((UserIntegral) list.getAdapter().getItem(list.getHeaderViewsCount() + invite)).key))
			invite++;
		Steps.row(list, invite).findViewById(R.id.layout_item).performClick();
		Dialog rule = ShadowDialog.getLatestDialog();
		assertEquals("马上邀请", ((TextView) rule.findViewById(R.id.tv_ensure)).getText().toString());
		rule.findViewById(R.id.tv_ensure).performClick();
		assertEquals("邀请朋友注册优选校园版", title());
		Steps.pick(0);
		WbShareActivity share = AppHost.next(rules);
		// The share screen receives an extra naming the register task, and its points notice shows
		// the matching text.
		assertEquals("share_register", share.getIntent().getStringExtra("integration_notice_share"));
		assertEquals(share.getString(R.string.share_register_notice), ((TextView) share.findViewById(R.id.tv_integration_notice)).getText().toString());
		assertTrue(((TextView) share.findViewById(R.id.tv_share_content)).getText().toString()
				.startsWith(share.getString(R.string.activite_register_content)));
		assertFalse(share.isFinishing());
	}
}
