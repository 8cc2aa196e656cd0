/*
 * Runs the app's account screens end to end on AppHost and the local API from AccountTestBase.
 * Each user-centre entry asks for login with its own request code and then opens its screen. The
 * account page shows the logged-in user, and logout clears every stored trace. Auto-login at start
 * happens only while the flag in UserTable is on. Server state is read back through data() and
 * requests(), so the tests prove that sessions really started or ended on the server side, not
 * just in the client.
 */
package com.fenlezo.zhe800campus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.store.beans.UserTable;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.UserAccountActivity;
import com.fenlezo.zhe800campus.activities.UserCenterActivity;
import com.fenlezo.zhe800campus.activities.UserCheckInfoActivity;
import com.fenlezo.zhe800campus.activities.UserGiftActivity;
import com.fenlezo.zhe800campus.activities.UserIntegrationActivity;
import com.fenlezo.zhe800campus.activities.UserLoginActivity;
import com.fenlezo.zhe800campus.activities.UserTradeListActivity;
import com.fenlezo.zhe800campus.beans.UserSchoolInfoTable;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.thirdparty.ShareDialog;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import localapi.Http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Log in from the user centre and the screen each entry opens after it; the account page and log out; auto-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends AccountTestBase {

	@Test
	public void entriesOfTheUserCentreAskForLoginThenOpenTheirScreen() throws Exception {
		UserCenterActivity centre = userCentre();
		// Nobody is logged in yet, so the not-logged-in block shows.
		assertEquals(View.VISIBLE, centre.findViewById(R.id.rlayout_unlogin).getVisibility());
		List<ShadowActivity.IntentForResult> asked = new ArrayList<>();
		// Each tap must start login for a result; all five intents are collected before any login
		// so their request codes can be checked together.
		for (int entry : new int[] { R.id.rlayout_gift, R.id.rlayout_order, R.id.rlayout_invite_friend, R.id.rlayout_record,
				R.id.rlayout_user_school }) {
			tap(centre, entry);
			asked.add(mainShadow().getNextStartedActivityForResult());
		}
		assertEquals(UserLoginActivity.class.getName(), asked.get(0).intent.getComponent().getClassName());
		// Only the first login screen is driven, and its result is then replayed to main once for
		// each entry's request code.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, asked.get(0).intent).setup().get();
		logIn(login, "test", "123456");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// Runs parallel to codes and gives the screen each code should open; null marks the entry
		// that answers with a ShareDialog instead of a screen.
		Class<?>[] opened = { UserGiftActivity.class, UserTradeListActivity.class, null, UserIntegrationActivity.class,
				UserCheckInfoActivity.class };
		int[] codes = { 101, 102, 103, 107, 108 };
		for (int i = 0; i < codes.length; i++) {
			assertEquals(codes[i], asked.get(i).requestCode);
			// Feeds main the result as if that entry's login had just finished.
			mainShadow().callOnActivityResult(codes[i], Activity.RESULT_OK, null);
			if (opened[i] == null) {
				assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
			} else if (started(opened[i]).hasExtra("user_check_info")) {
				assertEquals("北京大学", UserSchoolInfoTable.getInstance().getUserCheckInfo().userSchool);
			}
		}

		back(main);
		awaitText(centre, R.id.tv_username, "test");
		awaitText(centre, R.id.tv_user_integral, "我的积分：297");
		AppHost.await(() -> centre.findViewById(R.id.iv_grade).getVisibility() == View.VISIBLE);
		// The last grade request must carry a session cookie that the server maps to user 10001,
		// which shows the centre used the new login.
		List<Http.Req> grades = requests("/profile/grade");
		Http.Req grade = grades.get(grades.size() - 1);
		assertEquals("10001", data().sessions.get(grade.cookies.get("session")));
	}

	@Test
	public void accountPageShowsTheUserAndLogoutEndsTheSession() throws Exception {
		UserCenterActivity centre = userCentre();
		tap(centre, R.id.tv_unlogin);
		// tv_unlogin opens the login screen, and AppHost.next takes it from main.
		logIn(AppHost.next(main), "test", "123456");
		back(main);
		tap(centre, R.id.rlayout_login);
		UserAccountActivity account = AppHost.next(main);
		assertEquals("北京", text(account, R.id.tv_city_choose));
		assertEquals("test", text(account, R.id.tv_username_text));
		assertEquals("手机号  13800000000", text(account, R.id.tv_bindingphone));
		awaitText(account, R.id.tv_userintegral, "我的积分：297");
		awaitText(account, R.id.tv_myrecord, "我的消费金额：688.0元");
		assertEquals(View.VISIBLE, account.findViewById(R.id.iv_grade).getVisibility());
		assertEquals("北京大学", UserSchoolInfoTable.getInstance().getUserCheckInfo().userSchool);
		String session = CookieTable.getInstance().getCookieByDomain("zhe800.com");
		// The stored cookie's value, without its name, must be a session the server knows.
		assertTrue(data().sessions.containsKey(session.replace("session=", "")));

		tap(account, R.id.tv_logout);
		// Logout finishes the account page; the checks after it cover client login state, the
		// auto-login flag, school info, the cookie and the server session.
		AppHost.await(account::isFinishing);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(Session2.isLogin());
		assertFalse(UserTable.getInstance().isAutoLogin());
		assertNull(UserSchoolInfoTable.getInstance().getUserCheckInfo());
		assertEquals("", CookieTable.getInstance().getCookieByDomain("zhe800.com"));
		assertFalse(data().sessions.containsKey(session.replace("session=", "")));
		back(main);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.rlayout_unlogin).getVisibility());
	}

	@Test
	public void aLoginAnswerWithNoPartnerLoginInfoStillKeepsTheInviteCode() {
		// A null partner_login_info in the login answer must not stop the invite code from being
		// stored.
		Tao800Util.saveInviteCode("{\"id\":\"10001\",\"name\":\"test\",\"invite_code\":\"k3x9\",\"partner_login_info\":null}");
		assertEquals("k3x9", PreferencesUtils.getString("invite_code"));
	}

	private ShadowActivity mainShadow() {
		return Shadow.extract(main);
	}

	/**
	 * Fills in name and password, taps login and waits until the login screen finishes, so callers
	 * can assume it has closed.
	 */
	private static void logIn(UserLoginActivity login, String name, String password) {
		type(login, R.id.edit_usename, name);
		type(login, R.id.edit_passwrod, password);
		tap(login, R.id.btn_login);
		AppHost.await(login::isFinishing);
	}

	@Test
	public void autoLoginAtStartOnlyWhileItsFlagIsOn() throws Exception {
		AppHost.login("test", "123456");
		forget();
		AppHost.startMain();
		AppHost.await(Session2::isLogin);
		List<Http.Req> sessions = requests("/m/sessions");
		// The last sessions request after start must carry no login_name and a cookie the server
		// maps to 10001, so this login came from the stored session and not from credentials.
		Http.Req auto = sessions.get(sessions.size() - 1);
		assertFalse(auto.params.containsKey("login_name"));
		assertEquals("10001", data().sessions.get(auto.cookies.get("session")));

		UserTable.getInstance().updateAutoLogin(false);
		forget();
		AppHost.startMain();
		// With the flag off, a second of idle must pass with no login and no new sessions request.
		AppHost.idle(1000);
		assertFalse(Session2.isLogin());
		assertEquals(sessions.size(), requests("/m/sessions").size());
	}
}
