/*
 * Lists recommended apps with icon, name and summary, and turns a row tap into an APK download
 * whose progress appears as a status-bar notification. getView binds each RecomApp and passes the
 * tap to downloadApk. downloadApk checks connectivity and the app name, records the app for a
 * logged-in user, builds the install intent for the target file, and starts FileDownload with a
 * DownloadHandler. The handler forwards PROGRESS, DONE and FAILED messages to a single
 * NotifyAction, which mutates and reposts the same notification, tagged with the app name, at each
 * stage. Icons load through the hosting RecomsActivity's image fetcher, so the adapter must be
 * created with that activity.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.file.FileHelper;
import com.fenlezo.android.framework.net.FileDownload;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.RecomsActivity;
import com.fenlezo.zhe800campus.beans.MyApplicationInfoTable;
import com.fenlezo.zhe800campus.models.MyApplicationInfo;
import com.fenlezo.zhe800campus.models.RecomApp;
import com.fenlezo.zhe800campus.utils.NetworkUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.io.File;
import java.util.Calendar;

public class RecomAdapter extends AbstractListAdapter<RecomApp> {

    public RecomAdapter(Activity context) {
        super(context);
    }

    /**
     * Inflates without a parent, so the row root's XML layout parameters are not applied.
     */
    private View newView() {
        return LayoutInflater.from(mContext).inflate(R.layout.item_recom, null);
    }

    /**
     * Empties the inherited list in place without notifying observers.
     */
    public void release() {
        if (!Tao800Util.isEmpty(getList())) {
            getList().clear();
        }
    }

    /**
     * Caches the row's three child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView appPic;
        TextView appName;
        TextView appSummary;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecomApp recomApp = getList().get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = newView();
            holder = new ViewHolder();
            holder.appPic = (ImageView) convertView
                    .findViewById(R.id.recom_item_pic);
            holder.appName = (TextView) convertView
                    .findViewById(R.id.recom_item_name);
            holder.appSummary = (TextView) convertView
                    .findViewById(R.id.recom_item_summary);
            // The tag is set only when a row is first inflated, so after recycling it holds the
            // icon URL of whichever item first created the row.
            holder.appPic.setTag(recomApp.iconUrl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.appName.setText(recomApp.name);
        // Falls back to the name when the summary is empty; the second line is blank only if both
        // are empty.
        holder.appSummary
                .setText(TextUtils.isEmpty(recomApp.summary) ? recomApp.name
                        : recomApp.summary);
        // The cast requires the hosting activity to be a RecomsActivity; any other host throws
        // ClassCastException when an icon URL is present.
        if (!TextUtils.isEmpty(recomApp.iconUrl)) {
            ((RecomsActivity) mContext).mImageFetcher.loadImage(recomApp.iconUrl,
                    holder.appPic);
        }
        // The listener is replaced on every bind so the captured recomApp matches the row's
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadApk(recomApp);
            }
        });
        return convertView;
    }

    /**
     * Stops with a toast when offline or when the app has no name, because the name becomes both
     * the file name and the notification tag.
     */
    private void downloadApk(final RecomApp info) {
        if (!NetworkUtil.isConnected(mContext)) {
            Tao800Util.showToast(mContext, R.string.label_net_error);
        } else if (TextUtils.isEmpty(info.name)) {
            Tao800Util.showToast(mContext, R.string.recom_download_fail_noname);
        } else {
            // Only logged-in users get a record saved. It is keyed by package name, so downloading
            // the same package again saves under the same key.
            if (Session2.isLogin()) {
                MyApplicationInfo myInfo = new MyApplicationInfo();
                myInfo.name = info.name;
                myInfo.packageName = info.packageName;
                myInfo.version = info.version;
                myInfo.userId = Session2.getLoginUser().getId();
                MyApplicationInfoTable.getInstance().save(myInfo.packageName,
                        myInfo);
            }
            FileDownload fd = new FileDownload(mContext);
            // Wrapping in File and calling getName keeps only the last path segment. For example,
            // a name of "a/b" gives "b.apk", so the file name contains no directories.
            final String name = new File(info.name + ".apk").getName();
            // The install intent is built for this path under the app's files directory, while
            // FileDownload receives only the bare name.
            String fielpath = Application.getInstance().getFilesDir()
                    .getAbsolutePath()
                    + File.separator
                    + name;
            NotifyAction notifyAction = new NotifyAction(info,
                    getInstallIntent(fielpath));
            // The notification is posted at 0% before the download starts, so later progress
            // messages update an existing entry.
            notifyAction.startDownload();
            // The no-argument Handler constructor binds to the looper of the thread running this
            // click, so download messages and notification updates are handled on that thread.
            fd.download(info.downloadUrl, name, new DownloadHandler(
                    notifyAction));
        }
    }

    private String getSaveApplicationInfoTime() {
        final Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR)).concat(
                String.valueOf(calendar.get(Calendar.DAY_OF_YEAR)));
    }

    /**
     * Static, so it holds no implicit adapter reference of its own; it reaches the adapter only
     * through the NotifyAction it wraps.
     */
    private static final class DownloadHandler extends Handler {
        private NotifyAction mNotify;

        public DownloadHandler(NotifyAction notification) {
            mNotify = notification;
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes other than these three are ignored. For PROGRESS, arg1 is shown as the
            // percentage, so an arg1 of 40 displays as "40%".
            switch (msg.what) {
            case FileDownload.PROGRESS:
                mNotify.updateProgress(msg.arg1);
                break;

            case FileDownload.DONE:
                mNotify.finishDownload();
                break;

            case FileDownload.FAILED:
                mNotify.downloadFailed();
                break;
            }
        }

    };

    /**
     * Holds one Notification object that every stage mutates and reposts. Because notify uses the
     * app name as tag and 0 as id, two downloads of apps with the same name share one status-bar
     * entry.
     */
    class NotifyAction {
        private NotificationManager notificationManager;
        private Notification notification;
        private PendingIntent pendingIntent;
        private Intent mIntent;
        private RecomApp minfo;

        public NotifyAction(RecomApp info, Intent aIntent) {
            minfo = info;
            notificationManager = (NotificationManager) mContext
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            notification = new Notification();
            mIntent = aIntent;
        }

        /**
         * Only the finished stage passes clickable as true, which points the tap at the install
         * intent; other stages attach an empty intent. Request code 0 with FLAG_UPDATE_CURRENT
         * updates a matching existing PendingIntent instead of creating another.
         */
        private void setContent(String tittle, String content, boolean clickable) {
            if (clickable) {
                pendingIntent = PendingIntent.getActivity(mContext, 0,
                        mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent blankIntent = new Intent();
                pendingIntent = PendingIntent.getActivity(mContext, 0,
                        blankIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            }
            notification.setLatestEventInfo(mContext, tittle, content,
                    pendingIntent);
        }

        /**
         * Shows a toast, then posts the initial 0% entry with the ticker text set once.
         */
        public void startDownload() {
            Tao800Util.showToast(mContext,
                    mContext.getResources().getString(
                            R.string.recom_downloading)
                            + minfo.name);
            notification.icon = R.drawable.downloading;
            notification.flags = Notification.FLAG_NO_CLEAR; // 不销毁
            notification.tickerText = mContext.getResources().getString(
                    R.string.recom_downloading) + minfo.name;
            setContent(
                    minfo.name,
                    mContext.getResources().getString(
                            R.string.recom_downloading_notify)
                            + mContext
                                    .getResources()
                                    .getString(
                                            R.string.recom_downloading_notify_progress)
                            + "0%", false);
            noticeMyMsg();
        }

        /**
         * tickerText is not changed here, so progress updates change only the content line. For
         * example, 40 shows the progress labels followed by "40%".
         */
        public void updateProgress(int mProgress) {
            notification.icon = R.drawable.downloading;
            notification.flags = Notification.FLAG_NO_CLEAR; // 不销毁
            setContent(
                    minfo.name,
                    mContext.getResources().getString(
                            R.string.recom_downloading_notify)
                            + mContext
                                    .getResources()
                                    .getString(
                                            R.string.recom_downloading_notify_progress)
                            + mProgress + "%", false);
            noticeMyMsg();
        }

        /**
         * Switches to auto-cancel so the entry disappears when tapped, and attaches the install
         * intent as the tap target.
         */
        public void finishDownload() {
            notification.icon = R.drawable.download_sucess;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.tickerText = mContext.getResources().getString(
                    R.string.recom_downloaded);
            setContent(minfo.name,
                    mContext.getResources().getString(R.string.recom_downloaded),
                    true);
            noticeMyMsg();
        }

        /**
         * Keeps the earlier ticker text and attaches an empty intent, so tapping only dismisses
         * the entry.
         */
        public void downloadFailed() {
            notification.icon = R.drawable.download_failed;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            setContent(minfo.name, mContext.getResources().getString(
                    R.string.recom_download_fail), false);
            noticeMyMsg();
        }

        /**
         * Reposting with the same tag and id replaces the earlier entry instead of adding another.
         */
        private void noticeMyMsg() {
            if (notification != null) {
                notificationManager.notify(minfo.name, 0, notification);
            }
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the file with the MIME type from FileHelper. NEW_TASK lets
     * it start from the notification's PendingIntent outside an existing activity task.
     */
    private Intent getInstallIntent(String fileName) {
        File file = new File(fileName);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = FileHelper.getMIMEType(file);
        Uri data = Uri.fromFile(file);
        intent.setDataAndType(data, type);
        return intent;
    }

}
