/*
 * Schedules repeating RTC_WAKEUP alarms through the system AlarmManager, either as a broadcast
 * limited to this app's package or as a service start, and looks up an already scheduled
 * broadcast. Both scheduling and lookup build the broadcast intent through actionIntent, so their
 * intents match.
 */
package com.fenlezo.android.framework.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Repeating alarms through AlarmManager: a broadcast of an action (kept to this app's package) or a
 * service start. Times are wall-clock milliseconds.
 */
public class AlarmSign {

	private final Context mContext;
	private final AlarmManager mAlarmManager;
	private long mAlarmTime;

	public AlarmSign(Context context) {
		mContext = context;
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Marks now as the time this sign's alarms are armed from.
	 */
	public void setAlarmTime() {
		mAlarmTime = System.currentTimeMillis();
	}

	public void setAlarmTime(String action, long triggerAtMillis, long intervalMillis) {
		setAlarmTimeForAction(action, triggerAtMillis, intervalMillis);
	}

	public void setAlarmTimeForAction(String action, long triggerAtMillis, long intervalMillis) {
		// Request code 0 with FLAG_UPDATE_CURRENT makes a repeat call for the same action reuse
		// one PendingIntent, so setRepeating replaces the earlier alarm rather than adding a
		// second.
		PendingIntent pending = PendingIntent.getBroadcast(mContext, 0, actionIntent(new Intent(action)),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, pending);
	}

	public void setAlarmTimeForService(Class<?> service, long triggerAtMillis, long intervalMillis) {
		PendingIntent pending = PendingIntent.getService(mContext, 0, new Intent(mContext, service),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, pending);
	}

	/**
	 * The pending broadcast already signed for this intent's action, or null.
	 */
	public PendingIntent getSignedPending(Intent intent) {
		// FLAG_NO_CREATE returns null instead of creating one; the package must be set exactly as
		// when scheduling or the intents will not match.
		return PendingIntent.getBroadcast(mContext, 0, actionIntent(intent), PendingIntent.FLAG_NO_CREATE);
	}

	private Intent actionIntent(Intent intent) {
		// setPackage changes the given intent itself, so a caller's intent leaves this method
		// carrying the package.
		return intent.setPackage(mContext.getPackageName());
	}
}
