/*
 * Checks that opening the sign screen for a logged-in user signs in and shows the points returned
 * by the server's checkins answer.
 */
package com.fenlezo.zhe800campus.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fenlezo.android.framework.LocalServer;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest extends ScreenTestBase {

	@Test
	public void openingSignsInAndShowsThePointsWon() throws Exception {
		// Sign-in needs a session; the server's checkins reply gives a score of 5.
		login();
		SignActivity screen = launch(SignActivity.class, SignActivity::invoke);
		TextView notice = screen.findViewById(R.id.tv_sign_notice);
		LocalServer.await(() -> notice.getText().toString().contains("获得5积分"));
		// The flag is today's date string followed by the user's id, u1 from the login reply, so
		// it only matches for the same day and user.
		assertEquals(DateUtil.getYearConcatDay() + "u1", Preferences.getInstance().get("isSign"));
	}
}
