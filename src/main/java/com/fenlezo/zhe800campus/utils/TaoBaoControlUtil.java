/*
 * Returns the stored Site, using the in-memory copy before the table. It starts a SiteFilterTask
 * to refresh when no save time is recorded or the last save is at least eight hours (28,800,000
 * ms) old.
 */
package com.fenlezo.zhe800campus.utils;

import android.text.TextUtils;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.beans.TaoBaoSiteTable;
import com.fenlezo.zhe800campus.models.Site;
import com.fenlezo.zhe800campus.task.SiteFilterTask;

public class TaoBaoControlUtil {
	public static Site getTaoBaoSite(){
		String date = PreferencesUtils.getString("site_save_time");
		Site site = null;
		// With no save time, this call returns null while the task runs. A save time that cannot
		// be parsed lands in the catch and also gives null.
		if(TextUtils.isEmpty(date)){
			new SiteFilterTask().execute();//执行site控制任务
		}else{
			try{
				if(Tao800Application.mTaobaoSite == null){//如果全局变量不存在
					site = TaoBaoSiteTable.getInstance().getTaoBaoSite();
				}else{
					site  = Tao800Application.mTaobaoSite;
				}
				if(System.currentTimeMillis()-Long.valueOf(date)>=28800000L){
					new SiteFilterTask().execute();//执行site控制任务
				}
			}catch(Exception e){
				LogUtil.e(e);
				site = null;
			}
		}
		return site;
	}

}
