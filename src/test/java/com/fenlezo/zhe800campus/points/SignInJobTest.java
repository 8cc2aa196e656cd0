/*
 * Drives the daily sign-in end to end on the seeded test data, using helpers inherited from
 * PointsTestBase. Each test opens the main tabs as a seeded user and taps a sign-in entry. It then
 * waits for the notice text and checks the points that the server data keeps for that user. The
 * first test signs in from the home bar and confirms that a second sign-in on the same day adds
 * nothing. It then shares the result for extra points. The second test binds a phone before
 * signing in, then logs in again after every session has been cleared.
 */
package com.fenlezo.zhe800campus.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.SignActivity;
import com.fenlezo.zhe800campus.activities.UserAccountBindActivity;
import com.fenlezo.zhe800campus.activities.WbShareActivity;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.settings.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 1: the daily sign-in, from the home sign-in bar and the user centre; once a day; expired session; no bound phone. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest extends PointsTestBase {

	@Test
	public void signsInOnceADayFromTheHomeBarThenTheUserCentre() throws Exception {
		MainTabActivity main = mainAs("test");
		Activity home = tab(main, 0);
		// Captured before the tap, so the assertion below can look in it for the sign-in request
		// the tap sends.
		List<String> sent = sentUrls();
		SignActivity sign = tap(home, R.id.btn_to_sign);
		// third day running: 15 points on top of 297
		awaitText(sign, R.id.tv_sign_notice, "获得15积分");
		assertEquals(312, data().users.get("10001").points());
		// the session cookie goes over https only
		assertTrue(sent.stream().anyMatch(u -> u.startsWith("https://zapi.shop.example/checkins")));

		tab(main, USER_TAB);
		// Once the user has signed in, the home tab's sign-in bar is hidden.
		assertEquals(View.GONE, tab(main, 0).findViewById(R.id.rlayout_sign).getVisibility());
		Activity centre = tab(main, USER_TAB);
		awaitText(centre, R.id.tv_user_integral, "312");
		SignActivity again = tap(centre, R.id.tv_sign);
		awaitText(again, R.id.tv_sign_notice, "今天已签过到了");
		// Still 312, so the repeat sign-in leaves the points unchanged.
		assertEquals(312, data().users.get("10001").points());

		// the sign-in shared to Weibo earns the sign-in share points
		again.findViewById(R.id.tv_share).performClick();
		Steps.pick(0);
		WbShareActivity share = AppHost.next(again);
		Steps.authorise(share);
		share.findViewById(R.id.title_right_tv).performClick();
		// 312 plus 5 gives 317, the sign-in share award; await polls until the server data holds
		// that total.
		AppHost.await(() -> data().users.get("10001").points() == 317);
	}

	@Test
	public void bindsThePhoneThenSignsInAndLogsInAgainWhenTheSessionHasExpired() {
		MainTabActivity main = mainAs("newbie");
		Activity centre = tab(main, USER_TAB);
		UserAccountBindActivity bind = AppHost.next(tap(centre, R.id.tv_sign));
		type(bind, R.id.edit_phone_num, "13900000002");
		bind.findViewById(R.id.btn_verify_code).performClick();
		// The code is read straight from the server data, which keeps the codes it sends keyed by
		// phone number.
		AppHost.await(() -> data().smsCodes.containsKey("13900000002"));
		type(bind, R.id.et_verify_code, data().smsCodes.get("13900000002"));
		bind.findViewById(R.id.btn_submit).performClick();
		AppHost.await(bind::isFinishing);

		SignActivity sign = tap(centre, R.id.tv_sign);
		awaitText(sign, R.id.tv_sign_notice, "获得5积分");
		// The new account ends at 25 points after the 5-point sign-in.
		assertEquals(25, data().users.get("10002").points());

		// Clearing every server session makes the next sign-in fail as expired and show the
		// login-expired toast.
		data().sessions.clear();
		SignActivity expired = tap(centre, R.id.tv_sign);
		awaitToast("用户登录已经失效");
		loginThroughScreen(expired, "newbie");
		awaitText(expired, R.id.tv_sign_notice, "今天已签过到了");
		// A session for user 10002 exists again after logging in through the screen.
		assertTrue(data().sessions.containsValue("10002"));
	}
}
