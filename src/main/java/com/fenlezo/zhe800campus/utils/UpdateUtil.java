/*
 * Fetches version and feature data from the server and applies it. checkBackgroundDate sends a GET
 * with platform, partner, product and city parameters. On a 200 reply it passes the same body
 * first to checkUpdate, which may show an update dialog, and then to checkAbout, which copies
 * feature switches into static fields on Tao800Application. updateBefore is separate: it registers
 * a database upgrade hook that rewrites two preferences and empties the push_message table.
 */
package com.fenlezo.zhe800campus.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.Database;
import com.fenlezo.android.framework.update.RemoteStableVersion;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.components.CustomDialog;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.config.Tao800API;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {
	/**
	 * 检测更新
	 * 
	 * @param context
	 * @param fromSettings
	 *            (true从设置---更新 检测更新)
	 */
	public static void checkBackgroundDate(final Activity context,
			final boolean fromSettings) {
		ParamBuilder pb = new ParamBuilder();
		pb.append("platform", "android");
		pb.append("trackid", Config.PARTNER_ID);
		pb.append("product", Config.PRODUCT_TAG);
		// Sends cityid "1" whenever Settings.city is null.
		pb.append("cityid", Settings.city == null ? "1" : Settings.city.id);

		LogUtil.d("-----url------"
				+ Tao800API.parseGetUrl(pb.getParamList(),
						Config.REMOTE_VERSION_URL));

		ServiceManager.getNetworkService().get(Tao800API.parseGetUrl(pb
				.getParamList(), Config.REMOTE_VERSION_URL),
				new NetworkService.ICallback() {

					@Override
					public void onResponse(int statusCode, String data) {
						// Replies with any other status are dropped with no log or retry, so
						// nothing is updated.
						if (statusCode == 200) {
							try {
								// The update check runs before the body is parsed here. getBoolean
								// throws when "recommend" is missing or not a boolean; that
								// exception is caught below, so checkAbout is skipped but a dialog
								// may already be showing.
								checkUpdate(context, data, fromSettings);
								JSONObject jObj = new JSONObject(data);
								Tao800Application.RECOMSHOW=jObj.getBoolean("recommend");
								checkAbout(jObj);
							} catch (JSONException e) {
								LogUtil.e(e);
							}

						}

					}
				});

	}

	/**
	 * 判断更新
	 * 
	 * @param context
	 * @param updateStr
	 */
	public static void checkUpdate(final Activity context, String updateStr,
			boolean fromSettings) {
		// A null result is taken as no newer version. In that case only a check started from
		// settings gives feedback, a toast saying the app is already current.
		final RemoteStableVersion.Partner result = ServiceManager
				.getUpdateService().checkVersionSync(updateStr);
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		if (result != null) {
			builder.setCancelable(false).setTitle(R.string.update_tip);
			LinearLayout fLayout = new LinearLayout(context);
			fLayout.setOrientation(LinearLayout.VERTICAL);
			ScrollView sv = new ScrollView(context);
			ViewGroup.LayoutParams layoutParamSv = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			sv.setLayoutParams(layoutParamSv);
			TextView tv = new TextView(context);
			// Line breaks arrive as the two characters backslash and n and are turned into real
			// newlines, so raw text a\nb shows as two lines.
			tv.setText(result.description.replace("\\n", "\n"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(10, 10, 10, 10);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(layoutParams);
			sv.addView(tv);
			fLayout.addView(sv);
			builder.setContentView(fLayout);

			// 点击确定
			builder.setPositiveButton(R.string.confirm,
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							ServiceManager.getUpdateService().preDownload(
									context,
									R.layout.download_notification,
									R.id.down_pb,
									R.id.down_tv,
									R.id.down_img,
									R.drawable.icon,
									context.getString(R.string.update_failure),
									context.getString(R.string.update_success),
									context.getString(R.string.downloading),
									R.drawable.icon, context.getClass());
							// 强制更新时关闭当前页面
							if (result.mustUpdate) {
								context.finish();
							}
						}

					});

			// 点击取消
			builder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
							// For a mandatory update, declining also closes the page, so the user
							// cannot stay on it without updating.
							if (result.mustUpdate) {
								context.finish();
							}
						}
					});
			// The reply can arrive after the user has left the page, so the dialog is not attached
			// to an activity that is already finishing.
			if (!context.isFinishing()) {
				builder.create().show();
			}
		} else {
			if (fromSettings) {
				Tao800Util.showToast(context, "当前已经是最新版本");
			}
		}
	}

	/**
	 * 数据库升级时删除 push_message
	 */
	public static void updateBefore() {
		// This only registers the listener; the body runs later, when Database calls onUpgrade.
		Database database = ServiceManager.getDatabaseManager().openDatabase(Config.DEFAULT_DATABASE);
		database.setOnUpgradeListener(new Database.DatabaseOnUpgradeListener() {
			public void onUpgrade(SQLiteDatabase sqLiteDatabase) {
				//修改为新的导航页面
				PreferencesUtils.putString("has_guide", "");

				PreferencesUtils.putString("has_add_91", "true");

				// The two preference writes come first so they stay in place even if the delete
				// fails. A failing delete is only logged and does not abort the listener.
				try {
					String sql = "DELETE FROM push_message";
					sqLiteDatabase.execSQL(sql);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});
	}

	public static void checkAbout(JSONObject object) {
		try {
			// A missing "tips" array throws, is logged, and changes nothing; entries whose key
			// matches none of the four below are ignored.
			JSONArray jsonArray = object.getJSONArray("tips");
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				if ("tao800.closelogin.url".equals(jsonObject.optString("key"))) {
					String contentUrl = jsonObject.optString("content");
					// IsTaoBaoLoginClose is only ever set to true here. When content equals this
					// fixed URL, the existing flag and stored URL are left unchanged.
					if (!"http://passport.example/sso/partner_login/taobao"
							.equals(contentUrl)) {
						Tao800Application.IsTaoBaoLoginClose = true;
						Tao800Application.TaoBaoCloseUrl = contentUrl;
					}
				}
				if ("tao800.deals.comingsoon".equals(jsonObject.optString("key"))) {
					Tao800Application.IsBoutiqueComingSoon = jsonObject
							.optBoolean("content");
					// The flag is stored before the broadcast so receivers read the new value.
					// optBoolean yields false for missing or non-boolean content, and the
					// broadcast goes out each time the key appears.
					Intent intent = new Intent();
					intent.setAction("coming_soon_action");
					Tao800Application.globleContext.sendBroadcast(intent);
				}
				if ("tao800.deals.begintime".equals(jsonObject.optString("key"))) {
					// optInt yields 0 when content is missing or not numeric.
					Tao800Application.IsBoutiqueBegin = jsonObject
							.optInt("content");
				}
				if ("tao800.school.zhaopin".equals(jsonObject.optString("key"))) {
					Tao800Application.IsSchoolTakeJob = jsonObject
							.optBoolean("content");
				}
			}
		} catch (JSONException e) {
			LogUtil.e(e);
		}
	}
}
