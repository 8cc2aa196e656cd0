/*
 * Exercises the app's alarm-, broadcast- and polling-driven jobs under Robolectric by reading back
 * what the shadows recorded. Alarms are found by the component or action their pending intent
 * names and fired by sending that intent; for services, the started service is then built and run
 * by hand. Results are checked on the posted notifications and on the intents they open. The
 * tables, Preferences and the local server are shared singletons, so tests clear the tables they
 * rely on first, and notification counts within a test include the notices of its earlier steps.
 */
package com.fenlezo.zhe800campus.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.CategoryActivity;
import com.fenlezo.zhe800campus.activities.CommonWebViewActivity;
import com.fenlezo.zhe800campus.activities.DealWebViewActivity;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.SignActivity;
import com.fenlezo.zhe800campus.activities.SpecialTopicActivity;
import com.fenlezo.zhe800campus.activities.SplashActivity;
import com.fenlezo.zhe800campus.activities.UserFavoriteActivity;
import com.fenlezo.zhe800campus.activities.UserTradeListActivity;
import com.fenlezo.zhe800campus.beans.DealRecommedTable;
import com.fenlezo.zhe800campus.beans.SellGroupTable;
import com.fenlezo.zhe800campus.beans.SellTipTable;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.polling.PushPolling;
import com.fenlezo.zhe800campus.services.SellGroupTipService;
import com.fenlezo.zhe800campus.services.SellTipService;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.SignSellTipUtil;

