/*
 * Fetches site settings in the background, parses them into a Site and saves them with the current
 * time in milliseconds as text. Only a successful save updates the saved-time preference and the
 * in-memory site; any failure, including unparseable text, is logged and changes nothing.
 */
package com.fenlezo.zhe800campus.task;

import android.os.AsyncTask;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.beans.TaoBaoSiteTable;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Site;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 * Fetches the site control settings and keeps them in TaoBaoSiteTable, the pref site_save_time
 * (ms) and Tao800Application.mTaobaoSite.
 */
public class SiteFilterTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String result = ServiceManager.getNetworkService().getSync(Tao800API.LOAD_SITE_INFO);
			Site site = new Site(new JSONObject(result));
			// The same timestamp text goes to both the table and the preference, so the two stay
			// matched.
			String now = String.valueOf(System.currentTimeMillis());
			if (TaoBaoSiteTable.getInstance().save(now, site)) {
				PreferencesUtils.putString("site_save_time", now);
				Tao800Application.mTaobaoSite = site;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}
}
