/*
 * Polls a push-message endpoint in the background and turns each message it has not seen before
 * into a system notification. doPolling checks the "app_push_flag" preference and then starts a
 * PollingTask. The task's background step calls requestServer, which sends a GET with device and
 * city parameters and reads the body, unzipping it when the response is gzip-encoded.
 * onPostExecute then parses the body on the main thread and passes the list to sendToNotification.
 * Messages already in PushMessageTable are skipped, the rest open a screen chosen by their type,
 * and each shown message is saved so later polls skip it.
 */
package com.fenlezo.zhe800campus.polling;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.polling.AbstractPolling;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.CategoryActivity;
import com.fenlezo.zhe800campus.activities.CommonWebViewActivity;
import com.fenlezo.zhe800campus.activities.DealWebViewActivity;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.SignActivity;
import com.fenlezo.zhe800campus.activities.SpecialTopicActivity;
import com.fenlezo.zhe800campus.activities.SplashActivity;
import com.fenlezo.zhe800campus.beans.PushMessageTable;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.PushMessage;
import com.fenlezo.zhe800campus.parser.PushParser;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PushPolling extends AbstractPolling {

	/**
	 * Always reports ready, so nothing has to be set up before polling starts.
	 */
	@Override
	protected boolean checkAndInitialize() {
		return true;
	}

	@Override
	public Object doPolling() {
		// The flag is stored as a string and defaults to on when absent; any value other than
		// exactly "true" (for example "TRUE") turns push polling off.
		String flag = Preferences.getInstance().getDefault("app_push_flag", "true");
		if (flag.equals("true"))
			new PollingTask().execute();
		// Returns at once without waiting for the task; fetched messages go to notifications, not
		// to the caller.
		return null;
	}

	@Override
	public Object getData(Object... args) {
		return null;
	}

	/**
	 * Returns the body only for HTTP 200 and null for any other status; network and stream errors
	 * propagate to the caller.
	 */
	private String requestServer() throws Exception {
		ParamBuilder params = new ParamBuilder();
		params.append("platform", "android");
		params.append("product", Config.PRODUCT_TAG);
		params.append("channelid", Config.PARTNER_ID);
		params.append("imei", DeviceInfo.getDeviceId());
		// With no city chosen, "2" is sent as the city id.
		params.append("cityid", Settings.city != null ? Settings.city.id : "2");
		DefaultHttpClient httpClient = ServiceManager.getNetworkService().getHttpClient();
		HttpGet httpGet = new HttpGet(Tao800API.parseGetUrl(params.getParamList(), "http://m.api.deals.example/pushv3/public"));
		// Only asks for gzip; the Content-Encoding check below decides whether the body is
		// actually unzipped.
		httpGet.addHeader("Accept-Encoding", "gzip");
		HttpResponse response = httpClient.execute(httpGet);
		int httpStatus = response.getStatusLine().getStatusCode();

		String content = null;
		if (httpStatus == 200) {
			HttpEntity entity = response.getEntity();
			Header header = response.getFirstHeader("Content-Encoding");
			// The match ignores case, so "GZIP" is also unzipped; a missing header or any other
			// encoding is read as plain text.
			if (header != null && "gzip".equalsIgnoreCase(header.getValue())) {
				InputStream in = new GZIPInputStream(entity.getContent());
				content = StringUtil.getFromStream(in);
			} else {
				content = EntityUtils.toString(entity);
			}
		}
		return content;
	}

	/**
	 * doInBackground runs the blocking request off the main thread, and onPostExecute gets its
	 * result back on the main thread.
	 */
	private class PollingTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String content = null;
			try {
				content = requestServer();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null or malformed result goes straight to the parser; anything it throws is
				// caught and logged below.
				List<PushMessage> list = PushParser.parserPushMessage(result);
				if (!Tao800Util.isEmpty(list)) {
					sendToNotification(PushParser.parserPushMessage(result));
				}
			} catch (Exception ex) {
				LogUtil.e(ex);
			}
		}

	}

	private void sendToNotification(List<PushMessage> list) {
		if (Tao800Util.isEmpty(list))
			return;
		// Analytics is set up once before the loop because showNotification records an event for
		// every message it shows.
		Tao800Util.initAnalytics();
		for (int i = 0; i < list.size(); i++) {
			// The notification id is the hash of the message id, so a given message id always maps
			// to the same slot.
			if (!PushMessageTable.getInstance().hasMessage(list.get(i)))
				showNotification(list.get(i).id.hashCode(), Application.getInstance().getString(R.string.app_name), list.get(i));
		}
	}

	private void showNotification(int id, String tickertext, PushMessage message) {
		// Records a "poll" event tagged with the message id and flushes it before the notification
		// is built.
		Analytics.onEvent(Application.getInstance(), "poll", "d:" + message.id);
		Analytics.flush();
		Notification notification = new Notification(R.drawable.icon, tickertext, System.currentTimeMillis());
		// DEFAULT_ALL applies the default sound, vibration and lights, and AUTO_CANCEL removes the
		// notification when it is tapped.
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent();
		// This extra is set before the branch, so every target screen gets the message id.
		intent.putExtra("poll_push_event", message.id);
		// The message type picks the screen, and message.data means something different in each
		// branch: a URL, a category name, topic ids or a deal id. A null or unknown type opens
		// SplashActivity.
		if ("url".equals(message.type)) {
			intent.setClass(Application.getInstance(), CommonWebViewActivity.class);
			intent.putExtra("webview_title", message.title);
			intent.putExtra("webview_url", Tao800Util.getStandardUrlForAction(message.data));
		} else if ("tao800class".equals(message.type)) {
			intent.setClass(Application.getInstance(), CategoryActivity.class);
			intent.putExtra("category_url_name", message.data);
		} else if ("banner-topic".equals(message.type)) {
			intent.setClass(Application.getInstance(), SpecialTopicActivity.class);
			intent.putExtra("webview_title", message.title);
			intent.putExtra("description", message.detail);
			intent.putExtra("imageurl", message.imageUrl);
			intent.putExtra("ids", message.data);
			intent.putExtra("mode_status", message.showModel);
		} else if ("deal".equals(message.type)) {
			intent.setClass(Application.getInstance(), DealWebViewActivity.class);
			intent.putExtra("dealid", message.data);
			intent.putExtra("webview_title", Application.getInstance().getString(R.string.webview_tittle));
		} else if ("sign-in".equals(message.type)) {
			intent.setClass(Application.getInstance(), SignActivity.class);
		} else if ("guang-class".equals(message.type)) {
			intent.setClass(Application.getInstance(), MainTabActivity.class);
			intent.putExtra("main_tab_index", 1);
		} else {
			intent.setClass(Application.getInstance(), SplashActivity.class);
		}
		// PendingIntent equality ignores extras, so without a separate request code, two messages
		// aimed at the same activity would share one PendingIntent. FLAG_UPDATE_CURRENT would then
		// overwrite the first message's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(Application.getInstance(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(Application.getInstance(), message.title, message.message, pendingIntent);
		NotificationManager notificationManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// the message's own id, as for its PendingIntent, so each message keeps its notification
		notificationManager.notify(id, notification);
		// The message is saved only after notify succeeds. If anything above throws, it stays
		// unsaved and the loop in sendToNotification stops at this message.
		PushMessageTable.getInstance().save(message);
	}
}
