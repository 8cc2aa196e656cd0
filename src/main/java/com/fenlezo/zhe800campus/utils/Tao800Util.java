/*
 * Static helpers used across the app: they check input strings, format prices, sizes and word
 * counts, and schedule repeating alarms through AlarmSign. They also add tracking query parameters
 * to outbound links, save invite codes, tokens and school info taken from server JSON, and free
 * memory. Most helpers read global state from Tao800Application, Settings, Session2, DeviceInfo
 * and Config. saveInviteCode writes "invite_code" to PreferencesUtils, and concatMid and
 * shareConcatMid read it back. Links built before that code is saved carry whatever value was
 * stored earlier.
 */
package com.fenlezo.zhe800campus.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.analytics.IAnalyticsInfo;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.AlarmSign;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.AnalyticsInfo;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.beans.UserSchoolInfoTable;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.MyApplicationInfo;
import com.fenlezo.zhe800campus.models.UserCheckInfo;
import com.fenlezo.zhe800campus.services.SellGroupTipService;
import com.fenlezo.zhe800campus.thirdparty.sinawb.utils.SinaUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Tao800Util {
	/**
	 * True for null, for empty, and for the literal four-letter text "null", so a value sent as
	 * the string "null" counts as missing.
	 */
	public static boolean isNull(String str) {
		return TextUtils.isEmpty(str) || "null".equals(str);
	}

	/**
	 * 判断list对象是否为空
	 */
	public static <T> boolean isEmpty(List<T> list) {
		return (list == null || list.isEmpty());
	}

    /**
     * 显示Toast
     */
    public static void showToast(Context c, int resId) {
        Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast
     */
    public static void showToast(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }
   
    /**
	 * 初始化统计信息
	 */
	public static void initAnalytics() {
		// Installs an AnalyticsInfo only when none is set yet, so repeated calls keep the first
		// instance.
		IAnalyticsInfo mAnalyticsInfo = Analytics.getAnalyticsInfo();
		if(mAnalyticsInfo == null){
			Analytics.setAnalyticsInfo(new AnalyticsInfo(Tao800Application.globleContext));
		}
	}

	/**
	 * 启动时候发送头信息
	 */
	public static void sendHeader(){
		
		// Builds a fresh AnalyticsInfo for the header instead of reading the one set by
		// initAnalytics.
		IAnalyticsInfo analyticsInfo = new AnalyticsInfo(Tao800Application.globleContext);
		String openUrl = "http://stats.example/collect";
		
		ParamBuilder pb = new ParamBuilder();
		pb.append("header", analyticsInfo.getLogHeader());
		// schoolCode is sent as an empty value when the asset holds no spread code. getSpreadCode
		// re-reads the asset on each call, so it runs twice when a code exists.
		pb.append("schoolCode", TextUtils.isEmpty(getSpreadCode())?"":getSpreadCode());
		openUrl = Tao800API.parseGetUrl(pb.getParamList(),openUrl);
		// The callback ignores both status and body, so a failed send is neither retried nor
		// logged.
		ServiceManager.getNetworkService().get(openUrl, new NetworkService.ICallback() {
			
			@Override
			public void onResponse(int status, String result) {
				
				
			}
		});
	
	}
	
	/**
	 * 设置订单聚合通知
	 * 
	 * @param framework
	 */
	public static void setOrdersJifeNotify(AlarmSign framework) {
		// First fire is two hours (7,200,000 ms) from now, then it repeats every two hours for the
		// "tao800_alarm_trades" action.
		framework.setAlarmTimeForAction("tao800_alarm_trades", System.currentTimeMillis() + 1000 * 60 * 60 * 2,
				1000 * 60 * 60 * 2);
	}

	/**
	 * 设置意向卖家通知
	 * 
	 * @param framework
	 */
	public static void setSellGroupNotify(AlarmSign framework) {
		// Starts SellGroupTipService right away and then once a day.
		framework.setAlarmTimeForService(SellGroupTipService.class, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY);
	}

	/**
	 * 設置推荐数据的加载
	 * 
	 * @param framework
	 */
	@Deprecated
	public static void setRecommendDataNotify(AlarmSign framework) {
        // Six hours is 21,600,000 ms. The first run is six hours from now and later runs repeat at
        // that interval.
        framework.setAlarmTimeForAction("tao800_alarm_recommed_load_data",
                System.currentTimeMillis() + 6 * 60 * 60 * 1000, 6 * 60 * 60
                * 1000);
    }

	/**
	 * 设置推荐通知
	 * 
	 * @param framework
	 */
	@Deprecated
	public static void setRecommendNotify(AlarmSign framework) {
        // Schedules only when no pending intent exists for this action, so calling again does not
        // reset an alarm that is already set.
        if (framework.getSignedPending(new Intent("tao800_alarm_recommed")) == null) {
            // 设置通知
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // At 14:30, calendar holds 10:00 today and differTime is 4.5 hours. Now minus
            // differTime gives 10:00 today, and adding 86,400,000 ms moves it to 10:00 tomorrow.
            // Before 10:00 the alarm stays at 10:00 today.
            if (hour >= 10) {
                long now = System.currentTimeMillis();
                long differTime = now - calendar.getTimeInMillis();
                calendar.setTimeInMillis(now - differTime + 86400000L);
            }
            framework.setAlarmTime("tao800_alarm_recommed", calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY);
        }
    }

	/**
	 * 给TextView 设置中划线
	 * 
	 */
	public static void setPaintFlags(TextView tv) {
		// OR-ing keeps the view's other paint flags.
		tv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | tv.getPaintFlags());
	}

	/**
	 * 获取折扣
	 * 
	 * @param currentPrice
	 *            现价
	 * @param originPrice
	 *            原价
	 * @return
	 */
	public static String getDiscount(float currentPrice, float originPrice) {
		DecimalFormat df = new DecimalFormat("0.0");
		// Gives the ratio on a ten-point scale with one decimal: 50 and 100 give "5.0". If either
		// price is zero the result is an empty string, and no division happens.
		return (currentPrice == 0 || originPrice == 0) ? "" : df.format((10 * currentPrice) / originPrice);
	}

	/**
	 * 获取价格
	 * 
	 * @param price
	 * @return
	 */
	public static float getPrice(float price) {
		// Divides by 100, so 1990 becomes 19.9.
		return price / 100;
	}

	public static int generaRandom(int scare) {
		// For a positive scare the result lies in 0 to scare minus 1, because Math.random is below
		// 1 and the cast truncates.
		return (int) (Math.random() * scare);
	}

	/**
	 * str must contain the hour, minute and second strings from resources, or indexOf gives -1 and
	 * setSpan throws. The first five characters shrink to 70 percent, as do two characters at the
	 * hour and minute marks and one at the second mark.
	 */
	public static Spannable getStringForFormat(String str) {
		Spannable WordtoSpan = new SpannableString(str);
		int hoursindex = str.indexOf(Tao800Application.globleContext.getResources().getString(R.string.hour));
		int minuteindex = str.indexOf(Tao800Application.globleContext.getString(R.string.minute));
		int secondindex = str.indexOf(Tao800Application.globleContext.getString(R.string.second));
		WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), hoursindex, hoursindex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), minuteindex, minuteindex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), secondindex, secondindex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return WordtoSpan;
	}

	/**
	 * 判断QQ
	 * 
	 */
	public static boolean isQQ(String qq) {
		// Five to fifteen digits with no leading zero. matches() needs the whole string to fit, so
		// "10001" passes and "01234" fails.
		Pattern p = Pattern.compile("[1-9][0-9]{4,14}");
		Matcher m = p.matcher(qq);
		return m.matches();
	}

	/**
	 * 电话
	 * 
	 */
	public static boolean isTel(String tel) {
		// Mobile form: 13 plus any digit, 15 plus any digit except 4, or 18 plus one character
		// from the class [0,5-9]. Eight more digits follow, so the match ends at the end of the
		// input.
		Pattern mob = Pattern.compile("((13[0-9])|(15[^4，\\D])|(18[0,5-9]))\\d{8}$");
		// Landline form: an optional area code (0 plus two or three digits), then a local number
		// starting 2-9, then an optional extension. The extension is a dash plus one to four
		// digits, and no separator sits between area code and number.
		Pattern tel1 = Pattern.compile("^(0[0-9]{2,3})?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?$");
		boolean isok = false;
		Matcher mobm = mob.matcher(tel);
		// Either pattern alone makes the result true.
		if (mobm.matches()) {
			isok = true;
		}
		Matcher tel1m = tel1.matcher(tel);
		if (tel1m.matches()) {
			isok = true;
		}
		return isok;
	}

	public static boolean isMobilePhone(String mob) {
		// Exactly eleven digits beginning with 1, since matches() covers the whole input.
		Pattern p1 = Pattern.compile("(1)\\d{10}$");
		boolean isOk = false;
		Matcher m = p1.matcher(mob);
		if (m.matches())
			isOk = true;
		return isOk;
	}

	public static boolean isEmail(String email) {
		// The local part allows only word characters, so addresses with dots or plus signs before
		// "@" fail. The domain must end in two or three lowercase letters.
		Pattern p1 = Pattern.compile("\\w+@(\\w+\\.)+[a-z]{2,3}");
		Matcher m = p1.matcher(email);
		return m.matches();
	}

	public static void cleanCache() {
		try {
			// Empties the dpc and image tables in the default database. A SQLiteException is only
			// logged, and if the first delete throws, the second is skipped.
			SQLiteDatabase db = ServiceManager.getDatabaseManager().openDatabase(Config.DEFAULT_DATABASE).getDb();
			String sql = "DELETE FROM dpc";
			db.execSQL(sql);

			sql = "DELETE FROM image";
			db.execSQL(sql);
		} catch (SQLiteException e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 判断当前app是否运行
	 * 
	 * @param activity
	 * @return
	 */
	@Deprecated
	public static boolean isRuning(Activity activity) {
		boolean appIsRunning = true;
		// Scans up to 50 tasks. The result is true only when a task whose top activity belongs to
		// this package holds other than exactly one activity; otherwise it is false.
		List<ActivityManager.RunningTaskInfo> taskInfoList = ((ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE))
				.getRunningTasks(50);
		for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
			if (taskInfo.topActivity.getPackageName().equals(activity.getPackageName())) {
				if (taskInfo.numActivities != 1)
					return appIsRunning;
			}
		}

		return false;
	}

	/**
	 * 计算字数，两个半角字符计为一个
	 * 
	 * @param str
	 * @return
	 */
	public static int getWordCount(CharSequence str) {
		// A null sequence counts as zero.
		int length = 0;
		if (str == null)
			return length;
		int j = str.length();
		int n = 0;
		for (int i = 0; i < j; i++) {
			int ch = Character.codePointAt(str, i);
			// Code points of 255 and above count one each, while smaller ones count in pairs. For
			// "abc", a adds 1, b closes the pair and resets it, and c adds 1, giving 2; an odd run
			// rounds up.
			if (ch >= 255) {
				length++;
			} else {
				if (ch >= 0 && ch < 255) {
					n++;
					if (n != 2) {
						length++;
					} else {
						n = 0;
					}
				}
			}
		}
		return length;

	}

	/**
	 * 文件大小格式化
	 */
	public static String formatFileSize(long size) {
		String file_size = null;
		if (size >= 1024 * 1024) {
			// The dot position sets where to cut, and the "000" padding makes sure two decimals
			// exist. For 1536 bytes, 1.5 becomes "1.5000", which is cut to "1.50" and gives
			// "1.50K". Digits are cut, not rounded.
			int sub_string = String.valueOf((float) size / (1024 * 1024)).indexOf(".");
			file_size = ((float) size / (1024 * 1024) + "000").substring(0, sub_string + 3) + "M";
		} else if (size >= 1024) {
			int sub_string = String.valueOf((float) size / 1024).indexOf(".");
			file_size = ((float) size / 1024 + "000").substring(0, sub_string + 3) + "K";
		} else if (size < 1024)
			file_size = Long.toString(size) + "B";
		return file_size;
	}

	public static String getDealId(String url) {
		
		String headVar = "dealId=";
		String dealId = "";
		if (url.contains(headVar)) {
			String[] strs = url.split(headVar);
			dealId = strs[1].trim();
		}
		return dealId;
	}

	public static Bitmap getGrade(int userGrade) {
		Bitmap bGrade;
		// Grades 1 to 6 map to z0 to z5, and any other value, including 0 or a negative, falls
		// back to z0. Each call decodes a new Bitmap.
		switch (userGrade) {
		case 1:
			bGrade = BitmapFactory.decodeResource(Tao800Application.getInstance().getResources(), R.drawable.z0);
			break;

		case 2:
			bGrade = BitmapFactory.decodeResource(Tao800Application.getInstance().getResources(), R.drawable.z1);
			break;

		case 3:
			bGrade = BitmapFactory.decodeResource(Tao800Application.getInstance().getResources(), R.drawable.z2);
			break;

		case 4:
			bGrade = BitmapFactory.decodeResource(Tao800Application.getInstance().getResources(), R.drawable.z3);
			break;

		case 5:
			bGrade = BitmapFactory.decodeResource(Tao800Application.getInstance().getResources(), R.drawable.z4);
			break;

		case 6:
			bGrade = BitmapFactory.decodeResource(Tao800Application.getInstance().getResources(), R.drawable.z5);
			break;

		default:
			bGrade = BitmapFactory.decodeResource(Tao800Application.getInstance().getResources(), R.drawable.z0);
			break;
		}
		return bGrade;
	}
	/**
	 * 获取校园大使邀请码
	 * 
	 * @return
	 */
	public static String getSpreadCode() {
		String campusBiddingNo = "";
		try {
			// Reads assets/control.txt in one go, with the buffer sized from available(), and
			// parses it as JSON. Any failure, such as a missing file or bad JSON, gives an empty
			// string.
			InputStream ins = Application.getInstance().getAssets().open("control.txt");
			int size = ins.available();
			byte[] buffer = new byte[size];
			ins.read(buffer);
			ins.close();
			String content = new String(buffer, "UTF-8");
			if (!TextUtils.isEmpty(content)) {
				JSONObject jo = new JSONObject(content);
				if (jo.has("spread_code")) {
					campusBiddingNo = jo.optString("spread_code");
				}
			}
			return campusBiddingNo;
		} catch (Exception e) {
			LogUtil.d("access file txt get wrong");
			e.printStackTrace();
			return campusBiddingNo;
		}

	}

	
	/**
	 * 清空Activity
	 */
	public static void clearActivity() {
		// Finishes each non-null activity in the global stack, then empties the stack so no
		// finished activity stays in it.
		for (Activity activity : Tao800Application.globalActivityStack) {
			if (activity != null) {
				activity.finish();
			}
		}
		Tao800Application.globalActivityStack.clear();
	}
	
	/**
	 * 获取当前城市Id
	 */
	public static String getCityId() {
		// A stored id that is empty or the text "null" counts as missing.
		if (Settings.city != null && !TextUtils.isEmpty(Settings.city.id) && !"null".equals(Settings.city.id)) {
			return Settings.city.id;
		}
		// Calls initCity so later calls can find a city, but this call still returns "1".
		Settings.initCity();
		return "1";
	}
	
	public static String getChannel() {
		// Pipe-joined in fixed order: client tag, device id, "Android", version name, partner id.
		StringBuilder channel = new StringBuilder();
		channel.append(Config.CLIENT_TAG).append("|");
		channel.append(DeviceInfo.getDeviceId()).append("|");
		channel.append("Android").append("|");
		channel.append(Application.getInstance().getVersionName()).append("|");
		channel.append(Config.PARTNER_ID);//渠道号
		return channel.toString();
	}

	
	
	public static String getStandardUrlForAction(String targetUrl) {
		String standardUrl = targetUrl;
		if (!TextUtils.isEmpty(standardUrl)) {
			StringBuilder url = new StringBuilder(targetUrl);
			// Uses "?" when the URL has no query yet, and "&" otherwise. An empty or null
			// targetUrl is returned unchanged.
			url.append(targetUrl.indexOf("?") == -1 ? "?" : "&");
			url.append("Platform").append("=").append("Android");
			url.append("&").append("Source").append("=").append(Config.CLIENT_TAG);
			url.append("&").append("app").append("=").append(Config.CLIENT_TAG);
			url.append("&").append("version").append("=")
					.append(Application.getInstance().getVersionName());
			url.append("&").append("channelId").append("=")
					.append(Config.PARTNER_ID);
			 
			// deviceId is added only when isNull rejects it, and userId only when a user is logged
			// in.
			if (!isNull(DeviceInfo.getDeviceId())) {
				url.append("&").append("deviceId").append("=")
						.append(DeviceInfo.getDeviceId());
			}
			if (Session2.getLoginUser() != null) {
				url.append("&").append("userId").append("=")
						.append(Session2.getLoginUser().getId());
			}
			
			standardUrl = url.toString();
		}
		return standardUrl;
	}

	
	/**
	 * 生成CPS联盟链接
	 * 
	 * @param oldUrl
	 * @param dealId
	 * @param bigSourceType
	 *            大来源类型
	 * @param littleSourceType
	 *            小来源类型
	 * @return
	 */
	public static String generaCPSUrl(String oldUrl, String dealId, String bigSourceType, String littleSourceType) {
		String result = "";
		// An empty oldUrl gives "", and an empty dealId returns oldUrl untouched. Only with both
		// present are tracking parameters appended.
		if (TextUtils.isEmpty(oldUrl)) {
		} else {
			result = oldUrl;
			if (TextUtils.isEmpty(dealId)) {
			} else {
				StringBuilder params = new StringBuilder();
				if (oldUrl.indexOf("?") > -1) {
					params.append("&");
				} else {
					params.append("?");
				}
				params.append("type=").append("web");
				params.append("&sjs=1");
				params.append("&platform=android");
				params.append("&source=").append("tao800_app");
				params.append("&version=").append(Tao800Application.getInstance().getVersionName());
				params.append("&channelId=").append(Config.PARTNER_ID);
				params.append("&deviceId=").append(DeviceInfo.getDeviceId());
				params.append("&dealId=").append(dealId);
				// Unlike the two-argument form, this one also sends cityId, cType and cId, and
				// adds schoolCode without checking login.
				params.append("&cityId=").append(getCityId());
				params.append("&cType=").append(bigSourceType);
				params.append("&cId=").append(littleSourceType);
				// sid is the letter "t" followed by the device id.
				params.append("&sid=t").append(DeviceInfo.getDeviceId());
				
				// Resolution and schoolCode each have their own try, so a failure logs and leaves
				// out only that parameter.
				try {
					DisplayMetrics dm = Tao800Application.getInstance().getResources().getDisplayMetrics();  
				    params.append("&resolution=");
				    params.append(dm.widthPixels).append("x").append(dm.heightPixels);
				} catch (Exception e) {
					LogUtil.e(e);
				}
				try {
					UserCheckInfo userCheckInfo = UserSchoolInfoTable.getInstance().getUserCheckInfo();
					if (userCheckInfo != null && !TextUtils.isEmpty(userCheckInfo.userSpreadCode)) {
						params.append("&").append("schoolCode").append("=")
								.append(userCheckInfo.userSpreadCode);
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
				// concatMid appends "&mId=" plus the stored invite code to the parameter string.
				// params is never empty here, so mId is always added.
				result += concatMid(params.toString());
			}
		}
		return result;
	}

	/**
	 * 生成CPS联盟链接
	 * 
	 * @param oldUrl
	 * @param dealId
	 * @return
	 */
	public static String generaCPSUrl(String oldUrl, String dealId) {
		// Same rules as the four-argument form, but without cityId, cType and cId.
		String result = "";
		if (TextUtils.isEmpty(oldUrl)) {
		} else {
			result = oldUrl;
			if (TextUtils.isEmpty(dealId)) {
			} else {
				StringBuilder params = new StringBuilder();
				if (oldUrl.indexOf("?") > -1) {
					params.append("&");
				} else {
					params.append("?");
				}
				params.append("type=").append("web");
				params.append("&sjs=1");
				params.append("&platform=android");
				params.append("&source=").append("tao800_app");
				params.append("&version=").append(Tao800Application.getInstance().getVersionName());
				params.append("&channelId=").append(Config.PARTNER_ID);
				params.append("&deviceId=").append(DeviceInfo.getDeviceId());
				params.append("&dealId=").append(dealId);
				params.append("&sid=t").append(DeviceInfo.getDeviceId());
				
				try {
					DisplayMetrics dm = Tao800Application.getInstance().getResources().getDisplayMetrics();  
				    params.append("&resolution=");
				    params.append(dm.widthPixels).append("x").append(dm.heightPixels);
				} catch (Exception e) {
					LogUtil.e(e);
				}
				try {
					// schoolCode is added only when a session is logged in and a spread code is
					// stored.
					if (Session2.isLogin()) {
						UserCheckInfo userCheckInfo = UserSchoolInfoTable
								.getInstance().getUserCheckInfo();
						if (userCheckInfo != null
								&& !TextUtils.isEmpty(userCheckInfo.userSpreadCode)) {
							params.append("&").append("schoolCode").append("=")
									.append(userCheckInfo.userSpreadCode);
						}
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
				result += concatMid(params.toString());
			}
		}
		return result;
	}

	/**
	 * 带m.id字段的url拼接
	 */
	public static String concatMid(String oldUrl) {
		String result = "";
		// Empty input gives an empty string, not a bare "&mId=".
		if (TextUtils.isEmpty(oldUrl)) {
		} else {
			result = oldUrl
					.concat("&mId=")
					.concat(PreferencesUtils
							.getString("invite_code"));
		}
		return result;
	}
	
	
	/**
	 * 生成ttid：渠道码加版本号
	 * @return
	 */
	private static String generaTTID() {
		// A fixed prefix joined with the current version name.
		return  "TTID_PLACEHOLDER@zbbwx_Android_"+Tao800Application.getInstance().getVersionName();
		
	}
	

	/**
	 * 分享页面跳转url 拼接Mid
	 * 
	 * @param url
	 */
	public static String shareConcatMid(String url) {
		String result = "";
		if (TextUtils.isEmpty(url)) {
		} else {
			// 将 /deal/ 链接替换为 /i/deal/ 链接
			if(url.contains("/deal/")){
				String[]  strs = url.split("/deal/");
				url = strs[0]+"/i/deal/"+strs[1];
			}
			StringBuilder sb = new StringBuilder(url);

			if (url.indexOf("?") > -1) {
				if (url.trim().indexOf("?") != url.trim().length() - 1) {
					sb.append("&");
				}
			} else {
				sb.append("?");
			}
			sb.append("mId=").append(
					PreferencesUtils.getString("invite_code"));
			result = sb.toString();
		}
		return result;
	}

	
	/**
	 * 保存校园大使信息
	 * @param content http返回的json 数据
	 */
	public static void saveUserSchool(String content) {
		JSONObject obj;
		try {
			// Saves only a school_spread_info object. A missing key or a non-object value saves
			// nothing, and malformed JSON is printed and ignored.
			obj = new JSONObject(content);
			if (obj.has("school_spread_info")) {
				JSONObject userSchoolObj = obj.optJSONObject("school_spread_info");
				if(userSchoolObj != null){
					UserCheckInfo userCheckInfo = new UserCheckInfo(userSchoolObj);
					UserSchoolInfoTable.getInstance().save(userCheckInfo);
				}
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}					
	}
	
	

	/**
	 * 保存邀请码
	 * 
	 * @param response
	 */
	public static void saveInviteCode(String response) {
		JSONObject obj;
		try {
			obj = new JSONObject(response);
			// optString gives "" when invite_code is absent, and the stored code is then left as
			// it was.
			String inviteCode = obj.optString("invite_code");
			// 需要保存登录的信息
			if (obj.optJSONObject("partner_login_info") != null) {
				JSONObject userJo = obj.optJSONObject("partner_login_info");
				String accessToken = userJo.optString("access_token");
				int auth_type = userJo.optInt("partner_type");
				String expires_at = userJo.optString("expires_at");
				// With partner_type 0, the token is stored under weibo_token_prefix1 only when
				// Sina delegation is on and both token and expiry are present. The expiry string
				// is converted by DateUtil.getExpeiresTime.
				if (auth_type == 0) {

					// 保存
					if (SinaUtil.isDelegation() && !TextUtils.isEmpty(accessToken)&& !TextUtils.isEmpty(expires_at)) {
						Preferences
								.getInstance()
								.save("weibo_token_prefix1",
										accessToken,
										DateUtil.getExpeiresTime(expires_at));
					}
				}
			}
			if (!TextUtils.isEmpty(inviteCode)) {
				PreferencesUtils.putString("invite_code", inviteCode);
			}
		

		} catch (JSONException e) {
			LogUtil.e(e);
		}

	}
	private static void saveQQToken(final String accessToken,final long experiesTime) {
		if (!TextUtils.isEmpty(accessToken)) {
			// Builds the access token, the consumer key and "&openid=" here; the openid fetched
			// below is appended to complete it.
			final StringBuilder token = new StringBuilder(accessToken);
			token.append("&oauth_consumer_key=").append("YOUR_QQ_APP_ID")
					.append("&openid=");
			String openIdUrl = "https://graph.qq.com/oauth2.0/me?access_token=";
			ServiceManager.getNetworkService().get(openIdUrl + accessToken,
					new NetworkService.ICallback() {

						@Override
						public void onResponse(int code, String result) {
							if (code == 200) {
								if (!TextUtils.isEmpty(result)) {

									try {
										// Keeps the text from the first "{" to the last "}", which
										// drops any wrapper around the JSON object. Parse errors
										// are logged and nothing is saved.
										String s = result
												.substring(result.indexOf("{"),
														result.lastIndexOf("}") + 1);
										JSONObject jsonObject = new JSONObject(s);
										String openid = jsonObject
												.optString("openid");
										token.append(openid);
										// Saves only after a 200 reply with a non-empty body,
										// under weibo_token_prefix8, with the caller's expiry.
										Preferences.getInstance().save(
												"weibo_token_prefix8",
												token.toString(), experiesTime);
									} catch (Exception e) {
										LogUtil.e(e);
									}
								}
							}

						}
					});

		}
	}

	
	public static long getTotalMemory() {
		String path = "/proc/meminfo";
		String line;
		String[] fields;
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);
			// Reads only the first line, such as "MemTotal: 2048000 kB". Field 1 is the kB count,
			// and times 1024 it gives bytes. An IOException returns 0.
			line = bufferedReader.readLine();// meminfo
			fields = line.split("\\s+");
			initial_memory = Integer.parseInt(fields[1]) * 1024L;
			bufferedReader.close();
		} catch (IOException e) {
			LogUtil.e(e);
		}

		return initial_memory;
	}
	
	
	public static boolean isThresholdMemory() {
		boolean isThreshold = false;
		long startTime = System.currentTimeMillis();
		long memory = getTotalMemory();
		// When total memory comes back as 0, the check is skipped and the result is false.
		if(memory != 0){
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			ActivityManager am = (ActivityManager) Tao800Application.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			am.getMemoryInfo(info);
			// This works out to the threshold plus one percent of total memory. With 2,000,000,000
			// total and a 100,000,000 threshold, minMemory is 120,000,000 bytes.
			long minMemory = (long)((info.threshold/(memory*1.0)+0.01)*memory); //阈值比例增加0.01，作为参考值
			// Falling to or below that level flushes the image cache and returns true.
			if(info.availMem <= minMemory){
				Tao800Application.imageFetcher.flushCache();
				isThreshold = true;
			}
			
		}
		return isThreshold;
		
	}
	
	
	
	/**
	 * 释放内存
	 */
	public static void releaseMemory() {
		// Flushes the image cache, then asks the system to kill background processes for each
		// package in processes ranked less important than IMPORTANCE_SERVICE, meaning a larger
		// importance value.
		Tao800Application.imageFetcher.flushCache();
		ActivityManager activityMgr = (ActivityManager) Tao800Application.getInstance().getSystemService(
				Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = activityMgr.getRunningAppProcesses();
		if (!Tao800Util.isEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				ActivityManager.RunningAppProcessInfo apinfo = list.get(i);

				String pkgList[] = apinfo.pkgList;
				if (apinfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					for (int j = 0; j < pkgList.length; j++) {
						
						// restartPackage runs only below FROYO, while killBackgroundProcesses runs
						// on every API level.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
							activityMgr.restartPackage(pkgList[j]);
						}
						activityMgr.killBackgroundProcesses(pkgList[j]);
					}
				}
			}
		}

	}
	
	/**
	 * 获取已安装的应用
	 * 
	 * @param _activity
	 * @return app list
	 */
	public static List<MyApplicationInfo> getAllInstalledPages(
			Activity _activity) {
		PackageManager _pm = _activity.getPackageManager();
		List<MyApplicationInfo> myApplicationInfos = new ArrayList<MyApplicationInfo>();
		// GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data.
		List<PackageInfo> infos = _pm.getInstalledPackages(
				PackageManager.GET_UNINSTALLED_PACKAGES);
		for (int i = 0; i < infos.size(); i++) {
			// System apps are skipped, and each remaining app is recorded with its label, package
			// name and version name.
			if ((infos.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			} else {
				MyApplicationInfo myfo = new MyApplicationInfo();
				myfo.name = infos.get(i).applicationInfo.loadLabel(
						_activity.getPackageManager()).toString();
				myfo.packageName = infos.get(i).packageName;
				myfo.version = infos.get(i).versionName;
				myApplicationInfos.add(myfo);
			}

		}
		return myApplicationInfos;
	}

}
