/*
 * Events queue in a JSON array shared by static methods, and page time is measured by pairing
 * onResume and onPause per activity class. Every method that touches the queue or the start times
 * is synchronized on the class, so an event lands either in the batch being flushed or in the next
 * one. The queue is replaced before posting, so events are never sent twice from here.
 */
package com.fenlezo.android.framework.analytics;

import android.app.Activity;
import android.content.Context;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues events (name, value, time in epoch seconds) and sends them to the collector on flush().
 * A page shown from onResume to onPause is queued as event "page" with value "<activity>,<seconds>".
 */
public class Analytics {
	private static final String COLLECT_URL = "http://stats.example/collect";

	private static IAnalyticsInfo analyticsInfo;
	private static JSONArray events = new JSONArray();
	/**
	 * Start times keyed by activity class name, so two live instances of one class share a slot
	 * and the later onResume wins.
	 */
	private static final Map<String, Long> resumed = new HashMap<String, Long>();

	public static IAnalyticsInfo getAnalyticsInfo() {
		return analyticsInfo;
	}

	public static void setAnalyticsInfo(IAnalyticsInfo info) {
		analyticsInfo = info;
	}

	public static void onEvent(Context context, String name) {
		onEvent(context, name, "");
	}

	public static synchronized void onEvent(Context context, String name, String value) {
		try {
			JSONObject event = new JSONObject();
			event.put("name", name);
			event.put("value", value);
			event.put("time", System.currentTimeMillis() / 1000);
			events.put(event);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static synchronized void onResume(Activity activity) {
		resumed.put(activity.getClass().getName(), System.currentTimeMillis());
	}

	public static synchronized void onPause(Activity activity) {
		// remove means a second onPause without an onResume adds nothing; resumed at 10,000 ms and
		// paused at 75,500 ms queues value 'Main,65', since integer division drops the half
		// second.
		Long start = resumed.remove(activity.getClass().getName());
		if (start != null) {
			onEvent(activity, "page", activity.getClass().getSimpleName() + "," + (System.currentTimeMillis() - start) / 1000);
		}
	}

	/**
	 * POSTs the queued events (form header, events) and empties the queue.
	 */
	public static synchronized void flush() {
		if (events.length() == 0) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("header", analyticsInfo == null ? "" : analyticsInfo.getLogHeader());
		params.put("events", events.toString());
		events = new JSONArray();
		HttpRequester requester = new HttpRequester();
		requester.setParams(params);
		ServiceManager.getNetworkService().post(COLLECT_URL, (NetworkService.ICallback) null, requester);
	}
}
