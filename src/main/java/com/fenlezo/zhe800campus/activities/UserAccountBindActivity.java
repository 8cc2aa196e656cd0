/*
 * Lets a logged-in user bind a phone number by submitting it with a verification code, then marks
 * the account active. onCreate reads the from_sign extra before initView, so the tip text matches
 * how the screen was opened. A tap on submit runs goBind, which validates the input, checks
 * connectivity and posts the user id, phone and code through Session2.bindPhoneNum while a
 * progress dialog is shown. The callback re-enables the button, saves the now-active user and, on
 * success, closes the screen.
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
import android.widget.TextView;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.BaseUser;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.store.beans.UserTable;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.components.CommonVerifyCode;
import com.fenlezo.zhe800campus.utils.NetworkUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.HashMap;
import java.util.Map;

public class UserAccountBindActivity extends BaseContainerActivity implements View.OnClickListener {

    private Button mSubmitBtn;
    private EditText mVerifyCodeEt;
    private CommonVerifyCode mCommonVerifyCode;
    private TextView mBindTipView;
    /**
     * Read once from the from_sign extra and 0 when it is absent; only the value 1 changes the tip
     * text and makes bindEnd set RESULT_OK.
     */
    private int isFromSign; //1 表示从签到跳转来的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_account_bind);
        setTitleBar(R.drawable.ic_global_back, "帐号绑定", -1);
        isFromSign = getIntent().getIntExtra("from_sign", 0);
        initView();
        registListener();
    }

    private void initView() {
        mSubmitBtn=(Button) findViewById(R.id.btn_submit);
        mVerifyCodeEt=(EditText) findViewById(R.id.et_verify_code);
        // The phone number is typed inside this component rather than in a field of this screen,
        // and goBind reads it through getPhoneNumEdit.
        mCommonVerifyCode=(CommonVerifyCode) findViewById(R.id.common_verify_code);
        mCommonVerifyCode.setContext(this);
        mBindTipView = (TextView) findViewById(R.id.tv_bind_tip);
        if (isFromSign == 1) {
            mBindTipView.setText("为了您的账户安全，需要绑定手机号码后，才能继续完成签到");
        } else {
            mBindTipView.setText("为保护您的帐号安全,需要先进行帐号激活");
        }
    }

    private void registListener() {
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v==mSubmitBtn) {
           goBind();
        }
        // The base class still receives every click, including submit taps, after any bind request
        // has started.
        super.onClick(v);
    }

    @Override
    protected void handleTitleBarEvent(int event) {
        // Only event 3 is acted on and closes the screen; any other title bar event is ignored.
        if (event==3) {
            this.finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
   * 空值动画
   */
    private void showEmptyAnim(View view) {
        // Plays the shake animation on the given view to flag an empty field.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        view.startAnimation(shake);
    }


    /**
   * 验证码校验
   */
    private void goBind() {
        // The button is disabled first so a second tap cannot start another request; every early
        // exit below re-enables it, and otherwise the network callback does.
        mSubmitBtn.setEnabled(false);
        final String phone = mCommonVerifyCode.getPhoneNumEdit().getText().toString().trim();
        final String code = mVerifyCodeEt.getText().toString();
        // The code is checked before the phone, and an empty code only shakes the field, with no
        // toast.
        if (TextUtils.isEmpty(code)) {
            showEmptyAnim(mVerifyCodeEt);
            mSubmitBtn.setEnabled(true);
            //判断手机号
        }else {
            // Length is the only phone check: 10 characters are rejected and 11 or more pass. The
            // phone was trimmed, but the code was not.
            if (phone.length()==0||phone.length()<11) {
                Tao800Util.showToast(this, "手机号填写错误");
                mSubmitBtn.setEnabled(true);
                return;
            }
            //判断网络
            if (!NetworkUtil.isConnected(this)) {
                Tao800Util.showToast(this, getString(R.string.app_net_crabs));
                mSubmitBtn.setEnabled(true);
            }else {
                HttpRequester requester = new HttpRequester();
                Map<String, Object> params = new HashMap<String, Object>();
                // getLoginUser() is used here without a null check, so this screen needs a
                // logged-in user.
                params.put("user_id", Session2.getLoginUser().getId());
                params.put("phone_number", phone);
                params.put("phone_confirmation", code);
                requester.setParams(params);
                // Final so the anonymous callback can dismiss it.
                final ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage("绑定中...");
                pd.show();
                Session2.bindPhoneNum("https://passport.deals-one.example/m/users/bind_phone_number", requester,
                        new Session2.IBaseCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        // bindEnd runs before finish, so the dialog is dismissed and the result is
                        // set while the activity is not yet finishing.
                        bindEnd("绑定成功", true);
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        bindEnd(msg, false);
                    }

                    @Override
                    public void connectTimeout() {
                        bindEnd(getString(R.string.login_net_error), false);
                    }

                    // All three outcomes end here. The user is marked active and saved only when
                    // isBind is true. The message is always toasted, and while the screen is still
                    // open the dialog is dismissed and, for from_sign 1, RESULT_OK is set.
                    private void bindEnd(String msg, boolean isBind) {
                        mSubmitBtn.setEnabled(true);
                        BaseUser baseUser = Session2.getLoginUser();
                        if (baseUser != null && isBind) {
                            baseUser.setActive(true);
                            UserTable.getInstance().saveUser(baseUser);
                        }
                        Tao800Util.showToast(UserAccountBindActivity.this, msg);
                        if (!UserAccountBindActivity.this.isFinishing()) {
                            pd.dismiss();
                            if (isFromSign == 1) {
                                setResult(RESULT_OK);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts the screen with no extra, so from_sign reads as 0 and the general activation tip is
     * shown.
     */
    public static void invoke(Activity context){
        context.startActivity(new Intent(context,UserAccountBindActivity.class));
    }

    /**
     * Puts isFromSign in the from_sign extra and starts the screen for a result under requestCode;
     * RESULT_OK is set only when isFromSign is 1.
     */
    public static void invoke(Activity context,int isFromSign,int requestCode){
        Intent intent = new Intent(context,UserAccountBindActivity.class);
        intent.putExtra("from_sign", isFromSign);
        context.startActivityForResult(intent,requestCode);
    }

}
