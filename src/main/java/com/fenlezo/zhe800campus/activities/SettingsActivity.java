/*
 * Settings screen with three switches (push, sale reminder, daily recommendation). Each switch's
 * state is stored as a "true"/"false" string in Preferences and reported to analytics whenever it
 * changes. There are also rows for feedback, about and an update check, plus the app version
 * label.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.zhe800campus.AnalyticsInfo;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.utils.UpdateUtil;
import com.fenlezo.zhe800campus.widget.SlipButton;

/**
 * 设置：推送、开卖提醒、每日推荐三个开关，意见反馈、关于和检测更新
 */
public class SettingsActivity extends BaseContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_settings);
        setTitleBar(R.drawable.ic_global_back, getString(R.string.settings), -1);
        // Each call pairs a switch view with its preference key and its analytics event.
        initSwitch(R.id.sp_push_notify, "app_push_flag", AnalyticsInfo.EVENT_PUSH_NOTCE_CHECH);
        initSwitch(R.id.sp_sell_notify, "app_sell_flag", AnalyticsInfo.EVENT_SELL_SWITCH);
        initSwitch(R.id.sp_recommend_notify, "app_recommend_flag", AnalyticsInfo.EVENT_RECOMMEND_SWITCH);
        findViewById(R.id.rlayout_feedback).setOnClickListener(this);
        findViewById(R.id.rlayout_about).setOnClickListener(this);
        findViewById(R.id.rlayout_update).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_version)).setText(Tao800Application.getInstance().getVersionName());
    }

    /**
     * 开关默认打开，状态写入 Preferences 的 key
     */
    private void initSwitch(int id, final String key, final String event) {
        SlipButton slipButton = (SlipButton) findViewById(id);
        // A missing key defaults to "true", so switches start on; Boolean.valueOf maps any other
        // stored value to false.
        slipButton.setChecked(Boolean.valueOf(Preferences.getInstance().getDefault(key, "true")));
        slipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(View v, boolean currentStats) {
                // Saved as "true" or "false", which is the form initSwitch reads back.
                Preferences.getInstance().save(key, String.valueOf(currentStats));
                // The event parameter is "t:1" for on and "t:0" for off.
                Analytics.onEvent(SettingsActivity.this, event, "t:" + (currentStats ? 1 : 0));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_feedback:
                FeedBackActivity.invoke(this);
                break;
            case R.id.rlayout_about:
                // The about row opens OptionsActivity.
                OptionsActivity.invoke(this);
                break;
            case R.id.rlayout_update:
                UpdateUtil.checkBackgroundDate(this, true);
                break;
            default:
                // Any other view is passed to the base class handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void handleTitleBarEvent(int id) {
        if (id == 3) {
            finish();
        }
    }

    public static void invoke(Activity context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }
}
