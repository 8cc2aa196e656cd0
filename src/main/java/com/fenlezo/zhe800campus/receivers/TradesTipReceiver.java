/*
 * Tells a logged-in user about unread trade entries with one summary notification. On boot it
 * registers the alarm again through Tao800Util. When the alarm fires and Session2 reports a login,
 * it asks for the first 10 unread trades, sending a cookie from CookieTable. A non-empty parsed
 * list gives one notification that opens UserTradeListActivity and shows the count. The ids of
 * those trades are then posted to the change-status endpoint.
 */
package com.fenlezo.zhe800campus.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.AlarmSign;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.UserTradeListActivity;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Trades;
import com.fenlezo.zhe800campus.parser.ModelParser;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

public class TradesTipReceiver extends BroadcastReceiver {

	private Context mContext;

	public static final String TAO800_ALARM_TRADES_TIP = "tao800_alarm_trades";

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		LogUtil.d("--------TradesTipReceiver-------- " + intent.getAction());
		if (android.content.Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			AlarmSign alarmSign = new AlarmSign(mContext);
			Tao800Util.setOrdersJifeNotify(alarmSign);
		} else if (TAO800_ALARM_TRADES_TIP.equals(intent.getAction())) {
			// Without a login no request is sent.
			if (Session2.isLogin())
				loadOrdersForUnread();
		}
	}

	private void showTradesNotify(List<Trades> tips) {
		// A time-based id gives each summary its own slot and its own PendingIntent.
		int id = (int) System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon, mContext.getString(R.string.app_name), System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(mContext, UserTradeListActivity.class);
		intent.putExtra("isFromNotify", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name), "您有" + tips.size() + "条返积分信息，点击查看！", pendingIntent);
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notification);
		// Runs only after the notification has been posted, and only with the same list that was
		// counted in its text.
		setOrdersReaded(tips);
	}

	/**
	 * Builds a comma-separated id list: every id gets a leading comma and deleteCharAt(0) drops
	 * the first one. For example, ids 7 and 9 give ",7,9" and then "7,9". The list must not be
	 * empty, or deleteCharAt(0) throws.
	 */
	private void setOrdersReaded(List<Trades> tips) {
		StringBuilder sb = new StringBuilder();
		for (Trades tip : tips) {
			sb.append(",").append(tip.id);
		}
		ParamBuilder params = new ParamBuilder();
		params.append("id", sb.deleteCharAt(0).toString());
		// The ids go as query parameters on a POST, and the response is not checked.
		ServiceManager.getNetworkService().post(Tao800API.parseGetUrl(params.getParamList(), "https://zapi.deals.example/trade/change_status"));
	}

	private void loadOrdersForUnread() {
		ParamBuilder params = new ParamBuilder();
		params.append("read_status", "0");
		// Only the first page is requested, up to 10 entries from offset 0, so at most 10 are
		// counted and marked.
		params.append("limit", 10);
		params.append("offset", 0);
		LogUtil.d("---------------------- " + Tao800API.parseGetUrl(params.getParamList(), "https://zapi.deals.example/trade/list"));
		HttpRequester requester = new HttpRequester();
		// The cookie is attached through the requester passed to get() below.
		requester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
		ServiceManager.getNetworkService().get(Tao800API.parseGetUrl(params.getParamList(), "https://zapi.deals.example/trade/list"), new NetworkService.ICallback() {

			@Override
			public void onResponse(int state, String results) {
				// Only a 200 response with a non-empty body is parsed; any other state is ignored
				// silently.
				if (state == 200) {
					if (!TextUtils.isEmpty(results)) {
						@SuppressWarnings("unchecked")
						List<Trades> tips = (List<Trades>) ModelParser.parseAsJSONObject(results, 119, "trades");
						if (!Tao800Util.isEmpty(tips)) {
							showTradesNotify(tips);
						}
					}
				}
			}
		}, requester);
	}


}
