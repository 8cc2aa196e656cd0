/*
 * Application subclass that holds process-wide state in public static fields and sets the shared
 * pieces up in onCreate: an update hook, the activity stack list, the instance and base context,
 * the current network type and an image fetcher. Other classes read these statics directly, so
 * they are only valid after onCreate has run.
 */
package com.fenlezo.zhe800campus;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.image.ImageFetcher;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.models.Site;
import com.fenlezo.zhe800campus.models.Startinfo;
import com.fenlezo.zhe800campus.utils.NetworkUtil;
import com.fenlezo.zhe800campus.utils.UpdateUtil;

import java.util.ArrayList;
import java.util.List;

public class Tao800Application extends Application {
    
    public static final String COMING_SOON_ACTION = "coming_soon_action";
    public static final String CATEGORY_SWITCH_ACTION = "category_switch";
    public static int IsBoutiqueBegin ;
    public static boolean IsSchoolTakeJob = false;
    public static boolean IsBoutiqueComingSoon = false;
    public static String IsTaoBaoState;
    public static boolean IsTaoBaoLoginClose = false;
    public static String TaoBaoCloseUrl;
    public static int netType;
    public static List<Activity> globalActivityStack;
    public static Drawable mSplashPic;
    public static Startinfo startinfo;
    public static Context globleContext;
    public static Tao800Application instance;
    public static ImageFetcher imageFetcher;
    
    public static String IsSchemaBlacklist;
    public static Site mTaobaoSite;
    public static boolean RECOMSHOW;
    
    public static final String TAOBAO_APP_STATE_UPDATE = "update";
    public static final String TAOBAO_APP_STATE_NONE = "none";
 
    @Override
    public void onCreate() {
        super.onCreate();
        if(BuildConfig.DEBUG) {
            LogUtil.d("onCreate............");
        }
        // Called before the statics below are assigned, so it cannot rely on them.
        UpdateUtil.updateBefore();
        // Initial capacity only; the list grows past ten activities.
        globalActivityStack = new ArrayList<Activity>(10);
        instance = this;
        globleContext = getBaseContext();
        netType = NetworkUtil.getNetType(Tao800Application.this);
        
        //工具类初始化
        imageFetcher = new ImageFetcher(Tao800Application.this);
        // The 0.20f value sets the share of memory given to the fetcher's memory cache.
        imageFetcher.setMemCacheSizePercent(Tao800Application.this, 0.20f);
        clearExpiredCache(2);
    }

    @Override
    public void onLowMemory() {
        // Flushes the image cache before passing the low-memory signal on to the framework.
        imageFetcher.flushCache();
        super.onLowMemory();
    }
}
