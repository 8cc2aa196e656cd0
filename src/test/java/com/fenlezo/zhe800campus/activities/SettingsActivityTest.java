/*
 * Checks that sliding the push switch on the settings screen stores the flag as the string false.
 */
package com.fenlezo.zhe800campus.activities;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.zhe800campus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ScreenTestBase {

	@Test
	public void slidingThePushSwitchOffWritesItsFlag() {
		SettingsActivity screen = launch(SettingsActivity.class, SettingsActivity::invoke);
		View slip = screen.findViewById(R.id.sp_push_notify);
		// A down and an up at the same point, 10 ms apart, delivered straight to the switch.
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
		// The flag is stored as the string false, not as a boolean.
		assertEquals("false", Preferences.getInstance().get("app_push_flag"));
	}
}
