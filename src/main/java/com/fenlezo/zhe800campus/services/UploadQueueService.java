/*
 * Uploads a post with its images as one POST request and reports progress in a status-bar
 * notification. Before starting the service with a parcelable list under "mImage", callers set the
 * subject, content, URL and order id through the static setters. Those values are static, so they
 * outlast any single service instance. preUplode builds the parameters, adding each image path as
 * a File named attachment_1 to attachment_n. It posts a starting notification, then doUpload sends
 * the request with the cookie for zhe800.com. The callback reads the JSON "status", updates the
 * same notification to success or failure, shows a toast and stops the service.
 */
package com.fenlezo.zhe800campus.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.PostNoteActivity;
import com.fenlezo.zhe800campus.models.UploadImg;
import com.fenlezo.zhe800campus.utils.NetworkUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadQueueService extends Service {
    private Queue<UploadImg> queue = new LinkedList<UploadImg>();
    /**
     * Replaced by the image list of each start intent.
     */
    private ArrayList<UploadImg> mList;
    private HttpRequester mHttpRequester;
    /**
     * These four statics are shared by all instances and must be set before the service is
     * started; until a setter runs again, each one keeps the value from the previous post.
     */
    private static String mThemeContent;
    private static String mImgContent;
    private static String mUploadUrl;
    private static String mOrderId;
    /**
     * Reused for every upload and passed to mHttpRequester in doUpload.
     */
    private Map<String, Object> mParams;
    private NotifyAction mNotifyAction;
    private static int index;

    @Override
    public void onCreate() {
        super.onCreate();
        mHttpRequester = new HttpRequester();
        mParams = new HashMap<String, Object>();
        // The stored intent opens PostNoteActivity; setContent uses it only when its isFlags
        // argument is true.
        mNotifyAction = new NotifyAction(this, new Intent(this, PostNoteActivity.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mList = intent.getParcelableArrayListExtra("mImage");
            if (!Tao800Util.isEmpty(mList)) {
                // A missing or empty image list starts no upload.
                preUplode();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void setThemeContent(String thems) {
        mThemeContent = thems;
    }

    public static void setImgContent(String img) {
        mImgContent = img;
    }

    public static void setUrl(String url) {
        mUploadUrl = url;
    }

    public static void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    private void preUplode() {
        if (NetworkUtil.isConnected(this)) {
            // Clearing matters when a shorter list follows a longer one; after a post with 3
            // images, a 2-image post would otherwise still send attachment_3.
            mParams.clear();
            mParams.put("subject", mThemeContent);
            mParams.put("content", mImgContent);
            mParams.put("order_id", mOrderId);
            for (int i = 0; i < mList.size(); i++) {
                // Keys are 1-based, so the image at index 0 is sent as attachment_1.
                mParams.put("attachment_" + (i + 1), new File(mList.get(i).mImgUrl));
            }
            // The notification is shown before the request goes out, so it is visible while the
            // upload runs.
            mNotifyAction.preUpload();
            doUpload();
        } else {
            // Without a connection the service stops at once and only a toast is shown; no
            // notification is posted.
            stopSelf();
            Tao800Util.showToast(this, getString(R.string.label_net_error));
        }
    }


    private void doUpload() {
        mHttpRequester.setParams(mParams);
        // The cookie for the domain is attached to the request, so the server receives the user's
        // session with the post.
        mHttpRequester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
        ServiceManager.getNetworkService().post(mUploadUrl, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String result) {
                LogUtil.d("-------result------"+result);
                // HTTP 200 only means a body came back; the "status" field inside that JSON
                // decides success.
                if (status == 200){
                    try {
                        JSONObject object = new JSONObject(result);
                        // When the JSON status is not 200, the first entry of "errors" becomes the
                        // toast; a missing or empty array falls back to the generic failure text.
                        JSONArray objError = object.optJSONArray("errors");
                        int mStatus = object.optInt("status");
                        if(mStatus == 200){
                            mNotifyAction.finishUpLoad();
                            Tao800Util.showToast(Tao800Application.getInstance(), "晒单成功");
                            // The event carries the order id and is flushed right away, before the
                            // service stops.
                            Analytics.onEvent(Tao800Application.getInstance(), "shai", "d:" + mOrderId);
                            Analytics.flush();
                        }else {
                            mNotifyAction.upLoadFailed();
                            if (objError != null){
                                if (objError.length() > 0){
                                    Tao800Util.showToast(Tao800Application.getInstance(), objError.optString(0));
                                }else {
                                    Tao800Util.showToast(Tao800Application.getInstance(), "晒单失败");
                                }
                            }else {
                                Tao800Util.showToast(Tao800Application.getInstance(), "晒单失败");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mNotifyAction.upLoadFailed();
                        Tao800Util.showToast(Tao800Application.getInstance(), "晒单失败");
                    }
                    // Stops after any 200 response, whether it succeeded or failed; other HTTP
                    // statuses stop in the else branch below.
                    stopSelf();
                }else {
                    mNotifyAction.upLoadFailed();
                    Tao800Util.showToast(Tao800Application.getInstance(), "晒单失败");
                    stopSelf();
                }
            }
        }, mHttpRequester);
    }

    /**
     * Wraps one reusable Notification. Each state method sets its icon, flags, ticker and text,
     * then reposts it under the same tag and id.
     */
    class NotifyAction {

        private Notification notification;
        private Intent mIntent;
        private PendingIntent pendingIntent;
        private Context mContext;
        private NotificationManager notificationManager;

        public NotifyAction(Context context, Intent intent) {
            mContext = context;
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification();
            mIntent = intent;
        }

        /**
         * isFlags chooses between the stored activity intent and an empty Intent. Request code 0
         * with FLAG_UPDATE_CURRENT means each call updates the same PendingIntent instead of
         * creating a new one.
         */
        private void setContent(String tittle, String content, boolean isFlags) {
            if (isFlags) {
                pendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            notification.setLatestEventInfo(mContext, tittle, content, pendingIntent);
        }

        public void preUpload() {
            notification.icon = R.drawable.icon;
            // FLAG_NO_CLEAR keeps the notification from being swiped away while the upload runs;
            // finishUpLoad and upLoadFailed switch it to FLAG_AUTO_CANCEL.
            notification.flags = Notification.FLAG_NO_CLEAR;
            notification.tickerText = "开始上传图片";
            setContent(mContext.getString(R.string.app_name), "开始上传", false);
            noticeMyMsg();
        }

        /**
         * No ticker is set here, so the Notification keeps whatever tickerText the last state left
         * in it.
         */
        public void uploading() {
            notification.icon = R.drawable.icon;
            notification.flags = Notification.FLAG_NO_CLEAR;
            setContent(mContext.getString(R.string.app_name), "正在上传", false);
            noticeMyMsg();
        }

        public void finishUpLoad() {
            notification.icon = R.drawable.icon;
            // Auto-cancel lets a tap dismiss the result notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.tickerText = "图片上传成功";
            setContent(mContext.getString(R.string.app_name), "晒单成功", false);
            noticeMyMsg();
        }

        public void upLoadFailed() {
            notification.icon = R.drawable.icon;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.tickerText = "图片上传失败";
            setContent(mContext.getString(R.string.app_name), "晒单失败", false);
            noticeMyMsg();
        }

        private void noticeMyMsg() {
            if (notification != null) {
                // The fixed tag "uploadMsg" and id 0 make each state replace the previous upload
                // notification instead of adding a new one.
                notificationManager.notify("uploadMsg", 0, notification);
            }
        }

    }
}
