/*
 * Delivers one recommended deal per day as a notification. It handles three broadcasts: boot, the
 * recommendation alarm and the load-data alarm. On boot it registers both alarms again through
 * Tao800Util. The recommendation alarm shows today's stored deal and fetches one first if none is
 * stored, while the load-data alarm only prefetches. A fetched list is shuffled and its first deal
 * is saved in DealRecommedTable under a key that changes each day; lookups use the same key.
 */
package com.fenlezo.zhe800campus.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.AlarmSign;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.DealWebViewActivity;
import com.fenlezo.zhe800campus.beans.DealRecommedTable;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.parser.ModelParser;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * mContext holds the context of the most recent broadcast, and the asynchronous fetch callback in
 * preDealTadayData still uses it after onReceive has returned.
 */
@Deprecated
public class DealRecommedReceiver extends BroadcastReceiver {

	private Context mContext;

	/**
	 * These action names are compared with the incoming intent's action in onReceive.
	 */
	public static final String TAO800_ALARM_RECOMMED = "tao800_alarm_recommed";

	public static final String TAO800_ALARM_RECOMMED_LOAD_DATA = "tao800_alarm_recommed_load_data";

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		LogUtil.d("--------DealRecommedReceiver-------- " + intent.getAction());
		// AlarmManager alarms are cleared by a reboot, so both alarms are registered again here.
		if (android.content.Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			AlarmSign alarmSign = new AlarmSign(mContext);
			Tao800Util.setRecommendNotify(alarmSign);
			Tao800Util.setRecommendDataNotify(alarmSign);
		} else if (TAO800_ALARM_RECOMMED.equals(intent.getAction())) {
			// Passing null makes recommedNotify look up today's deal itself.
			recommedNotify(null);
		} else if (TAO800_ALARM_RECOMMED_LOAD_DATA.equals(intent.getAction())) {
			// false means prefetch only, with no notification when the data arrives.
			preDealTadayData(false);
		}
	}

	/**
	 * 预约推送
	 */
	private void recommedNotify(Deal deal) {
		// Boolean.valueOf returns true only for "true" in any case, so any other stored value
		// turns recommendations off.
		boolean flag = Boolean.valueOf(Preferences.getInstance().getDefault("app_recommend_flag", "true"));
		if (flag) {
			if (deal == null) {
				deal = DealRecommedTable.getInstance().getDeal(getSaveDealTime());
			}
			if (deal == null) {
				// 没有数据预取数据
				preDealTadayData(true);
			} else {
				// 显示推送
				showRecommedNotify(deal);
			}
		}
	}

	/**
	 * 显示推送消息
	 */
	private void showRecommedNotify(Deal deal) {
		// An id taken from the current time gives each notification its own slot and request code,
		// so it does not replace the previous one.
		int id = (int) System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon, deal.title, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(mContext, DealWebViewActivity.class);
		// The whole Deal is passed as an extra, so Deal has to be Serializable or Parcelable for
		// this call to compile.
		intent.putExtra("deal", deal);
		// 是否从启动图界面跳转而来
		intent.putExtra("from_splash", true);
		intent.putExtra("webview_title", mContext.getString(R.string.webview_tittle));
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name), deal.title, pendingIntent);
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notification);
	}

	/**
	 * The key is the year followed by the day of the year, with no padding, so a saved deal is
	 * found only on the day it was stored.
	 */
	private String getSaveDealTime() {
		Calendar calendar = Calendar.getInstance();
		return String.valueOf(calendar.get(Calendar.YEAR)).concat(String.valueOf(calendar.get(Calendar.DAY_OF_YEAR)));
	}

	/**
	 * 预加载数据
	 * 
	 * @param fromNotify
	 *            是否显示推送消息
	 */
	private void preDealTadayData(final boolean fromNotify) {
		// No request is made if today's deal already exists. Otherwise older stored deals are
		// cleared first, so the table holds only the current day's deal.
		Deal savedDeal = DealRecommedTable.getInstance().getDeal(getSaveDealTime());
		if (savedDeal == null) {
			DealRecommedTable.getInstance().removeAll();
			ParamBuilder params = new ParamBuilder();
			params.append("url_name", "");
			params.append("image_type", "all");
			// submit() runs the request asynchronously, so the consumer below runs after onReceive
			// has returned.
			DataRequest.create().setParams(Tao800API.parseGetUrl(params.getParamList(), "http://m.api.deals.example/catalog/prdofcategory.json")).setConsumer(new IConsumer() {

				@Override
				public void onDataResponse(String data) {
					@SuppressWarnings("unchecked")
					List<Deal> list = (List<Deal>) ModelParser.parseAsJSONArray(data, 106);
					// An empty list saves nothing, so the next recommendation alarm fetches again.
					if (list.size() > 0) {
						// Shuffling and then taking the first element picks one deal at random.
						Collections.shuffle(list);
						Deal deal = list.get(0);
						// 存储dealid和当天的时间
						DealRecommedTable.getInstance().save(getSaveDealTime(), deal);
						// fromNotify is true only when recommedNotify found nothing stored; the
						// new deal is passed in directly, so it is not looked up again.
						if (fromNotify)
							recommedNotify(deal);
					}
				}

				@Override
				public void onDataError(String error, Throwable throwable) {
				}
			}).submit();
		}
	}
}
