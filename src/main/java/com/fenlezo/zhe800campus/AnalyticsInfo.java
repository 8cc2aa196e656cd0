/*
 * Supplies this app's values to the analytics base class: event-name codes, and getters for
 * location, user, city and phone number. Location and city getters read static Settings fields.
 * When a field is unset they first call the matching Settings init method, so the first report may
 * trigger that initialization. The user id comes from the Session2 login state and the phone
 * number from the system telephony service.
 */
package com.fenlezo.zhe800campus;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenlezo.android.framework.analytics.AbstractAnalyticsInfo;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.config.Settings;

public class AnalyticsInfo extends AbstractAnalyticsInfo {
    
    /**
     * Event codes passed to Analytics.onEvent as the event name; AdvanceActivity, for example,
     * reports EVENT_TOMORROW_LIST with a detail string.
     */
    public static final String EVENT_DEAL_DETIAL = "webview";
    public static final String EVENT_ZHI_BUY = "r";
    public static final String EVENT_FAVOR_DEAL = "f";
    public static final String EVENT_INTEGRATION_DEAL = "dscore";
    public static final String EVENT_SHARE = "s";
    public static final String EVENT_TAOBAO_ORDER = "t_order";
    public static final String EVENT_TAOBAO_CART = "t_cart";
    public static final String EVENT_TAOBAO_FREIGHT = "t_freight";
    public static final String EVENT_BACK_INTEGRATION_LOGIN = "t_scorelogin";
    public static final String EVENT_APP_COMMENT = "t_ss";
    public static final String EVENT_INVITE = "t_invite";
    public static final String EVENT_MYTB = "mytb";
    public static final String EVENT_MYTBS = "mytbs";
    public static final String EVENT_BOUTIQUE_LIST = "today";
    public static final String EVENT_TOMORROW_LIST = "tomorrow";
    public static final String EVENT_BANNER_CLICK = "b";
    public static final String EVENT_G_BANNER_CLICK = "gb";
    public static final String EVENT_LAUNCH_BANBER_DETAIL_CLICK = "lp";
    public static final String EVENT_TOMORROW_DEAL_CLICK = "tb";
    public static final String EVENT_SHAI = "shai";
    public static final String EVENT_HOT_BANNER_CLICK = "hot";
    public static final String EVENT_MEMBER_BUY_LOGIN = "t_buylogin";
    public static final String EVENT_FAVOR_SHOP = "fshop";
    public static final String EVENT_CHECK = "t_check";
    public static final String EVENT_NO_CHECK = "t_nocheck";
    public static final String EVENT_SHOP_DETAIL = "shop";
    public static final String EVENT_TAOBAO_LOGIN = "tao";
    public static final String EVENT_POLL = "poll";
    public static final String EVENT_RECOMMEND_SWITCH = "t_dailyset";
    public static final String EVENT_SELL_SWITCH = "t_clockset";
    public static final String EVENT_SELL_NOTIFY = "t_clock";
    public static final String EVENT_PUSH_CLICK = "pc";
    public static final String EVENT_PUSH_NOTCE_CHECH = "t_sm";
    public static final String CONFIRM_EXIT = "ce";
    
    public AnalyticsInfo(Context context) {
        super(context);
    }

    @Override
    public String getLogHeader() {
        return super.getLogHeader();
    }

    @Override
    protected String getLongitude() {
        // TextUtils.isEmpty covers both null and the empty string, so either one triggers
        // initLocation; the field is then returned as it stands, even if it is still empty.
        if (TextUtils.isEmpty(Settings.longitude)) {
            Settings.initLocation();
        }
        return Settings.longitude;
    }

    @Override
    protected String getLatitude() {
        // Same lazy check as getLongitude, using the same initLocation call.
        if (TextUtils.isEmpty(Settings.latitude)) {
            Settings.initLocation();
        }
        return Settings.latitude;
    }

    @Override
    protected String getUserId() {
        // Logged-out users report an empty string rather than null.
        return Session2.isLogin() ? Session2.getLoginUser().getId() : "";
    }

    @Override
    protected String getCityId() {
        // Only a null city triggers initCity; the id is read straight after, so initCity must
        // leave a city set.
        if (Settings.city == null) {
            Settings.initCity();
        }
        return Settings.city.id;
    }
    
    @Override
    protected String getPhoneNum() {
        // getLine1Number may return null or an empty string when the device does not know its
        // number.
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
        return tm.getLine1Number(); 
    }
}