import localapi.Data;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Issue 13, jobs 4-7: the reminder alarm and group-deal check, unread trades, push polling, the daily deal, network state. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	/**
	 * The Robolectric application of the running test, whose shadows record started services,
	 * alarms and notifications.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static List<Notification> notifications() {
		// Every notification posted during this test, so counts include those from earlier steps
		// of the same test.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Notification newest() {
		// Picks the notice with the largest when; get throws if none exists, so callers wait for a
		// count first.
		return notifications().stream().max(Comparator.comparingLong((Notification n) -> n.when)).get();
	}

	/** The activity a notification opens. */
	private static Intent opens(Notification n) {
		// The intent stored inside the PendingIntent, that is, what tapping the notice would
		// start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static String target(Intent intent) {
		// Explicit intents are named by class and implicit ones by action, so one string can
		// identify either kind.
		return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	/** The scheduled alarm whose pending intent names this component or action. */
	private static ScheduledAlarm alarm(String target) {
		// Matches on the alarm's saved intent by the same rule as target, such as an action like
		// "tao800_alarm_trades" or SellTipService's class name.
		Predicate<ScheduledAlarm> match = a -> target.equals(target(shadowOf(a.operation).getSavedIntent()));
		for (ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (match.test(a)) return a;
		}
		// fail throws, so the return below is never reached; it only satisfies the compiler.
		fail("no alarm for " + target);
		return null;
	}

	/** Fires a service alarm as the system does: the pending intent starts the service with its intent. */
	private static void fire(ScheduledAlarm alarm, Class<? extends Service> type) throws Exception {
		// Cleared first so that the next started service is the one this alarm sent, not one left
		// from app start.
		shadowOf(app()).clearStartedServices();
		alarm.operation.send();
		// Sending the pending intent only records the start, so onCreate and onStartCommand are
		// run here, with flags 0 and start id 1.
		Robolectric.buildService(type, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
	}

	@Test
	public void reminderAlarmFiresFiveMinutesBeforeBeginAndNotifies() throws Exception {
		// Starts with no reminders, so the one alarm found belongs to this deal.
		SellTipTable.getInstance().removeAll();
		Deal soon = FavoritesTest.deals("1028").get(0);
		// sign must report success for the reminder to be stored and its alarm set.
		assertTrue(SignSellTipUtil.sign(soon));
		ScheduledAlarm alarm = alarm(SellTipService.class.getName());
		// The trigger is the begin time, parsed with the app's own date format, minus 300000 ms
		// (five minutes).
		assertEquals(DateUtil.simpleDateFormat.parse(soon.begin_time).getTime() - 5 * 60 * 1000, alarm.getTriggerAtMs());
		fire(alarm, SellTipService.class);
		assertEquals("您有1个宝贝将要在5分钟后开卖", shadowOf(newest()).getContentText().toString());
		assertEquals("1028", ((Deal) opens(newest()).getSerializableExtra("deal")).id);
		assertEquals(DealWebViewActivity.class.getName(), target(opens(newest())));

		// two deals beginning together: one notice, opening the reminders of that time
		SellTipTable.getInstance().removeAll();
		for (Deal deal : FavoritesTest.deals("1031,1032")) {
			SignSellTipUtil.sign(deal);
		}
		AppHost.idle(1000);
		fire(alarm(SellTipService.class.getName()), SellTipService.class);
		// Two in all: the earlier single notice plus one notice for both deals, not one per deal.
		assertEquals(2, notifications().size());
		assertEquals("您有2个宝贝将要在5分钟后开卖", shadowOf(newest()).getContentText().toString());
		// Building the screen from the notice's intent must land on the reminders page listing
		// exactly the two deals.
		UserFavoriteActivity reminders = Robolectric.buildActivity(UserFavoriteActivity.class, opens(newest())).setup().get();
		FavoritesTest.page(reminders.mUseFavoriteFragment, 0, 2);

		// the sale-reminder switch off: no notice
		SellTipTable.getInstance().removeAll();
		// Stored as the string "false"; the alarm still fires, but the service posts nothing, so
		// the count stays at two.
		Preferences.getInstance().save("app_sell_flag", "false");
		SignSellTipUtil.sign(FavoritesTest.deals("1033").get(0));
		AppHost.idle(1000);
		fire(alarm(SellTipService.class.getName()), SellTipService.class);
		assertEquals(2, notifications().size());
	}

	@Test
	public void groupDealCheckArmedAtStartTurnsDealsWithin8HoursIntoReminders() throws Exception {
		// Makes sure api.host points at the local server before the app reads it.
		AppHost.server();
		SellTipTable.getInstance().removeAll();
		SellGroupTable.getInstance().removeAll();
		// Both deals start in the group table; the checks below expect 1028 to move into the
		// reminders and 1031 to stay.
		for (Deal deal : FavoritesTest.deals("1028,1031")) {
			SellGroupTable.getInstance().save(deal);
		}
		// Starting the main screen is what arms the group-check alarm that is found next.
		AppHost.startMain();
		fire(alarm(SellGroupTipService.class.getName()), SellGroupTipService.class);
		// Waits until one deal has left the group table, then checks which deal moved where.
		AppHost.await(() -> SellGroupTable.getInstance().getCount() == 1);
		assertNotNull(SellTipTable.getInstance().getDealById("1028"));
		assertNotNull(SellGroupTable.getInstance().getDealById("1031"));
		// Moving a deal into the reminders also schedules a reminder alarm; alarm fails if there
		// is none.
		alarm(SellTipService.class.getName());
	}

	@Test
	public void unreadTradesAlarmNotifiesTheUserAndMarksThemRead() throws Exception {
		// Marks the second trade of user 10001 as unread on the server; the same JSONObject is
		// watched at the end for read to return to 1.
		JSONObject unread = AppHost.server().data().users.get("10001").trades.get(1).put("read", 0);
		AppHost.login("test", "123456");
		// The boot broadcast lets the app schedule its repeating alarms; idle(0) runs that work
		// without moving the clock.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.idle(0);
		ScheduledAlarm alarm = alarm("tao800_alarm_trades");
		// Repeats every two hours: 2 * 3600 * 1000 = 7200000 ms.
		assertEquals(2 * 3600 * 1000, alarm.interval);
		alarm.operation.send();
		AppHost.await(() -> notifications().size() == 1);
		assertEquals("您有1条返积分信息，点击查看！", shadowOf(newest()).getContentText().toString());
		assertEquals(UserTradeListActivity.class.getName(), target(opens(newest())));
		// The read flag flips on the server's own object, so the app must have reported the trade
		// as read.
		AppHost.await(() -> unread.optInt("read") == 1);
	}

	private static void poll(PushPolling polling) throws InterruptedException {
		// AbstractPolling calls doPolling on its own scheduler thread
		Thread thread = new Thread(polling::doPolling);
		thread.start();
		// join ensures the request and parse have finished; the notice may still need the main
		// looper, hence the await after each poll.
		thread.join();
	}

	@Test
	public void pushPollNotifiesEachNewMessageOnceOpeningTheScreenOfItsType() throws Exception {
		Data data = AppHost.server().data();
		data.pushDelivered.clear();
		// Each pair gives a push type and the activity its notice must open; null stands for the
		// message the server already holds, so nothing is added for it.
		String[][] types = { { null, CategoryActivity.class.getName() }, // the seed message, tao800class
				{ "url", CommonWebViewActivity.class.getName() }, { "banner-topic", SpecialTopicActivity.class.getName() },
				{ "deal", DealWebViewActivity.class.getName() }, { "sign-in", SignActivity.class.getName() },
				{ "guang-class", MainTabActivity.class.getName() }, { "news", SplashActivity.class.getName() } };
		PushPolling polling = new PushPolling();
		String[] ids = new String[types.length];
		Notification[] notices = new Notification[types.length];
		for (int i = 0; i < types.length; i++) {
			if (types[i][0] != null) {
				// Only the url type carries a web address, the others carry deal id 1001; the
				// message id returned is kept so notices can be matched later.
				ids[i] = data.addPush(types[i][0], types[i][0].equals("url") ? "http://m.deals.example/hd/summer" : "1001", "标题", "内容", null);
			}
			// Copied into an effectively final local so the lambda below can use it.
			int count = i + 1;
			poll(polling);
			AppHost.await(() -> notifications().size() == count);
			notices[i] = newest();
			assertEquals(types[i][1], target(opens(notices[i])));
			AppHost.idle(1000);
		}
		// the server sends every message again: only the new one is notified
		data.pushDelivered.clear();
		String id = data.addPush("deal", "1002", "标题", "新的", null);
		poll(polling);
		AppHost.await(() -> notifications().size() == types.length + 1);
		AppHost.idle(1000);
		// Checked again after another second, so that a late duplicate notice would be caught.
		assertEquals(types.length + 1, notifications().size());
		// poll_push_event carries the message id, tying the newest notice to the message just
		// added.
		assertEquals(id, opens(newest()).getStringExtra("poll_push_event"));
		// a later poll's deal message, first in its poll as the older one was: each notice opens its own
		data.addPush("deal", "1003", "标题", "又一条", null);
		poll(polling);
		AppHost.await(() -> notifications().size() == types.length + 2);
		// The older deal notice, index 3, must still open its own message after a newer deal
		// notice was posted, so its pending intent was not overwritten.
		assertEquals(ids[3], opens(notices[3]).getStringExtra("poll_push_event"));
	}

	@Test
	public void dailyRecommendedDealIsNotifiedWhileTheSwitchIsOn() throws Exception {
		AppHost.server();
		DealRecommedTable.getInstance().removeAll();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.idle(0);
		// Boot must schedule both the data-loading alarm and the daily notice alarm; alarm fails
		// if either is absent.
		alarm("tao800_alarm_recommed_load_data");
		ScheduledAlarm daily = alarm("tao800_alarm_recommed");
		// With the switch stored as "false", firing the daily alarm must post nothing.
		Preferences.getInstance().save("app_recommend_flag", "false");
		daily.operation.send();
		AppHost.idle(1000);
		assertEquals(0, notifications().size());

		Preferences.getInstance().save("app_recommend_flag", "true");
		daily.operation.send();
		AppHost.await(() -> notifications().size() == 1);
		Deal deal = (Deal) opens(newest()).getSerializableExtra("deal");
		assertEquals(DealWebViewActivity.class.getName(), target(opens(newest())));
		// The notice text is the title of the deal that the notice opens.
		assertEquals(deal.title, shadowOf(newest()).getContentText().toString());
		assertEquals(1, DealRecommedTable.getInstance().getCount());
	}

	@Test
	public void networkChangeKeepsTheNetType() {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both types go through the same broadcast, so a stale value left from the first would
		// fail on the second.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					NetworkInfo.State.CONNECTED));
			app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			AppHost.idle(0);
			assertEquals(type, Tao800Application.netType);
		}
	}
}
