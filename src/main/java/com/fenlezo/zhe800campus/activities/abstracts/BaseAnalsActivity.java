/*
 * Base activity that initializes analytics on create and turns automatic analysis off by default;
 * subclasses turn it back on after super.onCreate. If the launch intent carries a
 * "poll_push_event" id, it records one "pc" event tagged "d:" plus that id and flushes at once.
 */
package com.fenlezo.zhe800campus.activities.abstracts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class BaseAnalsActivity extends BaseFragmentActivity {

    protected String mPushId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    Tao800Util.initAnalytics();
        setEnableAutoAnalysis(false);
        analsForPush(getIntent());
    }

    /**
     * 统计Push事件
     */
    private void analsForPush(Intent intent) {
        // Kept in a protected field so subclasses can see which push opened them; an intent
        // without the extra leaves it null and logs nothing.
        mPushId = intent.getStringExtra("poll_push_event");
        if (!TextUtils.isEmpty(mPushId)) {
            // Settings is initialized before the event is sent.
            Settings.init(this);
            Analytics.onEvent(Application.getInstance(),
                    "pc",
                    "d:" + mPushId);
            Analytics.flush();
        }
    }
}
