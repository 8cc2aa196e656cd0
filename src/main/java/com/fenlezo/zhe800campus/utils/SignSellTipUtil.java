/*
 * Schedules and cancels sell reminders. sign parses begin_time, saves the deal, then sets a
 * wake-up alarm. remove deletes the deal and cancels the alarm only when no saved deal is left for
 * that time.
 */
package com.fenlezo.zhe800campus.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.beans.SellTipTable;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.services.SellTipService;

/**
 * Sell reminders: a deal kept in SellTipTable and an alarm 5 minutes before its begin_time that
 * starts SellTipService with the alarm time (ms) as the intent action. Deals that begin at the
 * same time share one alarm.
 */
public class SignSellTipUtil {
	/**
	 * Five minutes in milliseconds, taken off the begin time: a deal beginning at 20:00:00 alarms
	 * at 19:55:00.
	 */
	private static final long TIP_BEFORE = 5 * 60 * 1000;

	public static boolean sign(Deal deal) {
		long alarmTime;
		try {
			// Parsed before saving, so a deal with an unreadable time is never stored without an
			// alarm.
			alarmTime = DateUtil.simpleDateFormat.parse(deal.begin_time).getTime() - TIP_BEFORE;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		}
		if (!SellTipTable.getInstance().save(deal)) {
			return false;
		}
		// RTC_WAKEUP fires on wall-clock time and wakes the device. Setting an alarm with an equal
		// PendingIntent replaces the earlier one rather than adding a second.
		getAlarmManager().set(AlarmManager.RTC_WAKEUP, alarmTime, getTipPending(alarmTime));
		return true;
	}

	/**
	 * Drops the deal, and its alarm when no other deal begins at that time.
	 */
	public static boolean remove(Deal deal) {
		boolean done = SellTipTable.getInstance().removeById(deal.id);
		try {
			// The alarm is cancelled only after a real removal, and only when the lookup by begin
			// time returns nothing.
			if (done && Tao800Util.isEmpty(SellTipTable.getInstance().getDealListByTime(deal.begin_time))) {
				unSign(deal);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return done;
	}

	/**
	 * Cancels the alarm for the deal's begin time. The rows stay for the favourites screen, which
	 * clears them once they are shown.
	 */
	public static void unSign(Deal deal) {
		try {
			long alarmTime = DateUtil.simpleDateFormat.parse(deal.begin_time).getTime() - TIP_BEFORE;
			PendingIntent pending = getTipPending(alarmTime);
			getAlarmManager().cancel(pending);
			// Also cancelling the PendingIntent drops it from the system, so a later getTipPending
			// builds a fresh one.
			pending.cancel();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Tells the server that one more user wants the reminder for this deal; the answer is not used.
	 */
	public static void getDealSellTipCount(String dealId) {
		ParamBuilder params = new ParamBuilder();
		params.append("deal_id", dealId);
		ServiceManager.getNetworkService().get(Tao800API.parseGetUrl(params.getParamList(), Tao800API.SELL_DEAL_TIP_COUNT),
				new NetworkService.ICallback() {
					@Override
					public void onResponse(int status, String result) {
					}
				});
	}

	private static PendingIntent getTipPending(long alarmTime) {
		Context context = Application.getInstance();
		Intent intent = new Intent(context, SellTipService.class);
		// The action carries the alarm time and also makes intents for different times distinct,
		// because extras are ignored when PendingIntents are matched.
		intent.setAction(String.valueOf(alarmTime));
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static AlarmManager getAlarmManager() {
		return (AlarmManager) Application.getInstance().getSystemService(Context.ALARM_SERVICE);
	}
}
