/*
 * Asks, before registration or campus verification, whether the user has a spread code. The
 * is_from_register extra chosen by invoke sets the title and decides the next screen:
 * UserRegisterActivity for registration, UserCheckActivity otherwise. When a code is typed, that
 * code is passed on. Without one, registration starts with no code, while campus verification gets
 * the code from the helper's getSpreadCode. Before either launch, the activity adds itself to the
 * global activity stack.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.ArrayList;

/**
 * 用户注册预判断
 * 是否输入第三方推广码，没有就直接注册，有的话就输入推广码
 */
public class UserRegisterPreActivity extends BaseContainerActivity {

    // 是否是注册进来还是前往校园
    private boolean isFromRegister;

    // 输入推广码
    private EditText mSpreadCodeEdt;

    // 我已有推广码，下一步
    private TextView mHasCodeNextTv;

    // 我没有推广，下一步
    private TextView mHasNoCodeNextTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_regist_pre_check);
        // A missing extra defaults to false, which selects the campus verification title and path.
        isFromRegister = getIntent().getBooleanExtra("is_from_register", false);
        if(isFromRegister){
            setTitleBar(R.drawable.ic_global_back, "注册惠购会员", -1);
        }else {
            setTitleBar(R.drawable.ic_global_back, "校园认证", -1);
        }
        initView();
        registerListener();
    }

    private void initView() {
        mSpreadCodeEdt = (EditText) findViewById(R.id.edt_spread_code);
        mHasCodeNextTv = (TextView) findViewById(R.id.tv_user_regist_next);
        mHasNoCodeNextTv = (TextView) findViewById(R.id.tv_no_code_next);
    }

    private void registerListener() {
        mHasCodeNextTv.setOnClickListener(this);
        mHasNoCodeNextTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == mHasCodeNextTv){
            // The has-code button requires a non-blank code; text made only of whitespace counts
            // as empty because it is trimmed first.
            if(TextUtils.isEmpty(mSpreadCodeEdt.getText().toString().trim())){
                //请输入推广码
                Tao800Util.showToast(this, "请输入推广码");
            }else {
                //下一步，输入推广码
                addActivityStack();
                // addActivityStack has already run at this point, so this activity is in the
                // shared list before the next screen starts.
                if(isFromRegister){
                    //从注册页面进来
                    UserRegisterActivity.invoke(this, mSpreadCodeEdt.getText().toString().trim());
                }else {
                    //校园认证页面进来
                    UserCheckActivity.invoke(this, mSpreadCodeEdt.getText().toString().trim());
                }
            }
        }else if(v == mHasNoCodeNextTv){
            //无推广码
            addActivityStack();
            if(isFromRegister){
                //注册页面进来
                UserRegisterActivity.invoke(this);
            }else {
                //校园认证页面进来
                UserCheckActivity.invoke(this, Tao800Util.getSpreadCode());
            }

        }else {
            super.onClick(v);
        }
    }

    private void addActivityStack(){
        // Creates the shared list on first use, so this screen is always recorded, unlike the
        // registration form, which only adds itself to an existing list.
        if(Tao800Application.globalActivityStack == null) Tao800Application.globalActivityStack = new ArrayList<Activity>();
        Tao800Application.globalActivityStack.add(this);
    }

    @Override
    protected void handleTitleBarEvent(int id) {
        switch (id) {
            // Id 3 closes the screen; other ids do nothing.
            case 3:
                finish();
                break;
        }
    }

    /**
     * 从其他模块进入用户注册功能
     */
    public static void invoke(Activity context, boolean isFromRegister) {
        Intent intent = new Intent(context, UserRegisterPreActivity.class);
        intent.putExtra("is_from_register", isFromRegister);
        context.startActivity(intent);
    }
}
