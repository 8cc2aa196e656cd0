/*
 * Shows a student's school details passed in by the caller. Tapping the submit view either updates
 * the school spread profile on the server or registers a new account with those details. Which
 * path runs depends on whether a UserRegisterInfo extra was supplied: without one, userCheckUpdate
 * posts the profile; with one, registerSubmit sends phone, password and school fields through
 * Session2. Both paths disable the submit view while the request is pending and show a cancelable
 * progress dialog. On success they save mUserCheckInfo to UserSchoolInfoTable and close the
 * screen, while an isFromSetting launch hides the submit view so neither request can start.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.beans.UserSchoolInfoTable;
import com.fenlezo.zhe800campus.components.IntegralOperate;
import com.fenlezo.zhe800campus.models.UserCheckInfo;
import com.fenlezo.zhe800campus.models.UserRegisterInfo;
import com.fenlezo.zhe800campus.utils.NetworkUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCheckInfoActivity extends BaseContainerActivity {

    private TextView mUserNameTv;
    private TextView mUserSchoolTv;
    private TextView mUserDepartmentTv;
    private TextView mUserEnterTimeTv;
    private TextView mUserGradeTv;
    private TextView mUserInfoSubmitTv;
    /**
     * School details that are shown and submitted; when null, the labels keep their layout text
     * and no school fields are sent.
     */
    private UserCheckInfo mUserCheckInfo;
    /**
     * Non-null only when the screen was opened through the registration invoke overload; whether
     * it is set decides, in onClick, between registerSubmit and userCheckUpdate.
     */
    private UserRegisterInfo userRegisterInfo;
    /**
     * When true, initView hides the submit view, so the screen is read-only.
     */
    private boolean isFromSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_check_info);

        // Only this branch adds a right-hand title button with the recruitment label; otherwise
        // the title bar has just the back icon.
        if(Tao800Application.IsSchoolTakeJob) {
            setTitleBar(R.drawable.ic_global_back, "我的学校", R.drawable.btn_right_bg,"", "大使招聘");
        } else {
            setTitleBar(R.drawable.ic_global_back, "我的学校", -1);
        }

        // initExtra must run before initView, because initView reads mUserCheckInfo and
        // isFromSetting to fill and hide views.
        initExtra();
        initView();
    }

    private void initExtra() {
        Intent intent = getIntent();

        if(intent != null) {
            mUserCheckInfo = (UserCheckInfo)intent.getSerializableExtra("user_check_info");
            userRegisterInfo = (UserRegisterInfo) intent.getSerializableExtra("user_register_info");
            isFromSetting = intent.getBooleanExtra("is_from_setting", false);

            // Copies the registration spread code into the check info so both request builders and
            // the saved record see it; if either extra is absent the copy is skipped.
            if(mUserCheckInfo != null && userRegisterInfo != null) {
                mUserCheckInfo.userSpreadCode = userRegisterInfo.spreadCode;
            }
        }
    }

    private void initView() {
        mUserNameTv = (TextView) findViewById(R.id.tv_user_info_name);
        mUserSchoolTv = (TextView) findViewById(R.id.tv_user_info_school);
        mUserDepartmentTv = (TextView) findViewById(R.id.tv_user_info_department);
        mUserEnterTimeTv = (TextView) findViewById(R.id.tv_user_info_enter_time);
        mUserGradeTv = (TextView) findViewById(R.id.tv_user_info_grade);
        mUserInfoSubmitTv = (TextView) findViewById(R.id.tv_user_info_submit);

        if(mUserCheckInfo != null) {
            mUserNameTv.setText("姓名：" + mUserCheckInfo.userName);
            mUserSchoolTv.setText("学校：" + mUserCheckInfo.userSchool);
            mUserDepartmentTv.setText("院系：" + mUserCheckInfo.userDepartment);
            mUserEnterTimeTv.setText("入学时间：" + mUserCheckInfo.userEnterTime);
            mUserGradeTv.setText("年级：" + mUserCheckInfo.userGrade);
        }

        // The activity itself is the listener; onClick handles this view and passes any other
        // click to the base class.
        mUserInfoSubmitTv.setOnClickListener(this);

        if(isFromSetting) {
            mUserInfoSubmitTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mUserInfoSubmitTv) {
            if(userRegisterInfo == null) {
                userCheckUpdate();
            } else {
                registerSubmit();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void handleTitleBarEvent(int eventID) {
        switch (eventID) {
            // Event 3 closes the screen and event 4 opens the recruitment page in a web view; any
            // other ID is ignored.
            case 3:
                finish();
                break;
            case 4:
                CommonWebViewActivity.invoke(this, "大使招聘", "http://w.deals.example/hd/dashizhaopin");
                break;
            default:
                break;
        }
    }

    /**
     * 用户信息更新
     */
    private void userCheckUpdate() {
        // With no connection only a toast is shown and nothing is sent.
        if (!NetworkUtil.isConnected(this)) {
            Tao800Util.showToast(this, getString(R.string.app_net_crabs));
        } else {
            final ProgressDialog mDialog = new ProgressDialog(this);
            mDialog.setMessage(getString(R.string.update_register_tip));
            mDialog.show();
            mDialog.setCancelable(true);
            // Disabled to block a second submit while the request is pending; the callback enables
            // it again on every response, success or failure.
            mUserInfoSubmitTv.setEnabled(false);
            HttpRequester requester = new HttpRequester();
            Map<String, Object> params = new HashMap<String, Object>();
            // Each school field is sent only when it is non-empty, so blank fields are left out of
            // the request rather than sent as empty strings.
            if (mUserCheckInfo != null) {

                if (!TextUtils.isEmpty(mUserCheckInfo.userName))
                    params.put("school_spread_info[name]", mUserCheckInfo.userName);

                if (!TextUtils.isEmpty(mUserCheckInfo.userSchool))
                    params.put("school_spread_info[school_name]", mUserCheckInfo.userSchool);

                if (!TextUtils.isEmpty(mUserCheckInfo.userDepartment))
                    params.put("school_spread_info[department_name]", mUserCheckInfo.userDepartment);

                if (!TextUtils.isEmpty(mUserCheckInfo.userEnterTime))
                    params.put("school_spread_info[admission_date]", mUserCheckInfo.userEnterTime + "-09-01");

                if (!TextUtils.isEmpty(mUserCheckInfo.userGrade))
                    params.put("school_spread_info[education]", mUserCheckInfo.userGrade);

                if (!TextUtils.isEmpty(mUserCheckInfo.userSpreadCode)) {
                    params.put("school_spread_info[school_special_code]", mUserCheckInfo.userSpreadCode);
                } else if(!TextUtils.isEmpty(Tao800Util.getSpreadCode())){
                    params.put("school_spread_info[school_special_code]", Tao800Util.getSpreadCode());
                    mUserCheckInfo.userSpreadCode = Tao800Util.getSpreadCode();
                }
            }

            requester.setParams(params);
            // Attaches the cookie stored for the site's domain to the request.
            requester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));
            ServiceManager.getNetworkService().post("https://sso.campus-shop.example/m/users/update_school_spread_info", new NetworkService.ICallback() {
                @Override
                public void onResponse(int status, String message) {
                    mUserInfoSubmitTv.setEnabled(true);
                    if (!isFinishing()) {
                        mDialog.dismiss();
                    }
                    // Success needs HTTP 200 and a JSON status of 0. Because optInt returns 0 when
                    // the key is absent, a body without status also counts as success. Any other
                    // status shows the server's message and leaves the screen open for another
                    // try.
                    if (status == 200) {

                        try {
                            JSONObject obj = new JSONObject(message);
                            int mStatus = obj.optInt("status");
                            String msg = obj.optString("message");
                            if (mStatus == 0) {
                                Tao800Util.clearActivity();
                                if (!isFinishing()) {
                                    mDialog.dismiss();
                                }
                                Tao800Util.showToast(UserCheckInfoActivity.this, "信息更新成功!");
                                UserSchoolInfoTable.getInstance().save(mUserCheckInfo);
                                finish();
                            } else {
                                Tao800Util.showToast(UserCheckInfoActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tao800Util.showToast(UserCheckInfoActivity.this, "信息更新失败，请重试！");
                        }
                    } else {
                        Tao800Util.showToast(UserCheckInfoActivity.this, "信息更新失败，请重试！");
                    }
                }
            }, requester);
        }

    }

    /**
     * 提交注册
     */
    private void registerSubmit() {

        if (!NetworkUtil.isConnected(this)) {
            Tao800Util.showToast(this, getString(R.string.app_net_crabs));
        } else {
            final ProgressDialog mDialog = new ProgressDialog(this);
            mDialog.setMessage(getString(R.string.register_tip));
            mDialog.show();
            mDialog.setCancelable(true);
            // Each of the three Session2 callbacks below enables it again.
            mUserInfoSubmitTv.setEnabled(false);

            HttpRequester requester = new HttpRequester();
            Map<String, Object> params = new HashMap<String, Object>();
            // userRegisterInfo is non-null here because onClick only calls this method when it is
            // set.
            params.put("phone_number", userRegisterInfo.phoneNumber);
            params.put("phone_confirmation", userRegisterInfo.checkCode);
            params.put("password", userRegisterInfo.passWord);
            params.put("password_confirmation", userRegisterInfo.passwordConfirm);
            params.put("agreement", "true");
            params.put("domain", "campus-shop.example");
            params.put("auto_login", "true");
            // The invite code is optional; when present it is sent here and also reported to
            // IntegralOperate after a successful registration.
            if (!TextUtils.isEmpty(userRegisterInfo.invitCode))
                params.put("school_spread_info[wireless_invite_code]", userRegisterInfo.invitCode);

            if(mUserCheckInfo != null) {
                // initExtra copied userRegisterInfo.spreadCode into userSpreadCode, so the value
                // sent is the one tested. Otherwise the Tao800Util code is sent and stored in
                // mUserCheckInfo.
                if(!TextUtils.isEmpty(mUserCheckInfo.userSpreadCode)) {
                    params.put("school_spread_info[school_special_code]", userRegisterInfo.spreadCode);
                } else if(!TextUtils.isEmpty(Tao800Util.getSpreadCode())){
                    params.put("school_spread_info[school_special_code]", Tao800Util.getSpreadCode());
                    mUserCheckInfo.userSpreadCode = Tao800Util.getSpreadCode();
                }

                // The remaining school fields follow the same skip-if-empty rule as
                // userCheckUpdate, including the -09-01 suffix on the admission date.
                if(!TextUtils.isEmpty(mUserCheckInfo.userName)) {
                    params.put("school_spread_info[name]", mUserCheckInfo.userName);
                }

                if(!TextUtils.isEmpty(mUserCheckInfo.userSchool)) {
                    params.put("school_spread_info[school_name]", mUserCheckInfo.userSchool);
                }

                if(!TextUtils.isEmpty(mUserCheckInfo.userDepartment)) {
                    params.put("school_spread_info[department_name]", mUserCheckInfo.userDepartment);
                }

                if(!TextUtils.isEmpty(mUserCheckInfo.userEnterTime)) {
                    params.put("school_spread_info[admission_date]", mUserCheckInfo.userEnterTime + "-09-01");
                }

                if(!TextUtils.isEmpty(mUserCheckInfo.userGrade)) {
                    params.put("school_spread_info[education]", mUserCheckInfo.userGrade);
                }
            }

            requester.setParams(params);

            requester.setCookie(CookieTable.getInstance().getCookieByDomain("zhe800.com"));

            Session2.doRegister("https://passport.deals.example/m/users", requester, new Session2.IBaseCallBack() {
                @Override
                public void onSuccess(String jsonMessage) {
                    LogUtil.d("------register success-------" + jsonMessage);
                    Tao800Util.clearActivity();
                    mUserInfoSubmitTv.setEnabled(true);

                    if (!isFinishing()) {
                        mDialog.dismiss();
                    }
                    Tao800Util.showToast(UserCheckInfoActivity.this, "恭喜您,注册成功!");
                    //发送注册邀请码的统计
                    if (!(StringUtil.isEmpty(userRegisterInfo.invitCode))) {
                        // Only registrations that carried an invite code report it to
                        // IntegralOperate.
                        new IntegralOperate().addIntegral("tao800-Invited_register", userRegisterInfo.invitCode);
                    }
                    // Sets result code 1, then saves the school info before closing the screen.
                    setResult(1);
                    UserSchoolInfoTable.getInstance().save(mUserCheckInfo);
                    finish();
                }

                @Override
                public void onFail(String errorMessage) {
                    if (!isFinishing()) {
                        mDialog.dismiss();
                    }

                    // On failure, every UserCheckActivity found in the global activity stack is
                    // finished, then this screen is finished, so the user leaves the whole check
                    // flow and sees the error toast.
                    for (Activity activity : Tao800Application.globalActivityStack) {
                        if (activity != null && activity instanceof UserCheckActivity)
                            activity.finish();
                    }
                    mUserInfoSubmitTv.setEnabled(true);
                    Tao800Util.showToast(UserCheckInfoActivity.this, errorMessage);
                    finish();
                }

                @Override
                public void connectTimeout() {
                    if (!isFinishing()) {
                        mDialog.dismiss();
                    }
                    mUserInfoSubmitTv.setEnabled(true);
                    Tao800Util.showToast(UserCheckInfoActivity.this, R.string.login_net_error);
                }
            });
        }
    }

    /**
     * Registration entry point: a non-null registerInfo makes the submit view register.
     * is_from_setting is not set, so the submit view stays visible.
     */
    public static void invoke(Activity activity, UserRegisterInfo registerInfo, UserCheckInfo userCheckInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, UserCheckInfoActivity.class);
        intent.putExtra("user_register_info", registerInfo);
        intent.putExtra("user_check_info", userCheckInfo);
        activity.startActivity(intent);
    }


    /**
     * Entry point for viewing or updating: with no registration extra, submit calls
     * userCheckUpdate, unless isFromSetting hides the submit view.
     */
    public static void invoke(final Activity activity, UserCheckInfo userCheckInfo, boolean isFromSetting) {
        Intent intent = new Intent();
        intent.setClass(activity, UserCheckInfoActivity.class);
        intent.putExtra("is_from_setting", isFromSetting);
        intent.putExtra("user_check_info", userCheckInfo);
        activity.startActivity(intent);
    }
}
