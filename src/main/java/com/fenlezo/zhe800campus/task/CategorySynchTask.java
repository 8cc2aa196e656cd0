/*
 * Downloads the category list on a background thread and stores the raw text in CategoryTable.
 * Then, on the main thread, it broadcasts the category switch action only when that store step was
 * reached.
 */
package com.fenlezo.zhe800campus.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.beans.CategoryTable;
import com.fenlezo.zhe800campus.config.Tao800API;

/**
 * Fetches the category list into CategoryTable, then tells the open screens with the
 * category_switch broadcast.
 */
public class CategorySynchTask extends AsyncTask<Void, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			String result = ServiceManager.getNetworkService().getSync(Tao800API.CATEGORY_URL);
			// Empty or null text counts as failure, so the table keeps its old data and no
			// broadcast goes out.
			if (!TextUtils.isEmpty(result)) {
				CategoryTable.getInstance().replaceData(result);
				return true;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean synched) {
		if (synched) {
			Application.getInstance().sendBroadcast(new Intent(Tao800Application.CATEGORY_SWITCH_ACTION));
		}
	}
}
