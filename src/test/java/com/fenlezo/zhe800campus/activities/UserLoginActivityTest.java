/*
 * Drives the login screen against ScreenTestBase's server: a good login sets RESULT_OK and keeps
 * the user's invite code, an empty password never reaches the server, and a wrong one shows the
 * server's message.
 */
package com.fenlezo.zhe800campus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.fenlezo.android.framework.LocalServer;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest extends ScreenTestBase {

	private UserLoginActivity tryLogin(String name, String password) {
		// Started the way its callers start it, with request code 101.
		UserLoginActivity screen = launch(UserLoginActivity.class, host -> UserLoginActivity.invoke(host, 101));
		((EditText) screen.findViewById(R.id.edit_usename)).setText(name);
		((EditText) screen.findViewById(R.id.edit_passwrod)).setText(password);
		screen.findViewById(R.id.btn_login).performClick();
		return screen;
	}

	@Test
	public void loginSetsResultOkAndKeepsTheInviteCode() throws Exception {
		UserLoginActivity screen = tryLogin("ming", "secret");
		// The screen finishes only after the server's reply has been handled, so this is polled.
		LocalServer.await(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(Session2.isLogin());
		// inv42 comes from the USER reply.
		assertEquals("inv42", PreferencesUtils.getString("invite_code"));
	}

	@Test
	public void emptyPasswordIsRefusedAndAWrongOneShowsTheServersMessage() throws Exception {
		tryLogin("ming", "");
		// Checked right after the tap: no login request was sent for an empty password.
		assertTrue(requests.stream().noneMatch(r -> r.contains("/m/sessions")));
		UserLoginActivity screen = tryLogin("ming", "wrong");
		// The 401 message from the server is shown as the toast, and the screen stays open.
		LocalServer.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
	}
}
