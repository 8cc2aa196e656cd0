/*
 * Collects a user name and password, checks them locally, and passes them to Session2.doLogin
 * while a progress dialog is shown. Control runs from the login button's click through doLogin to
 * one of three callbacks, and each callback first calls loginEnd to re-enable the button and close
 * the dialog. On success the response is stored and the activity closes with RESULT_OK, so a
 * caller that needs the result must start it through the requestCode overload of invoke.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.utils.NetworkUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

/**
 * 用户登录。登录成功后返回 RESULT_OK
 */
public class UserLoginActivity extends BaseContainerActivity {

    /**
     * These are set in onCreate after setView, so they are null before it runs.
     */
    private EditText mUserNameEt;
    private EditText mPasswordEt;
    private Button mLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_login);
        setTitleBar(R.drawable.ic_global_back, getString(R.string.login_title), -1);
        mUserNameEt = (EditText) findViewById(R.id.edit_usename);
        mPasswordEt = (EditText) findViewById(R.id.edit_passwrod);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginBtn) {
            doLogin();
        } else {
            super.onClick(v);
        }
    }

    /**
     * 空值动画
     */
    private void showEmptyAnim(View view) {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        view.startAnimation(shake);
    }

    private void doLogin() {
        // The name is trimmed, so "  " counts as empty, but the password is taken as typed, spaces
        // included.
        String name = mUserNameEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showEmptyAnim(mUserNameEt);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showEmptyAnim(mPasswordEt);
            return;
        }
        // The network is checked only after both fields are filled, so an empty field shakes
        // rather than showing the network toast.
        if (!NetworkUtil.isConnected(this)) {
            Tao800Util.showToast(this, getString(R.string.app_net_crabs));
            return;
        }
        // The button is disabled before the request so repeated taps cannot start a second login,
        // and every callback re-enables it.
        mLoginBtn.setEnabled(false);
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.user_login_process));
        pd.show();
        Session2.doLogin(Tao800API.PASSPORT_LOGIN_URL, "zhe800.com", name, password, new Session2.IBaseCallBack() {

            @Override
            public void onSuccess(String response) {
                loginEnd(pd);
                // Both helpers get the raw response before setResult and finish, so the stored
                // values exist by the time the caller sees RESULT_OK.
                Tao800Util.saveInviteCode(response);
                Tao800Util.saveUserSchool(response);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(String msg) {
                loginEnd(pd);
                Tao800Util.showToast(UserLoginActivity.this, msg);
            }

            @Override
            public void connectTimeout() {
                loginEnd(pd);
                Tao800Util.showToast(UserLoginActivity.this, getString(R.string.login_net_error));
            }
        });
    }

    private void loginEnd(ProgressDialog pd) {
        mLoginBtn.setEnabled(true);
        // On the success path loginEnd runs before finish, so the dialog is still dismissed there.
        if (!isFinishing()) {
            pd.dismiss();
        }
    }

    @Override
    protected void handleTitleBarEvent(int id) {
        // Only title-bar event id 3 closes the screen; every other id is ignored.
        if (id == 3) {
            finish();
        }
    }

    public static void invoke(Activity context) {
        context.startActivity(new Intent(context, UserLoginActivity.class));
    }

    public static void invoke(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, UserLoginActivity.class), requestCode);
    }
}
