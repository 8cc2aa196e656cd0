/*
 * Drives the register and campus screens in Robolectric against the app's local server, taking
 * each newly started screen with AppHost.next so a test follows the same path a user would: user
 * centre, the pre screen, the form, the campus wizard, then the summary. Assertions check both
 * sides: the toasts and texts on screen, and what the server's Data and request log hold
 * afterwards. Steps that depend on the server's answer are polled with AppHost.await or the await
 * helpers instead of being asserted at once.
 */
package com.fenlezo.zhe800campus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.GuideActivity;
import com.fenlezo.zhe800campus.activities.SplashActivity;
import com.fenlezo.zhe800campus.activities.UserCenterActivity;
import com.fenlezo.zhe800campus.activities.UserCheckActivity;
import com.fenlezo.zhe800campus.activities.UserCheckInfoActivity;
import com.fenlezo.zhe800campus.activities.UserRegisterActivity;
import com.fenlezo.zhe800campus.activities.UserRegisterGuideActivity;
import com.fenlezo.zhe800campus.activities.UserRegisterPreActivity;
import com.fenlezo.zhe800campus.beans.UserSchoolInfoTable;
import com.fenlezo.zhe800campus.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register (from the user centre and from the guide), the SMS code button, and campus verification. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest extends AccountTestBase {

	/** User centre, register icon, "no spread code", the register form. */
	private UserRegisterActivity registerForm() {
		// userCentre also sets main, which the campus test needs when it takes the screen started
		// from the tab host.
		UserCenterActivity centre = userCentre();
		tap(centre, R.id.iv_register);
		UserRegisterPreActivity pre = AppHost.next(centre);
		// The same pre screen serves campus verification, so the title shows it was opened in
		// register mode.
		assertEquals("注册惠购会员", text(pre, R.id.titleText));
		tap(pre, R.id.tv_no_code_next);
		return AppHost.next(pre);
	}

	@Test
	public void registerMakesALoggedInAccountWithSchoolInfoAndRewardsTheInviter() throws Exception {
		UserRegisterActivity form = registerForm();
		// A phone the server does not hold yet; 13800000000 is refused as already registered in
		// the SMS test.
		String phone = "13900000001";
		// smsCode has to run first: it types the phone into the field the form submits and returns
		// the code the server kept for it.
		type(form, R.id.edit_verify_code, smsCode(form, phone));
		type(form, R.id.edit_password, "abc123");
		// The confirmation differs from the password by one character, so the first tap stops at
		// the password check and leaves the form open.
		type(form, R.id.edit_password_confirm, "abc124");
		// The invite code of user 10001, which is why the reward request at the end must name
		// user_id 10001.
		type(form, R.id.edit_invitation_code, data().user("10001").inviteCode());
		((CheckBox) form.findViewById(R.id.ckb_protocol)).setChecked(true);
		tap(form, R.id.btn_regist);
		assertEquals("您两次填写的密码不一致", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_password_confirm, "abc123");
		// With matching passwords the tap registers and opens the campus wizard, which fillWizard
		// completes up to the summary.
		tap(form, R.id.btn_regist);
		UserCheckInfoActivity summary = fillWizard(AppHost.next(form));
		// The nearest school to the location set in newProcess.
		assertEquals("学校：北京大学", text(summary, R.id.tv_user_info_school));

		tap(summary, R.id.tv_user_info_submit);
		// Submitting goes through the server, so the test polls until the summary finishes.
		AppHost.await(summary::isFinishing);
		assertTrue(form.isFinishing());
		assertEquals(phone, Session2.getLoginUser().getPhoneNumber());
		// The server stored the confirmed password, abc123, and not the mistyped abc124.
		assertEquals("abc123", data().user(phone).password);
		assertEquals("北京大学", data().user(phone).school.getString("school_name"));
		// The school info is kept locally as well, under the name typed in the wizard.
		assertEquals("王同学", UserSchoolInfoTable.getInstance().getUserCheckInfo().userName);
		// The inviter's points request can arrive after the summary has closed, so it is polled
		// for, matching both the point key and the inviter's id.
		AppHost.await(() -> requests("/integral/point").stream()
				.anyMatch(r -> r.p("point_key").equals("tao800-Invited_register") && r.p("user_id").equals("10001")));
	}

	@Test
	public void smsButtonRefusesAShortOrTakenPhoneAndCountsDownOnceSent() {
		UserRegisterActivity form = registerForm();
		// Seven digits, which the button refuses with the illegal-phone resource string, checked
		// right after the tap.
		type(form, R.id.edit_phone_num, "1380000");
		tap(form, R.id.btn_verify_code);
		assertEquals(form.getString(R.string.regist_illegal_phone), ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_phone_num, "13800000000");
		tap(form, R.id.btn_verify_code);
		// A taken phone is only known from the server's answer, so this toast is awaited.
		awaitToast("该手机号已注册");
		// After the refusal the latest dialog is no longer showing, and the button offers a retry
		// instead of counting down.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("重新获取验证码", text(form, R.id.btn_verify_code));

		// A free phone gets a code; the server's codes are 6 characters long.
		assertEquals(6, smsCode(form, "13900000002").length());
		// After a successful send the countdown starts at 59 seconds and the button stays disabled
		// while it runs.
		awaitText(form, R.id.btn_verify_code, "59秒后重新获取");
		assertFalse(form.findViewById(R.id.btn_verify_code).isEnabled());
	}

	@Test
	public void smsButtonTakenOffTheScreenWhileTheCodeIsOnItsWayCountsDownOnceBack() {
		UserRegisterActivity form = registerForm();
		// The code field is detached while its request is still pending, as if it had left the
		// screen.
		View field = form.findViewById(R.id.common_verify_code);
		ViewGroup parent = (ViewGroup) field.getParent();
		// The index is kept so that re-adding puts the field back where it was.
		int at = parent.indexOfChild(field);
		type(form, R.id.edit_phone_num, "13900000005");
		// performClick instead of tap, so the main looper does not run before the field is
		// removed.
		form.findViewById(R.id.btn_verify_code).performClick();
		parent.removeView(field);
		// The success toast arrives while the field is detached.
		awaitToast(form.getString(R.string.regist_get_verify_code_ok));
		parent.addView(field, at);
		// Once reattached, the field must show the countdown that started while it was away.
		awaitText(form, R.id.btn_verify_code, "59秒后重新获取");
		parent.removeView(field);
	}

	@Test
	public void guideOfThePartnerBuildOffersRegistration() {
		// The partner id that makes the guide offer registration.
		Config.PARTNER_ID = "fmgndj";
		// The splash is started with the same intent a launcher uses.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		Intent guideIntent;
		// The looper is idled in 100 ms steps until the splash starts GuideActivity; any other
		// started intent is skipped.
		do {
			AppHost.idle(100);
			guideIntent = shadowOf(splash).getNextStartedActivity();
		} while (guideIntent == null || !guideIntent.getComponent().getClassName().equals(GuideActivity.class.getName()));
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		// Leaving the last guide page finishes the guide and opens the registration offer.
		guide.onLastPage(false);
		assertTrue(guide.isFinishing());
		UserRegisterGuideActivity offer = AppHost.next(guide);
		// The offer asks for its banners with pagetype 3.
		AppHost.await(() -> requests("/hotbanner.json").stream().anyMatch(r -> r.p("pagetype").equals("3")));
		tap(offer, R.id.iv_register);
		assertTrue(offer.isFinishing());
		// started reads the application-wide queue, so it finds the form the offer opened just
		// before finishing.
		started(UserRegisterActivity.class);
	}

	@Test
	public void campusVerificationOfALoggedInUserStoresHisSchoolThenShowsIt() throws Exception {
		// A user who is already logged in, so the school row leads to campus verification and not
		// to registration.
		AppHost.login("newbie", "123456");
		UserCenterActivity centre = userCentre();
		tap(centre, R.id.rlayout_user_school);
		// This time the pre screen is taken from main, the tab host.
		UserRegisterPreActivity pre = AppHost.next(main);
		assertEquals("校园认证", text(pre, R.id.titleText));
		// Going on without a spread code is refused with a toast asking for one.
		tap(pre, R.id.tv_user_regist_next);
		assertEquals("请输入推广码", ShadowToast.getTextOfLatestToast());
		tap(pre, R.id.tv_no_code_next);
		UserCheckInfoActivity summary = fillWizard(AppHost.next(pre));
		tap(summary, R.id.tv_user_info_submit);
		AppHost.await(summary::isFinishing);
		assertEquals("信息更新成功!", ShadowToast.getTextOfLatestToast());
		// The pre screen finishes together with the summary.
		assertTrue(pre.isFinishing());
		assertEquals("北京大学", data().user("newbie").school.getString("school_name"));

		// Once a school is stored, the same row opens the summary read-only, with the submit
		// button gone.
		tap(centre, R.id.rlayout_user_school);
		UserCheckInfoActivity view = AppHost.next(main);
		assertEquals("学校：北京大学", text(view, R.id.tv_user_info_school));
		assertEquals(View.GONE, view.findViewById(R.id.tv_user_info_submit).getVisibility());
	}
}
