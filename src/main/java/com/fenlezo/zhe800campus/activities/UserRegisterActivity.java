/*
 * Collects the data for a new account: the phone number from the shared verify-code widget, the
 * SMS code, the password twice, an optional invitation code and agreement to the user protocol.
 * register validates the input, checks connectivity, copies the values plus any spread code from
 * the launch intent into a UserRegisterInfo, and hands it to UserCheckActivity; no network request
 * is made here. The register button and the Enter key on a checked protocol box both lead to
 * register. The agreement text opens the protocol page in a web view.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.components.CommonVerifyCode;
import com.fenlezo.zhe800campus.models.UserRegisterInfo;
import com.fenlezo.zhe800campus.utils.NetworkUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

/**
 * 用户注册入口
 *
 */
public class UserRegisterActivity extends BaseContainerActivity implements View.OnClickListener {

    private EditText mInvitationCode;

    private EditText mVerifyCode;

    private EditText mUserPwd;

    private EditText mUserConfirmPwd;

    private CheckBox mProtocolBox;

    private Button mBtnRegister;

    //用户填写信息
    private UserRegisterInfo userRegisterInfo;


    //传入的推广码
    private String spreadCode;

    private CommonVerifyCode mCommonVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_regist);
        setTitleBar(R.drawable.ic_global_back, getString(R.string.regist_title), -1);
        initExtra();
        initView();
    }

    private void initExtra() {
        // One UserRegisterInfo is created per activity and reused, so a second register attempt
        // overwrites the fields set by the first.
        userRegisterInfo = new UserRegisterInfo();
        Intent intent = getIntent();
        if(intent != null) {
            // spreadCode stays null when the extra is absent, as with the one-argument invoke;
            // register then leaves the info's spread code untouched.
            spreadCode = getIntent().getStringExtra("spread_code");
        }
    }

    private void initView() {
        mInvitationCode = (EditText) findViewById(R.id.edit_invitation_code);
        mVerifyCode = (EditText) findViewById(R.id.edit_verify_code);
        mUserPwd = (EditText) findViewById(R.id.edit_password);
        mUserConfirmPwd = (EditText) findViewById(R.id.edit_password_confirm);
        mProtocolBox = (CheckBox) findViewById(R.id.ckb_protocol);
        mBtnRegister = (Button) findViewById(R.id.btn_regist);
        mCommonVerifyCode = (CommonVerifyCode) findViewById(R.id.common_verify_code);
        // The widget needs this activity set before register reads its phone field.
        mCommonVerifyCode.setContext(this);
        setListeners();
    }

    private void setListeners() {
        mBtnRegister.setOnClickListener(this);
        findViewById(R.id.tv_registration_agreement).setOnClickListener(this);

        mProtocolBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Lets Enter on the protocol box submit, but only once the box is checked and only
                // on key release, so one press fires once. Returning true consumes that event; any
                // other key falls through.
                if (mProtocolBox.isChecked() && keyCode == event.KEYCODE_ENTER && event.getAction() == event.ACTION_UP) {
                    register();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; unmatched clicks go to the base handler.
        if(v.getId() == R.id.btn_regist) {
            register();
        } else if(v.getId() == R.id.tv_registration_agreement) {
            //查看 注册协议
            goRegistrationWeb();
        } else {
            super.onClick(v);
        }
    }

    private void goRegistrationWeb() {
        CommonWebViewActivity.invoke(this, "注册协议", getString(R.string.regist_protocol));
    }

    private void register() {
        String userName = mCommonVerifyCode.getPhoneNumEdit().getText().toString().trim();
        String verifyCode = mVerifyCode.getText().toString().trim();
        String password = mUserPwd.getText().toString().trim();
        String passwordConfirm = mUserConfirmPwd.getText().toString().trim();
        String invitationCode = mInvitationCode.getText().toString().trim();
        // register proceeds only when invalidate passes, and that includes the protocol box being
        // checked.
        if (invalidate(userName, password, passwordConfirm, verifyCode)) {
            if (!NetworkUtil.isConnected(UserRegisterActivity.this)) {
                Tao800Util.showToast(UserRegisterActivity.this, getString(R.string.app_net_crabs));
            } else {
                //开始注册
                if(!TextUtils.isEmpty(spreadCode)){
                    // Only a non-empty spread code is copied, so an empty extra never overwrites
                    // the info's current value.
                    userRegisterInfo.spreadCode = spreadCode;
                }
                userRegisterInfo.phoneNumber = userName;
                userRegisterInfo.checkCode = verifyCode;
                userRegisterInfo.passWord = password;
                userRegisterInfo.passwordConfirm = passwordConfirm;
                // The invitation code is optional and is stored even when empty.
                userRegisterInfo.invitCode = invitationCode;
                // This activity is added to the shared global stack only if an earlier screen
                // already created the list; otherwise it is left untracked.
                if(Tao800Application.globalActivityStack !=null)Tao800Application.globalActivityStack.add(this);
                // The filled UserRegisterInfo goes to UserCheckActivity, and this screen is not
                // finished here.
                UserCheckActivity.invoke(this, userRegisterInfo);
            }
        }
    }

    @Override
    protected void handleTitleBarEvent(int id) {
        switch (id) {
            case 3:
                finish();
                break;
        }
    }


    /**
     * 注册输入校验，不通过时提示原因
     */
    private boolean invalidate(String userName, String pwd, String surePwd, String verifyCode) {
        // Uses the same first-failure-wins order as the password reset form, with a final check on
        // the protocol box. Example: a valid 11-character phone, matching 8-character passwords
        // and a code, but an unchecked box, returns false with the agreement toast.
        boolean flag = false;
        String str = "";
        if (userName.length() == 0 || userName.length() < 11) {
            str = "手机号填写错误";
        } else if (userName.length() < 3) {
            str = "用户名至少为3个字!";
        } else if (pwd.length() == 0) {
            str = "请填写密码";
        } else if (pwd.length() < 6) {
            str = "密码至少为6个字符!";
        } else if (surePwd.length() == 0 || !surePwd.equals(pwd)) {
            str = "您两次填写的密码不一致";
        } else if(verifyCode.length() == 0) {
            str = "请输入验证码";
        } else if(!mProtocolBox.isChecked()) {
            str = "您必须先同意惠购用户协议才能提交注册";
        } else {
            flag = true;
        }
        if(!flag) {
            Tao800Util.showToast(UserRegisterActivity.this, str);
        }
        return flag;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 从其他模块进入用户注册功能入口
     */
    public static void invoke(Activity context) {
        Intent intent = new Intent(context, UserRegisterActivity.class);
        // Started for a result with request code 5, so the caller's onActivityResult runs when
        // this screen finishes.
        context.startActivityForResult(intent, 5);
    }

    /**
     * 带推广码进入注册入口
     */
    public static void invoke(Activity context, String spreadCode) {
        // Unlike the one-argument form, this does not request a result; the spread code travels as
        // the spread_code extra that initExtra reads.
        Intent intent = new Intent();
        intent.setClass(context, UserRegisterActivity.class);
        intent.putExtra("spread_code", spreadCode);
        context.startActivity(intent);
    }
}
