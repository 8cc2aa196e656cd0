/*
 * Loads splash data in two network steps on a background thread: first the start info JSON, then
 * the image at its largest-picture URL, decoded into a Drawable. The parsed info waits in a field
 * until onPostExecute. That method publishes the info and the picture together on the main thread,
 * and only when the picture decoded, so readers never see one without the other.
 */
package com.fenlezo.zhe800campus.task;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Startinfo;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * Fetches the start info and its largest picture; SplashActivity shows them once both are in
 * Tao800Application.startinfo and mSplashPic.
 */
public class SplashPicDataTask extends AsyncTask<Void, Void, Drawable> {
	private Startinfo startinfo;

	@Override
	protected Drawable doInBackground(Void... params) {
		try {
			String result = ServiceManager.getNetworkService().getSync(Tao800API.START_INFO);
			startinfo = new Startinfo(new JSONObject(result));
			HttpResponse response = ServiceManager.getNetworkService().getHttpClient().execute(new HttpGet(startinfo.imgLargestUrl));
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			InputStream is = entity.getContent();
			try {
				// Any status other than 200 falls through and returns null. The finally block
				// closes the stream on both paths.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return Drawable.createFromStream(is, null);
				}
			} finally {
				is.close();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Drawable pic) {
		if (pic != null) {
			Tao800Application.startinfo = startinfo;
			Tao800Application.mSplashPic = pic;
		}
	}
}
