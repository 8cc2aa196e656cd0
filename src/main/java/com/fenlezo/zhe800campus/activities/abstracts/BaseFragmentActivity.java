/*
 * Base activity that registers itself as the framework's current context when created. It reports
 * resume and pause to Analytics unless that is turned off. On every resume it records, in
 * Tao800Application.IsTaoBaoState, whether the installed Taobao app is older than the version line
 * of the configured Taobao site.
 */
package com.fenlezo.zhe800campus.activities.abstracts;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.models.Site;
import com.fenlezo.zhe800campus.utils.TaoBaoControlUtil;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {

	/*
	 * 是否开启自动调用onResume，onPause方法 true = open false = close
	 */
	private boolean enableAutoAnalysis = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.getInstance().currentContext = this;

	}

	public void setEnableAutoAnalysis(boolean enableAnalysis) {
		enableAutoAnalysis = enableAnalysis;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on each resume, so the state follows the app being installed or updated while
		// this activity was in the background.
		checkTaobaoVersion();
		if (enableAutoAnalysis) {
			Analytics.onResume(this);
		}
	}

	private void checkTaobaoVersion() {
		List<PackageInfo> packages = getPackageManager()
				.getInstalledPackages(0);
		PackageInfo taobaoInfo = null;
		for (PackageInfo pInfo : packages) {
			if ("com.taobao.taobao".equals(pInfo.packageName)) {
				taobaoInfo = pInfo;
				break;
			}
		}
		Site taoBaoSite = TaoBaoControlUtil.getTaoBaoSite();
		// The state is "update" only when the app is installed, a site is configured and the
		// installed versionCode is below siteVersionLine; for example 100 against 120 gives
		// "update". Every other case, including a missing site, gives "none".
		if (taobaoInfo == null) {
			Tao800Application.IsTaoBaoState = "none";
		} else if (taoBaoSite != null
				&& taobaoInfo.versionCode < taoBaoSite.siteVersionLine) {
			Tao800Application.IsTaoBaoState = "update";
		} else {
			Tao800Application.IsTaoBaoState = "none";
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (enableAutoAnalysis) {
			Analytics.onPause(this);
		}
	}
}
