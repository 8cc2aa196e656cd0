/*
 * Signs the user in for the day as soon as the screen opens, then fills a notice and marks the
 * streak on the current month's calendar. IntegralOperate reports the outcome, and only a
 * successful result reaches showSigned. onActivityResult runs the sign-in again after a successful
 * return from login or phone binding.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.components.CalendarView;
import com.fenlezo.zhe800campus.components.IntegralOperate;
import com.fenlezo.zhe800campus.thirdparty.ShareDialog;

import java.util.Calendar;
import java.util.Map;

/**
 * 每日签到：进入即签到，日历上标出本月连续签到的日子，可分享签到
 */
public class SignActivity extends BaseContainerActivity {

    private CalendarView mCalendarView;
    private TextView mSignNoticeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_sign);
        setTitleBar(R.drawable.ic_global_back, "每日签到", -1);
        mCalendarView = (CalendarView) findViewById(R.id.calendar_view);
        mSignNoticeTv = (TextView) findViewById(R.id.tv_sign_notice);
        ((TextView) findViewById(R.id.tv_day)).setText(mCalendarView.getYearAndMonth());
        findViewById(R.id.tv_share).setOnClickListener(this);
        goSignIn();
    }

    private void goSignIn() {
        new IntegralOperate().goSignIn(this, new IntegralOperate.SignResultCallBack() {
            @Override
            public void onSignedListener(boolean successed, Map<String, Object> params) {
                if (successed) {
                    showSigned(params);
                }
            }
        });
    }

    /**
     * params 为空表示今天已签过；day 为连续签到天数
     */
    private void showSigned(Map<String, Object> params) {
        // Defaults to 1, so only today is marked when the day count is missing or cannot be
        // parsed.
        int days = 1;
        if (params.containsKey("day")) {
            try {
                // Math.max keeps at least today, so "0" becomes 1.
                days = Math.max(1, Integer.parseInt((String) params.get("day")));
            } catch (NumberFormatException e) {
                days = 1;
            }
            // The notice shows the raw param values, not the parsed day count.
            mSignNoticeTv.setText("签到成功，获得" + params.get("score") + "积分！已连续签到" + params.get("day")
                    + "天，当前积分" + params.get("current_score") + "，明天签到可获得" + params.get("tomorrow_score") + "积分");
        } else {
            mSignNoticeTv.setText("今天已签过到了！");
        }
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The streak is cut to the days elapsed this month: a 10-day streak on the 4th marks 4, 3,
        // 2 and 1, and a 3-day streak on the 20th marks 20, 19 and 18.
        int count = Math.min(days, today);
        String[] signedDays = new String[count];
        for (int i = 0; i < count; i++) {
            // Days count down from today.
            signedDays[i] = String.valueOf(today - i);
        }
        mCalendarView.drawSingedDays(signedDays);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_share) {
            new ShareDialog(this, "分享签到").signShare();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4: 登录，1: 绑定手机（from_sign）
        if (resultCode == RESULT_OK && (requestCode == 4 || requestCode == 1)) {
            // Signing in again refreshes the notice and the calendar once the user is logged in or
            // bound.
            goSignIn();
        }
    }

    @Override
    protected void handleTitleBarEvent(int id) {
        if (id == 3) {
            finish();
        }
    }

    public static void invoke(Activity context) {
        context.startActivity(new Intent(context, SignActivity.class));
    }
}
