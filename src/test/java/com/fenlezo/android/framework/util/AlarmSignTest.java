/*
 * Checks that AlarmSign.setAlarmTimeForAction schedules a repeating alarm in the shadow
 * AlarmManager with the trigger time and interval it was given, and that the alarm's PendingIntent
 * carries the action. getSignedPending must find a pending intent for that action only after the
 * alarm is set.
 */
package com.fenlezo.android.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.fenlezo.android.framework.Application.class)
public class AlarmSignTest {

	@Test
	public void alarmIsSetForTheTimeAsked() {
		Application app = RuntimeEnvironment.getApplication();
		AlarmSign sign = new AlarmSign(app);
		// Nothing has been scheduled yet, so no pending intent exists for the action.
		assertNull(sign.getSignedPending(new Intent("tao800_alarm_trades")));
		// Two hours ahead, the same 7200000 ms that is passed as the repeat interval.
		long at = System.currentTimeMillis() + 7200000L;
		sign.setAlarmTimeForAction("tao800_alarm_trades", at, 7200000L);

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(at, alarm.getTriggerAtMs());
		assertEquals(7200000L, alarm.getIntervalMs());
		// The intent saved in the alarm's operation must carry the same action string.
		assertEquals("tao800_alarm_trades", shadowOf(alarm.operation).getSavedIntent().getAction());
		assertNotNull(sign.getSignedPending(new Intent("tao800_alarm_trades")));
	}
}
