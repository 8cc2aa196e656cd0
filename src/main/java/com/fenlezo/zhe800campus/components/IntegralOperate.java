/*
 * Awards and reports user points and runs the daily check-in against remote endpoints, then tells
 * the user the outcome through toasts or callbacks. addIntegral starts a background task that
 * builds a point URL with getUrl, fetches it, and on the UI thread chooses a success or failure
 * toast from the JSON status. getUserIntegral merges overlapping balance requests through the
 * shared static callback list, so that only one request is in flight at a time. goSignIn routes
 * users who are not logged in or not activated to other screens, and otherwise posts a check-in
 * whose reply parseResult turns into a callback, a toast or a navigation step.
 */
package com.fenlezo.zhe800campus.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.UserAccountBindActivity;
import com.fenlezo.zhe800campus.activities.UserLoginActivity;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralOperate {

    public static final String TYPE_ACTIVITE_REGIST = "tao800-Invited_register";//邀请注册
    public static final String TYPE_DEAL_IN_SHARE = "tao800-deal_share";//特卖分享
    public static final String TYPE_SIGN_IN_SINA = "tao800-sign_in_sina";//分享到新浪微博
    public static final String TYPE_RECOMMEND_DOWNLOAD = "zhe-app_recommend_download";//推荐应用下载
    public static final String TYPE_TRADE_RETURN_SCORE = "trade_return_score";//购买返积分
    /**
     * Shared by every instance: the first caller of getUserIntegral sends the request, later
     * callers only queue here, and the list is cleared once the response has been delivered to
     * every entry.
     */
    public static List<IntegralCallBack> integralCallBacks = new ArrayList<IntegralCallBack>();


    /**
     * Only the first extra argument is used, as the invite code for invite registrations; with
     * none, an empty message is passed on.
     */
    public void addIntegral(String type, String... msgs) {
        String msg = "";
        if (null != msgs && msgs.length > 0) {
            msg = msgs[0];
        }

        new AddIntegralTask(type, msg).execute();
    }

    private class AddIntegralTask extends AsyncTask<String, Void, String> {
        private String msg;
        private String type;

        public AddIntegralTask(String type, String msg) {
            this.type = type;
            this.msg = msg;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The result stays null when the fetch throws, and getObj then yields null, which
            // leads to the network-error toast.
            String resultStr = null;
            try {
                if (Session2.getLoginUser() == null) {
                    // With no logged-in user, no request is made; "{}" parses to an object without
                    // status, so optInt falls back to -1 and the failure path runs.
                    resultStr = "{}";
                } else
                    resultStr = ServiceManager
                            .getNetworkService().getSync(getUrl(type, msg));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // Invite registrations finish silently, whatever the server answered.
            if (type.equals(TYPE_ACTIVITE_REGIST)) {
                return;
            }
            JSONObject obj = getObj(result);
            if (obj == null) {
                Tao800Util.showToast(Application.getInstance(), "网络连接错误");
            } else {
                int status = obj.optInt("status", -1);
                // Success here is an integer status of 0, unlike the balance endpoint, which uses
                // a boolean status.
                if (status == 0) {
                    int score = obj.optInt("operation_score");
                    showSuccessToast(type, score, msg);
                } else {
                    showFailedToast(type, msg);
                }
            }
        }
    }


    /**
     * Only the deal-share and Weibo-share types show a toast, with the points granted, for example
     * "获赠5个积分" for an operation_score of 5; other types stay silent.
     */
    private void showSuccessToast(String type, int score, String msg) {
        if (type.equals(TYPE_DEAL_IN_SHARE)) {
            Tao800Util.showToast(Application.getInstance(), "分享成功，获赠" + score + "个积分！");
        } else if (type.equals(TYPE_SIGN_IN_SINA)) {
            Tao800Util.showToast(Application.getInstance(), "成功分享到新浪微博,获赠" + score + "个积分");
        }
    }

    private void showFailedToast(String type, String msg) {
        // For the two share types, a plain share-success toast without points is shown when the
        // server does not grant points.
        if (type.equals(TYPE_DEAL_IN_SHARE) || type.equals(TYPE_SIGN_IN_SINA)) {
            Tao800Util.showToast(Application.getInstance(), "分享成功！");
        }
    }

    /**
     * Returns null for null or empty input and for text that is not valid JSON, so callers only
     * need a null check.
     */
    public JSONObject getObj(String result) {
        JSONObject rObj = null;
        if (!StringUtil.isEmpty(result)) {
            try {
                rObj = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rObj;
    }

    private String getUrl(String type, String msg) {
        String url = "http://m.api.shop.example/integral/point?";
        // The point key is the type constant itself, so the server identifies the action by that
        // string.
        url = url + "point_key=" + type;
        if (TYPE_ACTIVITE_REGIST.equals(type)) {
            // the invite code is a base-36 number: user id followed by the two-digit month
            SimpleDateFormat format = new SimpleDateFormat("MM");
            String d = format.format(new Date());
            // Example: msg "9ht" parses to 12305, and in May the last two digits "05" match the
            // month, so user_id=123 is appended; in any other month no user_id is added at all.
            String cuid = Long.parseLong(msg, 36) + "";
            int subIndex = cuid.length();
            if (d.equals(cuid.substring(subIndex - 2, subIndex))) {
                url += "&user_id=" + cuid.substring(0, subIndex - 2);
            }
        } else {
            // Every type except invite registration needs a logged-in user, whose id becomes
            // user_id.
            if (!Session2.isLogin()) {
                return null;
            }
            url += "&user_id=" + Session2.getLoginUser().getId();
        }
        return url;
    }

    /****************************************积分相关操作**********************************************************/
    public void getUserIntegral(final Activity context, IntegralCallBack callback) {
        // Queue first and only fire the request for the first entry, so overlapping calls share
        // one response.
        integralCallBacks.add(callback);
        if (integralCallBacks.size() > 1) {
            return;
        }
        LogUtil.d("ICallback......getUserIntegral..........." + context + "callback.." + callback);
        // Reads the id from the login user, so a user must be logged in before this is called.
        String url = "http://m.api.shop.example/integral/user" + "?user_id=" + Session2.getLoginUser().getId();
        ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String result) {
                LogUtil.d("ICallback...........status..." + status + "result..." + result);
                for (int i = 0; i < integralCallBacks.size(); i++) {
                    LogUtil.d("ICallback..........." + i);
                    // Each queued callback receives the score as text, for example "120" for
                    // {"status":true,"score":120}, or "" for a non-200 status, an empty or "null"
                    // body, a false status or unparsable JSON.
                    if (status == 200 && !TextUtils.isEmpty(result) && !result.equals("null")) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            boolean ret = obj.optBoolean("status", false);
                            if (ret) {
                                int num = obj.optInt("score");
                                integralCallBacks.get(i).onIntegralBackListener(num + "");
                            } else {
                                integralCallBacks.get(i).onIntegralBackListener("");
                            }
                        } catch (JSONException e) {
                            LogUtil.e(e);
                            integralCallBacks.get(i).onIntegralBackListener("");
                        }
                    } else {
                        integralCallBacks.get(i).onIntegralBackListener("");
                    }
                }
                // Clearing after delivery lets the next getUserIntegral call start a new request.
                integralCallBacks.clear();
            }
        });
    }

    /**
     * 签到
     *
     * @param context
     * @param callBack
     */
    public void goSignIn(final Activity context, final SignResultCallBack callBack) {
        // Request code 4 is passed when opening the login screen; logged-in users who are not yet
        // active are sent to account binding instead of checking in.
        if (!Session2.isLogin()) {
            UserLoginActivity.invoke(context, 4);
        } else if (!Session2.getLoginUser().isActive()) {
            UserAccountBindActivity.invoke(context);
        } else {
            final ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage("签到中...");
            pd.show();
            HttpRequester hr = new HttpRequester();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("checkin", "1");
            params.put("check_phone", "1");
            params.put("channel", Tao800Util.getChannel());
            hr.setParams(params);
            // The request carries the cookie stored for the site's domain, which is the login
            // state the check-in endpoint reads.
            hr.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
            ServiceManager.getNetworkService().post("https://zapi.shop.example/checkins", new NetworkService.ICallback() {
                @Override
                public void onResponse(int status, String result) {
                    // The progress dialog is dismissed before parsing, whatever the HTTP status,
                    // so it never stays on screen.
                    pd.dismiss();
                    parseResult(context, result, callBack);
                }
            }, hr);
        }
    }

    /**
     * An empty reply shows the network-error toast; the callback is only invoked for status 1 or
     * 3, and every other outcome shows a toast, opens a screen or does nothing.
     */
    private void parseResult(final Activity context, String result, SignResultCallBack callBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (StringUtil.isEmpty(result)) {
            Tao800Util.showToast(context, R.string.label_net_error);
        } else {
            JSONObject obj = null;
            try {
                obj = new JSONObject(result);
                // A body with no status field reads as 0, so it takes the expired-login path.
                int status = obj.optInt("status");
                switch (status) {
                    case 1:
                        // 签到成功
                        params.put("score", obj.optString("score"));
                        params.put("day", obj.optString("day"));
                        params.put("current_score", obj.optString("current_score"));
                        params.put("tomorrow_score", obj.optString("tomorrow_score"));
                        // The "isSign" marker is today's date string followed by the user id, so a
                        // check-in is recorded per user per day.
                        Preferences.getInstance().save("isSign", DateUtil.getYearConcatDay() + Session2.getLoginUser().getId());
                        callBack.onSignedListener(true, params);
                        break;
                    case 0:
                        Tao800Util.showToast(context, "用户登录已经失效，请重新登录!");
                        Session2.getLoginUser().setLogin(false);
                        UserLoginActivity.invoke(context, 4);
                        break;
                    case -1:
                        UserAccountBindActivity.invoke(context);
                        break;
                    case 6:
                        UserAccountBindActivity.invoke(context, 1, 1);
                        break;
                    case 3:
                        Tao800Util.showToast(context, "今天已签过到了！");
                        Preferences.getInstance().save("isSign", DateUtil.getYearConcatDay() + Session2.getLoginUser().getId());
                        // An earlier check-in today is also reported as success, but with an empty
                        // params map, so listeners must not assume the score keys are present.
                        callBack.onSignedListener(true, params);
                        break;
                    case 2:
                        Tao800Util.showToast(context, "签到失败！");
                        break;
                    default:

                        break;
                }
            } catch (JSONException e) {
                Tao800Util.showToast(context, "服务器异常,稍候请重新尝试！");
                e.printStackTrace();
            }

        }
    }

    /**
     * Receives the point balance as a decimal string, or "" when it could not be read.
     */
    public interface IntegralCallBack {
        void onIntegralBackListener(String result);
    }

    public interface SignResultCallBack {
        void onSignedListener(boolean successed, Map<String, Object> params);
    }

}
