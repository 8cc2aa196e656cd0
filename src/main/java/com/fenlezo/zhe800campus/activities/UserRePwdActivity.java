/*
 * Lets a user reset the login password by entering the phone number held in the shared verify-code
 * widget, the received code and the new password twice. A submit click runs modifyUserPwd, which
 * reads and trims the four inputs, checks them with invalidate, checks connectivity, then posts
 * them through Session2.modifyPassword. While the request is out, a progress dialog is shown and
 * the submit button is disabled. Every callback dismisses the dialog, re-enables the button and
 * shows a toast, and only success closes the screen.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.components.CommonVerifyCode;
import com.fenlezo.zhe800campus.utils.NetworkUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户重置密码（通过手机号码验证码验证）入口
 *
 */
public class UserRePwdActivity extends BaseContainerActivity implements View.OnClickListener{

    private EditText mVerifyCode;

    private EditText mUserNewPwd;

    private EditText mUserSurePwd;

    private Button mSubmitBtn;

    /**
     * Compound widget that owns the phone-number field; initView must give it this activity
     * through setContext before modifyUserPwd reads its phone field.
     */
    private CommonVerifyCode mCommonVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_re_pwd);
        setTitleBar(R.drawable.ic_global_back, getString(R.string.re_pwd_title), -1);
        initView();
    }

    /*初始化页面控件*/
    private void initView(){
        mVerifyCode = (EditText) findViewById(R.id.edit_verify_code);
        mUserNewPwd = (EditText) findViewById(R.id.edit_passowrd);
        mUserSurePwd = (EditText) findViewById(R.id.edit_password_confirm);
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);
        mCommonVerifyCode = (CommonVerifyCode) findViewById(R.id.common_verify_code);
        mCommonVerifyCode.setContext(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled here; any other click falls through to the parent
        // handler.
        if(v == mSubmitBtn) {
            modifyUserPwd();
        } else {
            super.onClick(v);
        }
    }

    /**
     * 修改登录密码
     */
    private void modifyUserPwd(){
        String phone = mCommonVerifyCode.getPhoneNumEdit().getText().toString().trim();
        String verifyCode = mVerifyCode.getText().toString().trim();
        // Passwords are trimmed like the other fields, so leading or trailing spaces are never
        // sent and never count toward the six-character minimum.
        String pwd = mUserNewPwd.getText().toString().trim();
        String confirm_pwd = mUserSurePwd.getText().toString().trim();

        // invalidate returns true when every check passes and has already shown a toast when one
        // fails, so the false branch needs nothing more.
        if(invalidate(phone, pwd, confirm_pwd, verifyCode)) {
            if (!NetworkUtil.isConnected(UserRePwdActivity.this)) {
                Tao800Util.showToast(UserRePwdActivity.this, getString(R.string.app_net_crabs));
            } else {
                final ProgressDialog pd = new ProgressDialog(UserRePwdActivity.this);
                pd.setMessage("正在修改密码.....");
                pd.show();
                // Disabling the button keeps a second tap from sending a duplicate request while
                // this one is pending; each callback below turns it back on.
                mSubmitBtn.setEnabled(false);
                HttpRequester requester = new HttpRequester();
                // The phone number, the code typed into mVerifyCode, the password and its
                // confirmation are all sent as form parameters.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone_number", phone);
                params.put("phone_confirmation", verifyCode);
                params.put("password", pwd);
                params.put("password_confirmation", confirm_pwd);
                requester.setParams(params);
                Session2.modifyPassword("https://passport.deals.example/m/passwords", requester, new Session2.IModifyPassword() {

                    @Override
                    public void modifySuccess(String msg) {
                        // Guarded so the dialog is not dismissed once the screen has begun
                        // finishing.
                        if (!UserRePwdActivity.this.isFinishing()) {
                            pd.dismiss();
                        }
                        mSubmitBtn.setEnabled(true);
                        Tao800Util.showToast(UserRePwdActivity.this, msg);
                        // Success is the only outcome that closes the screen; failure and timeout
                        // leave the form filled so the user can try again.
                        UserRePwdActivity.this.finish();
                    }

                    @Override
                    public void modifyFail(String msg) {
                        if (!UserRePwdActivity.this.isFinishing()) {
                            pd.dismiss();
                        }
                        mSubmitBtn.setEnabled(true);
                        Tao800Util.showToast(UserRePwdActivity.this, msg);
                    }

                    @Override
                    public void connectTimeout() {
                        if (!UserRePwdActivity.this.isFinishing()) {
                            pd.dismiss();
                        }
                        mSubmitBtn.setEnabled(true);
                        // A timeout shows a fixed network-error string because no server message
                        // is passed to this callback.
                        Tao800Util.showToast(UserRePwdActivity.this, getString(R.string.login_net_error));
                    }
                });
            }
        }
    }

    /**
     * 修改登录密码输入校验，不通过时提示原因
     */
    private boolean invalidate(String userName, String pwd, String surePwd, String verifyCode) {
        // Checks run in a fixed order and only the first failure is reported. Example: a
        // 10-character phone stops at the first check with the phone error, even when both
        // passwords are empty. An 11-character phone with the 5-character password "abc12" gets
        // the six-character message instead.
        boolean flag = false;
        String str = "";
        if (userName.length() == 0 || userName.length() < 11) {
            str = "手机号填写错误";
        } else if (userName.length() < 11) {
            str = "您的手机号少于11位";
        } else if (pwd.length() == 0) {
            str = "请填写密码";
        } else if (pwd.length() < 6) {
            str = "密码至少为6个字符!";
        } else if (surePwd.length() == 0 || !surePwd.equals(pwd)) {
            str = "您两次填写的密码不一致";
        } else if(verifyCode.length() == 0) {
            str = "请输入验证码";
        } else {
            flag = true;
        }
        if(!flag) {
            Tao800Util.showToast(UserRePwdActivity.this, str);
        }
        return flag;
    }

    @Override
    protected void handleTitleBarEvent(int id) {
        switch (id) {
            // Title-bar id 3 closes the screen; every other id is ignored.
            case 3:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Starts this screen with no extras and no result request.
     */
    public static void invoke(Activity context) {
        Intent intent = new Intent(context, UserRePwdActivity.class);
        context.startActivity(intent);
    }
}
