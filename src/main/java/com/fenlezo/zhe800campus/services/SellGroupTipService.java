/*
 * Reads the group deals stored on the device and fetches their current data from the server in one
 * GET request. It then signs a sell tip for each returned deal that has oos 0 and whose begin_time
 * passes DateUtil.afterNowBetweenHours with 8. A deal that gets a tip, or already has one in
 * SellTipTable, is removed from SellGroupTable, so the stored list shrinks with each pass. The
 * service stops itself when the list is empty, or when the network callback ends, whatever its
 * status.
 */
package com.fenlezo.zhe800campus.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.beans.SellGroupTable;
import com.fenlezo.zhe800campus.beans.SellTipTable;
import com.fenlezo.zhe800campus.config.ParamBuilder;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.parser.ModelParser;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.SignSellTipUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

/**
 * Checks the stored group deals and signs sell tips for those in stock that start within 8 hours.
 */
public class SellGroupTipService extends Service {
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
        // The request is asynchronous, so stopping is left to checkSellGroupData and its callback
        // rather than done here.
        checkSellGroupData();
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkSellGroupData() {
        List<Deal> mDealList = SellGroupTable.getInstance().getAllDeal();
        if (Tao800Util.isEmpty(mDealList)) {
            // There is nothing to check, so the service ends without sending a request.
            stopSelf();
        } else {
            ParamBuilder params = new ParamBuilder();
            params.append("image_type", "all");
            StringBuilder sb = new StringBuilder();
            for (Deal deal :
                    mDealList) {
                // Each id gets a leading comma, and the first one is removed below; ids 12 and 34
                // build ",12,34" and send "12,34".
                sb.append(",").append(deal.id);
            }
            // deleteCharAt(0) is safe here because the list is non-empty, so the builder holds at
            // least one comma.
            params.append("ids", sb.deleteCharAt(0).toString());
            ServiceManager.getNetworkService().get(Tao800API.parseGetUrl(params.getParamList(), "http://m.api.shop.example/deals/prdofreminder.json"),
                    new NetworkService.ICallback() {
                        @Override
                        public void onResponse(int status, String result) {
                            if (status == 200) {
                                if (!TextUtils.isEmpty(result)) {
                                    // This list shadows the stored one; it holds the server's
                                    // current copies, and these are what the stock and time checks
                                    // read.
                                    List<Deal> mDealList = (List<Deal>) ModelParser.parseAsJSONArray(result, 106);
                                    if (!Tao800Util.isEmpty(mDealList)) {
                                        for (Deal mDeal :
                                                mDealList) {
                                            if (mDeal.oos == 0) {
                                                if (DateUtil.afterNowBetweenHours(mDeal.begin_time, 8)) {
                                                    tipAction(mDeal);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs for every status, so a failed or empty response still ends the
                            // service; the deals left in the table are checked again on the next
                            // start.
                            stopSelf();
                        }
                    });
        }
    }

    /**
     * Without an existing tip, the deal leaves the group table only if sign returns true, so a
     * failed sign keeps it for the next pass. An existing tip means the deal is already handled,
     * so it is only removed. Exceptions are logged, so one bad deal does not stop the loop in the
     * callback.
     */
    private void tipAction(Deal mDeal) {
        try {
            Deal tipDeal = SellTipTable.getInstance().getDealById(mDeal.id);
            if (tipDeal == null) {
                if (SignSellTipUtil.sign(mDeal)) {
                    SellGroupTable.getInstance().removeById(mDeal.id);
                }
            } else {
                SellGroupTable.getInstance().removeById(mDeal.id);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
