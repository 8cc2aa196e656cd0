package com.fenlezo.zhe800campus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.fenlezo.zhe800campus.beans.SellTipTable;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.services.SellTipService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.fenlezo.android.framework.Application.class)
public class SignSellTipUtilTest {

	@Test
	public void signSetsTheAlarmFiveMinutesBeforeAndRemoveCancelsIt() throws Exception {
		Deal deal = new Deal();
		deal.id = "88";
		long begin = (System.currentTimeMillis() / 1000 + 3600) * 1000;
		deal.begin_time = DateUtil.simpleDateFormat.format(new Date(begin));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));

		assertTrue(SignSellTipUtil.sign(deal));
		assertEquals("88", SellTipTable.getInstance().getDealById("88").id);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(begin - 5 * 60 * 1000, alarm.getTriggerAtMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SellTipService.class.getName(), intent.getComponent().getClassName());
		// SellTipService adds 5 minutes to the action and looks the deals up by that text
		assertEquals(deal.begin_time,
				DateUtil.simpleDateFormat.format(new Date(Long.parseLong(intent.getAction()) + 5 * 60 * 1000)));

		assertTrue(SignSellTipUtil.remove(deal));
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(null, SellTipTable.getInstance().getDealById("88"));
	}
}
