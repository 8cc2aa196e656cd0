/*
 * Shows the user's personal center: a logged-in or logged-out panel, points and grade for a
 * logged-in user, a sign-in button, and entries that open other screens. onResume refreshes the
 * panel and the sign button every time the screen returns, so login changes made elsewhere show
 * up. Points load through IntegralOperate and the grade through a cookie-bearing GET, each with
 * its own progress bar that its callback hides. Most navigation goes through getParent(), so the
 * activity is hosted by a parent activity. Entries that need an account send logged-out users to
 * the login screen, each with its own request code.
 */
package com.fenlezo.zhe800campus.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.thirdpartner.ThirdPartner;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.beans.UserSchoolInfoTable;
import com.fenlezo.zhe800campus.components.IntegralOperate;
import com.fenlezo.zhe800campus.config.Settings;
import com.fenlezo.zhe800campus.models.UserCheckInfo;
import com.fenlezo.zhe800campus.thirdparty.ShareDialog;
import com.fenlezo.zhe800campus.utils.DateUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心主页面
 */
public class UserCenterActivity extends BaseContainerActivity {

    private TextView userIntegralTv;
    private TextView userLevelTv;
    private ImageView gradeIv;
    private TextView signTv;
    /**
     * Spinners shown in place of the points and grade values while each request runs.
     */
    private ProgressBar mIntegralBar, mLevelBar;
    /**
     * True while a points request is in flight, so onResume does not start another before the
     * callback clears it.
     */
    private boolean isLoadScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_user);
        // The right title button has two labels, and handleTitleBarEvent maps event 3 to settings
        // and event 4 to the scanner.
        setTitleBar(R.drawable.btn_left_bg, "个人中心", R.drawable.btn_right_bg, "设置", "扫描");
        initView();
        registerListener();
    }

    private void initView() {
        userIntegralTv = (TextView)findViewById(R.id.tv_user_integral);
        userLevelTv = (TextView)findViewById(R.id.tv_user_level);
        gradeIv =  (ImageView)findViewById(R.id.iv_grade);
        signTv = (TextView)findViewById(R.id.tv_sign);
        mIntegralBar = (ProgressBar) findViewById(R.id.integral_refresh_progress);
        mLevelBar = (ProgressBar) findViewById(R.id.level_refresh_progress);
    }

    private void registerListener(){
        // Every listener is this activity, and onClick dispatches on the view id.
        findViewById(R.id.tv_unlogin).setOnClickListener(this);
        findViewById(R.id.iv_register).setOnClickListener(this);
        findViewById(R.id.rlayout_inquire_order).setOnClickListener(this);
        findViewById(R.id.rlayout_inquire_post).setOnClickListener(this);
        findViewById(R.id.rlayout_shopping_cart).setOnClickListener(this);
        findViewById(R.id.rlayout_login).setOnClickListener(this);
        findViewById(R.id.rlayout_store).setOnClickListener(this);
        findViewById(R.id.rlayout_gift).setOnClickListener(this);
        findViewById(R.id.rlayout_record).setOnClickListener(this);
        findViewById(R.id.rlayout_order).setOnClickListener(this);
        findViewById(R.id.tv_sign).setOnClickListener(this);
        findViewById(R.id.rlayout_invite_friend).setOnClickListener(this);
        findViewById(R.id.rlayout_user_school).setOnClickListener(this);
        findViewById(R.id.tv_my_favor).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the city settings whenever none is set or its name is empty.
        if(Settings.city == null || TextUtils.isEmpty(Settings.city.name)){
            Settings.initCity();
        }
        // Both run on every resume, so returning from login or logout updates the panel and the
        // sign button.
        isLoginReloadStatus(Session2.isLogin());
        setSignBtn(Session2.isLogin());
    }

    private void setSignBtn(boolean isLogin) {
        if(isLogin){
            // The stored isSign value is compared with the DateUtil year-and-day string
            // concatenated with the user id, so a record for another day or account does not
            // match. When the user is logged in and nothing matches, the background is left
            // unchanged.
            if(Preferences.getInstance().get("isSign").
                    equals(DateUtil.getYearConcatDay() + Session2.getLoginUser().getId())){
                signTv.setBackgroundResource(R.drawable.bg_signed_iv);
            }
        }else{
            signTv.setBackgroundResource(R.drawable.bg_sign_tv);
        }
    }

    private void isLoginReloadStatus(boolean isLogin){
        if(isLogin){
            // Uses the partner nickname only when a partner is attached and the name is empty or
            // is the literal text null.
            String name = Session2.getLoginUser().getName();
            ThirdPartner partner = Session2.getLoginUser().getPartner();
            if ((TextUtils.isEmpty(name) || "null".equals(name))
                    && partner != null) {
                name = partner.getNickName();
            }
            findViewById(R.id.rlayout_unlogin).setVisibility(View.GONE);
            findViewById(R.id.rlayout_login).setVisibility(View.VISIBLE);
            // An empty name clears the label instead of leaving the text of an earlier user.
            if (TextUtils.isEmpty(name))
                ((TextView) findViewById(R.id.tv_username)).setText("");
            else
                ((TextView) findViewById(R.id.tv_username)).setText(name);
            // Points are skipped while a request is still pending, but the grade is requested on
            // every resume.
            if(!isLoadScore){
                getIntegral();
            }
            getGradeInfo();
        }else{
            findViewById(R.id.rlayout_unlogin).setVisibility(View.VISIBLE);
            findViewById(R.id.rlayout_login).setVisibility(View.GONE);
        }
    }

    /**
     * 获取等级信息
     */
    private void getGradeInfo() {
        // Resets the label, shows the spinner and hides the grade image until the response
        // arrives.
        userLevelTv.setText("我的等级：");
        mLevelBar.setVisibility(View.VISIBLE);
        gradeIv.setVisibility(View.GONE);
        HttpRequester requester = new HttpRequester();
        // The request carries the cookie stored in CookieTable for one domain.
        requester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
        ServiceManager.getNetworkService().get("https://zapi.deals-two.example/profile/grade", new NetworkService.ICallback() {
            @Override
            public void onResponse(int statusCode, String responseString) {
                LogUtil.d(statusCode + "---------------------" + responseString);
                mLevelBar.setVisibility(View.GONE);
                // Only status code 200 with a non-empty body is parsed; anything else shows a
                // failure text.
                if (200 == statusCode && !TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        // Status 1 reads the nested grade, so {"status":1,"grade":{"grade":3}}
                        // shows the image for grade 3. Any other status falls back to the grade-1
                        // image.
                        int mStatus = object.optInt("status");
                        Bitmap b = null;
                        userLevelTv.setText("我的等级：");
                        if (mStatus == 1) {
                            JSONObject grade = object.optJSONObject("grade");
                            b = Tao800Util.getGrade(grade.optInt("grade"));
                        } else {
                            setErrorMsg("");
                            b = Tao800Util.getGrade(1);
                        }
                        // The image is shown only if getGrade returned a bitmap; otherwise it
                        // stays hidden.
                        if (b != null) {
                            gradeIv.setImageBitmap(b);
                            gradeIv.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON leaves the image hidden and toasts the grade error text.
                        e.printStackTrace();
                        setErrorMsg(getString(R.string.grade_error_msg));
                    }
                } else {
                    userLevelTv.setText("等级获取失败");
                }
            }

        }, requester);
    }

    private void setErrorMsg(String message) {
        // Empty messages are dropped, and the toast is raised on the parent activity.
        if (!TextUtils.isEmpty(message)) Tao800Util.showToast(getParent(), message);
    }

    /**
     * 获取积分信息
     */
    public void getIntegral() {
        // Set before the call and cleared in the callback, so a resume in between does not issue a
        // duplicate request.
        isLoadScore = true;
        mIntegralBar.setVisibility(View.VISIBLE);
        userIntegralTv.setText("我的积分：");
        new IntegralOperate().getUserIntegral(UserCenterActivity.this,new IntegralOperate.IntegralCallBack() {
            @Override
            public void onIntegralBackListener(String score) {
                LogUtil.d("ICallback...........user_center");
                isLoadScore = false;
                mIntegralBar.setVisibility(View.GONE);
                // An empty score is shown as a failure.
                if (!TextUtils.isEmpty(score)) {
                    userIntegralTv.setText("我的积分：" + score);
                } else {
                    userIntegralTv.setText("积分获取失败");
                }
            }
        });
    }

    @Override
    protected void handleTitleBarEvent(int what) {
        switch (what){
            case 3:
                SettingsActivity.invoke(getParent());
                break;
            case 4:
                CaptureActivity.invoke(this);
                break;
            default:
                break;
        }
    }

    public void onClick(View v){
        switch (v.getId()){
            // A logged-in user goes to one of three screens. With no stored check info and no
            // spread code, it is pre-registration; with no check info but a spread code, it is the
            // check screen; otherwise it is the check info screen. Any exception is logged and
            // nothing opens.
            case R.id.rlayout_user_school:
                if(Session2.isLogin()){
                    try {
                        UserCheckInfo checkInfo = UserSchoolInfoTable.getInstance().getUserCheckInfo();
                        if(checkInfo == null){
                            //注册时未填写邀请码
                            String spreadCode = Tao800Util.getSpreadCode();
                            if(TextUtils.isEmpty(spreadCode)){
                                UserRegisterPreActivity.invoke(getParent(), false);
                            }else{
                                UserCheckActivity.invoke(getParent());
                            }
                        }else{
                            UserCheckInfoActivity.invoke(getParent(), checkInfo, true);
                        }
                    } catch (Exception e) {
                       LogUtil.e(e);
                    }
                }else{
                    // Each account-only entry passes its own request code to the login screen: 108
                    // here, 107 for records, 103 for invites, 102 for orders and 101 for gifts.
                    UserLoginActivity.invoke(getParent(), 108);
                }
                break;
            case R.id.rlayout_login:
                UserAccountActivity.invoke(getParent());
                break;
            case R.id.tv_sign:
                SignActivity.invoke(getParent());
                break;
            case R.id.tv_unlogin:
                UserLoginActivity.invoke(getParent());
                break;
            case R.id.iv_register:
                // Opens pre-registration when no spread code is stored and the registration screen
                // otherwise, both started from this activity rather than from the parent.
                String spreadCode = Tao800Util.getSpreadCode();
                if(TextUtils.isEmpty(spreadCode)) {
                    UserRegisterPreActivity.invoke(this, true);
                }else {
                    UserRegisterActivity.invoke(this);
                }
                break;
            case R.id.rlayout_record:
                if(Session2.isLogin()) {
                    UserIntegrationActivity.invoke(getParent());
                }else{
                    UserLoginActivity.invoke(getParent(), 107);
                }
                break;
            case R.id.rlayout_invite_friend:
                if (Session2.isLogin()) {
                    // Logs the invite event and opens a share dialog registered with the user id.
                    Analytics.onEvent(Application.getInstance(), "t_invite");
                    new ShareDialog(this, "邀请朋友注册折800校园版").registerShare(Session2.getLoginUser().getId());
                } else {
                    UserLoginActivity.invoke(getParent(), 103);
                }
                break;
            case R.id.rlayout_order:
                if(Session2.isLogin()) {
                    UserTradeListActivity.invoke(this);
                }else{
                    UserLoginActivity.invoke(getParent(), 102);
                }
                break;
            case R.id.rlayout_store:
                MyFavoriteActivity.invoke(getParent());
                break;
            case R.id.rlayout_gift:
                if(Session2.isLogin()) {
                    UserGiftActivity.invoke(getParent());
                }else{
                    UserLoginActivity.invoke(getParent(), 101);
                }
                break;
            case R.id.tv_my_favor:
                UserFavoriteActivity.invoke(getParent());
                break;
            case R.id.rlayout_inquire_order:
                // The order, freight and cart entries open the same screen with different page
                // keys, each logging its own analytics event.
                MyTaobaoActivity.invoke(getParent(), "order_list");
                Analytics.onEvent(this, "t_order");
                break;
            case R.id.rlayout_inquire_post:
                MyTaobaoActivity.invoke(getParent(), "order_list_5");
                Analytics.onEvent(this, "t_freight");
                break;
            case R.id.rlayout_shopping_cart:
                MyTaobaoActivity.invoke(getParent(), "my_bag");
                Analytics.onEvent(this, "t_cart");
                break;
            default:
                // Ids not handled above go to the base class handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is forwarded to the parent first, then this activity closes itself.
        getParent().onBackPressed();
        this.finish();
    }
}
