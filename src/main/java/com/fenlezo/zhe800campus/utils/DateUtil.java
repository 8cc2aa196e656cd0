/*
 * Converts and compares times held as text in the server's format, all through one shared
 * formatter in the device's default time zone. parse throws for empty text as well as bad text, so
 * each caller maps both cases to its own default of false or 0.
 */
package com.fenlezo.zhe800campus.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fenlezo.zhe800campus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * The text format of the server's times (begin_time, expire_time). Sell tips are stored and
	 * looked up by this text.
	 */
	public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Whether the time is later than now. An empty or unreadable time is not.
	 */
	public static boolean afterNow(String time) {
		try {
			return parse(time) > System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Whether the time lies after now and at most the given hours from now.
	 */
	public static boolean afterNowBetweenHours(String time, int hours) {
		try {
			long now = System.currentTimeMillis();
			long t = parse(time);
			// The window is (now, now + hours], and the long literal makes the product long. With
			// hours 2, a time 90 minutes ahead gives true and a time exactly now gives false.
			return t > now && t <= now + hours * 60 * 60 * 1000L;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Whether today is another day than the given day of the year.
	 */
	public static boolean afterOneDay(int dayOfYear) {
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != dayOfYear;
	}

	/**
	 * Today's key: the year followed by the day of the year.
	 */
	public static String getYearConcatDay() {
		Calendar cal = Calendar.getInstance();
		// The day is not zero-padded, so day 5 adds one digit and day 150 adds three.
		return String.valueOf(cal.get(Calendar.YEAR)) + cal.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * A time in epoch seconds as server text; text already in that form is returned as it is.
	 */
	public static String getCommonTime(String time) {
		if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
			// Digits are read as seconds and scaled to milliseconds; for example, "60" becomes one
			// minute past the epoch, shown in local time.
			return simpleDateFormat.format(new Date(Long.parseLong(time) * 1000));
		}
		return time;
	}

	/**
	 * Milliseconds from now until the time (negative once it has passed, 0 when unreadable).
	 */
	public static long getDValueTime(String time) {
		try {
			return parse(time) - System.currentTimeMillis();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * A countdown text such as "2天3小时4分5秒" for a span in milliseconds.
	 */
	public static String getDayRestTime(Context context, long millis) {
		// Negative spans clamp to zero. For example, 93784000 ms is 93784 s, which gives 1 day, 2
		// hours, 3 minutes and 4 seconds.
		long seconds = Math.max(0, millis / 1000);
		StringBuilder sb = new StringBuilder();
		sb.append(seconds / 86400).append(context.getString(R.string.day));
		sb.append(seconds % 86400 / 3600).append(context.getString(R.string.hour));
		sb.append(seconds % 3600 / 60).append(context.getString(R.string.minute));
		sb.append(seconds % 60).append(context.getString(R.string.second));
		return sb.toString();
	}

	/**
	 * An expiry (epoch seconds, or server time text) in epoch seconds; 0 when unreadable.
	 */
	public static long getExpeiresTime(String expiresAt) {
		// Digits are already seconds and are returned as they are; other text is parsed and
		// divided by 1000.
		if (!TextUtils.isEmpty(expiresAt) && TextUtils.isDigitsOnly(expiresAt)) {
			return Long.parseLong(expiresAt);
		}
		try {
			return parse(expiresAt) / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	private static long parse(String time) throws ParseException {
		// TextUtils.isEmpty also catches null, which the formatter would reject with a
		// NullPointerException rather than the ParseException that callers catch.
		if (TextUtils.isEmpty(time)) {
			throw new ParseException("empty time", 0);
		}
		return simpleDateFormat.parse(time).getTime();
	}
}
