/*
 * Keeps app-wide startup state in static fields: the current city and the last known latitude and
 * longitude. `init` restores these from preferences and defaults first. It then submits a location
 * request, and the request's listener overwrites the fields and preferences as fixes and geocoded
 * addresses arrive. Startup also loads the local tables on a background thread, starts the sync
 * tasks, tries auto-login and registers the periodic notifications.
 */
package com.fenlezo.zhe800campus.config;

import android.annotation.TargetApi;
import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.location.MLocateFactory;
import com.fenlezo.android.framework.location.MLocationService;
import com.fenlezo.android.framework.util.AlarmSign;
import com.fenlezo.zhe800campus.beans.CategoryTable;
import com.fenlezo.zhe800campus.beans.CityTable;
import com.fenlezo.zhe800campus.beans.ReceiveAddressTable;
import com.fenlezo.zhe800campus.listener.OnLocatedListener;
import com.fenlezo.zhe800campus.models.City;
import com.fenlezo.zhe800campus.polling.PushPolling;
import com.fenlezo.zhe800campus.task.CategorySynchTask;
import com.fenlezo.zhe800campus.task.SiteFilterTask;
import com.fenlezo.zhe800campus.task.SplashPicDataTask;
import com.fenlezo.zhe800campus.thirdparty.weixin.WXAgent;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.utils.ScreenUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class Settings {
	
	/**
	 * String form of the latitude. It holds whatever `initLocation` read from "lat_history" until
	 * `saveLocation` replaces it with a fresh fix.
	 */
	public static String latitude;
	public static String longitude;

	/**
	 * Not null once `initCity` has run, because missing preferences fall back to defaults there.
	 */
	public static City city;
	
	/**
	 * Only a successful auto-login does anything: the response string is stored as the invite
	 * code. Timeouts and failures are ignored.
	 */
	private static class AutoLoginBaseCallBack implements Session2.IBaseCallBack{

		@Override
		public void onSuccess(String responeObj) {
			Tao800Util.saveInviteCode(responeObj);
		}

		@Override
		public void connectTimeout() {
		}

		@Override
		public void onFail(String responeObj) {
		}
		
	}
	
	/**
	 * `initCity` and `initLocation` run before `locating()` so the cached or default values are in
	 * place before any location callback can replace them.
	 */
	public static void init(Activity activity){
		initCity();
		initLocation();
		locating();
		initTable();
		ScreenUtil.setDisplay(activity);
		new SiteFilterTask().execute();
		new CategorySynchTask().execute();
		new SplashPicDataTask().execute();
		// 自动登录
		Session2.autoLogin(Tao800API.PASSPORT_LOGIN_URL, "zhe800.com", new AutoLoginBaseCallBack());
		//注册到微信
		WXAgent.regToWx();
		//设置周期通知
		registerAlarmNotify();
	}
	
	public static void initCity(){
		String cityid = PreferencesUtils.getString("cityid");
		String cityname = PreferencesUtils.getString("cityname");
		// Each value is defaulted on its own. With nothing stored the city becomes ("1", "北京"). A
		// stored id with an empty name keeps that id but gets the default name.
		cityid = TextUtils.isEmpty(cityid) ? "1" : cityid;
		cityname = TextUtils.isEmpty(cityname) ? "北京" : cityname;
		city = new City(cityid,cityname);
	}
	
	public static void initLocation(){
		latitude = PreferencesUtils.getString("lat_history");
		longitude = PreferencesUtils.getString("lng_history");
	}
	
	/**
	 * An unknown locality, where `getCityByName` returns null, leaves both the field and the
	 * preferences unchanged.
	 */
	public static void saveCity(String localityName){
		City c = CityTable.getInstance().getCityByName(localityName);
		if(c != null){
			city = c;
			PreferencesUtils.putString("cityid", c.id);
			PreferencesUtils.putString("cityname", c.name);
		}
	}
	
	/**
	 * `location` must be non-null. The listener checks this before calling.
	 */
	public static void saveLocation(Location location){
		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());
		PreferencesUtils.putString("lat_history", latitude);
		PreferencesUtils.putString("lng_history", longitude);
	}

	/**
	 * 在Notify前，一定要先初始化AlarmSign的AlarmTime
	 */
	public static void registerAlarmNotify() {
		// Both notify setters below receive this same sign, so its alarm time must be set before
		// either of them.
		AlarmSign sign = new AlarmSign(Application.getInstance());
		sign.setAlarmTime();
		Tao800Util.setOrdersJifeNotify(sign);
		Tao800Util.setSellGroupNotify(sign);
		new PushPolling().start();
	}

	/**
	 * Default listener used by `locating` when no listener is passed. A null fix or a null address
	 * is ignored.
	 */
	private static class LocationListener extends OnLocatedListener{

		@Override
		protected void onLocated(Location location) {
			if(location != null){
				saveLocation(location);
			}
		}

		@Override
		protected void onGeocoded(MAddress mAddress) {
			if(mAddress != null){
				saveCity(mAddress.locality);
			}
		}
	}
	
	/**
	 * 将数据库预加载（Category、City、ReceiveAddress）
	 */
	private static void initTable(){
		// Loading runs on a new thread, so `init` returns before the three tables are ready.
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						CategoryTable.getInstance().init();
						CityTable.getInstance().init();
						ReceiveAddressTable.getInstance().init();
					}
				}
		).start();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void iniStrictModet(){
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads()
		.detectDiskWrites()
		.detectNetwork() // or .detectAll() for all detectable problems
		.penaltyLog()
		.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		.detectLeakedSqlLiteObjects()
		.penaltyLog()
		.penaltyDeath()
		.build());
	}
	

	/**
	 * 定位
	 * @param geoers
	 */
	public static void locating(OnLocatedListener... geoers){
		// Only the first listener passed is used and any others are ignored. With no arguments the
		// default `LocationListener` is used.
		MLocationService.create(Application.getInstance())
								.setLocateTypes(MLocateFactory.LocateType.baidu_location,
								MLocateFactory.LocateType.amap_location)
							    .setMLocationListener(geoers.length == 0 ? new LocationListener() : geoers[0])
								.submit();
	}
}
