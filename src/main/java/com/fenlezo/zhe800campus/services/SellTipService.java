/*
 * Handles a sell-start alarm whose Intent action is a decimal millisecond timestamp. preTips adds
 * five minutes and formats the result with DateUtil.simpleDateFormat. It then loads the deals
 * stored in SellTipTable under that time string. If the "app_sell_flag" preference is off, no
 * notification is shown; otherwise showSellNotify posts one notification that counts the deals.
 * Either way the first deal is passed to SignSellTipUtil.unSign, and the service stops after each
 * start.
 */
package com.fenlezo.zhe800campus.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.DealWebViewActivity;
import com.fenlezo.zhe800campus.activities.UserFavoriteActivity;
import com.fenlezo.zhe800campus.beans.SellTipTable;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.SignSellTipUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Description :开售提醒
 */
public class SellTipService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with a null intent carries no alarm time, so only the stop below runs.
        if (intent != null) {
            String action = intent.getAction();
            preTips(action);
        }
        // All the work in preTips is synchronous, so the service can stop as soon as it returns.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }


    private void preTips(String action) {
        if (!TextUtils.isEmpty(action)) {
            try {
                // the action carries the alarm time; deals start 5 minutes later
                long tipTime = Long.parseLong(action) + 5 * 60 * 1000;
                Date d = new Date();
                d.setTime(tipTime);
                // The lookup matches by string, so it only finds deals whose stored time was
                // written with the same DateUtil.simpleDateFormat pattern.
                List<Deal> dealList = SellTipTable.getInstance().getDealListByTime(DateUtil.simpleDateFormat.format(d));
                if (!Tao800Util.isEmpty(dealList)) {
                    // The flag is stored as a string with default "true". Boolean.valueOf treats
                    // any other value, such as "false" or "off", as false, which turns the
                    // notification off.
                    if (!Boolean.valueOf(Preferences.getInstance().getDefault("app_sell_flag", "true"))) {
                        // With reminders turned off nothing is shown, but the first deal is still
                        // handed to stopTip, as in the notified branch.
                        stopTip(dealList.get(0));
                    } else {
                        StringBuilder tip = new StringBuilder("您有");
                        // For three deals this builds "您有3个宝贝将要在5分钟后开卖".
                        tip.append(dealList.size()).append("个宝贝将要在5分钟后开卖");
                        showSellNotify(tipTime, tip.toString(),dealList);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    private void showSellNotify(long time, String tx,List<Deal> dealList) {
        // The current time is cast to int, keeping its low 32 bits. The value is used as both the
        // notification id and the PendingIntent request code, so successive reminders don't
        // replace each other.
        int notifyId = (int) System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        StringBuilder mTittle = new StringBuilder(getString(R.string.app_name)).append(" - ").
                append(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))).append("点开卖提醒");
        StringBuilder tip = new StringBuilder(tx);
        Notification n = new Notification(R.drawable.icon, tip.toString(), System.currentTimeMillis());
        n.defaults = Notification.DEFAULT_ALL;
        n.flags = Notification.FLAG_AUTO_CANCEL;
        // A single deal opens its page directly, while several open the favorites list; the first
        // deal is attached as an extra in both cases.
        Intent intent = new Intent(this, dealList.size() == 1 ? DealWebViewActivity.class : UserFavoriteActivity.class);
        // The action holds the tip time, which makes intents from different reminders unequal.
        // FLAG_UPDATE_CURRENT then cannot overwrite the extras of another reminder's pending
        // intent.
        intent.setAction(String.valueOf(time));
        intent.putExtra("from_sell_tip", true);
        intent.putExtra("deal", dealList.get(0));
        intent.putExtra("webview_title", getString(R.string.webview_tittle));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        n.setLatestEventInfo(this, mTittle.toString(),
                tip.toString(), pendingIntent);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(notifyId, n);
        stopTip(dealList.get(0));
    }

    /**
     * This is the shared exit of both branches in preTips: the tip is removed for the given deal,
     * then the service stops.
     */
    private void stopTip(Deal deal) {
        SignSellTipUtil.unSign(deal);
        stopSelf();
    }
}
