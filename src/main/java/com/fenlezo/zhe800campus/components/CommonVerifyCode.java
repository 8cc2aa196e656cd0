/*
 * A phone-number field with a request-code button. A tap checks the number and posts it through
 * Session2.getVerifyCode, along with a registered flag chosen from the host activity's type. A
 * successful send starts a one-second countdown that keeps the button disabled. The countdown
 * state lives in mGetVerifyCodeTimer and mLimitTime, which the detach and attach callbacks use to
 * stop ticking off-screen and resume it on return. setContext must be given the host activity
 * before any tap, because the dialog, toasts, shake and UI-thread ticks all use mActivity.
 */
package com.fenlezo.zhe800campus.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.UserAccountBindActivity;
import com.fenlezo.zhe800campus.activities.UserRePwdActivity;
import com.fenlezo.zhe800campus.activities.UserRegisterActivity;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 带获取验证码的组件
 *
 */
public class CommonVerifyCode extends RelativeLayout{
	private EditText mEditText;
	private TextView mVerifyCode;
	private RelativeLayout mRlayout;
	//计时器
	private Timer mGetVerifyCodeTimer;
	/**
	 * Seconds left on the countdown: 0 before any send, 60 right after a successful one, and 1
	 * once a countdown has finished.
	 */
	private int mLimitTime = 0;
	private Activity mActivity;
	public CommonVerifyCode(Context context) {
		super(context);
		initView();
	}

	public CommonVerifyCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown thread and drops pending ticks when the view leaves the window. The
        // field is nulled; onAttachedToWindow makes a new timer and resumes a running countdown.
        mGetVerifyCodeTimer.cancel();
        mGetVerifyCodeTimer.purge();
        mGetVerifyCodeTimer = null;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer made in initView still exists on the first attach, so this only runs after a
        // detach has nulled it. A new daemon timer is made, and if seconds remain, ticking resumes
        // from the stored mLimitTime.
        if (mGetVerifyCodeTimer == null) {
            mGetVerifyCodeTimer = new Timer(true);
            if (mLimitTime > 1) {
                mGetVerifyCodeTimer.schedule(new MyTimerTask(), 0L, 1000L);
            }
        }
    }
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.include_verify_code_btn, this);
		mGetVerifyCodeTimer = new Timer(true);
		mRlayout=(RelativeLayout)findViewById(R.id.rlayout_verify_code);
		mVerifyCode=(TextView)findViewById(R.id.btn_verify_code);
		mEditText=(EditText)findViewById(R.id.edit_phone_num);
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				//获得焦点
				if (hasFocus) {
					mRlayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_border_process));
				} else {
					mRlayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_border_normal));
				}
			}
		});
		mVerifyCode.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				getVerifyCode();
			}
		});
	}
	
	/**
	 * 设置显示该组件的Activity
	 * @param activity
	 */
	public void setContext(Activity activity){
		mActivity=activity;
	}
	
	/**
	 * 获得Editext
	 * @return
	 */
	public EditText getPhoneNumEdit(){
		return mEditText;
	}
	
	/**
	 * An empty trimmed number shakes the component, and fewer than 11 characters shows a toast. In
	 * both cases no request is sent and the button stays enabled. Otherwise the button stays
	 * disabled until a callback or the countdown enables it again.
	 */
	public void getVerifyCode(){
		String phoneNum = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			showEmptyAnim(this);
			return;
		}else if(phoneNum.length()<11){
			Tao800Util.showToast(mActivity, mActivity.getString(R.string.regist_illegal_phone));
			return ;
		}
		mVerifyCode.setText("发送中...");
		mVerifyCode.setEnabled(false);
		/**
		 * 如果是注册页面registered参数为字符串false，
		 * 如果是忘记密码registered参数为true
		 * 绑定手机号码registered参数为false
		 */
		final ProgressDialog pd = new ProgressDialog(mActivity);
		pd.setMessage("正在获取验证码...");
		pd.show();
		// Any activity other than the three checked below also sends "false".
		String res = "false";
		if (mActivity instanceof UserAccountBindActivity) {
			res = "false";
		}else if (mActivity instanceof UserRegisterActivity) {
			res = "false";
		}else if (mActivity instanceof UserRePwdActivity) {
			res = "true";
		}
		HttpRequester httpRequester=new HttpRequester();
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("phone_number",phoneNum);
		params.put("registered",res);
		httpRequester.setParams(params);
		Session2.getVerifyCode("https://passport.shop.example/m/phone_confirmations", httpRequester, new Session2.IGetVerifyCode() {
			@Override
			public void onSuccess(String respString) {
				// The dialog is dismissed only while the activity is not finishing, and every
				// callback opens with this check. The button stays disabled here, because the
				// countdown is what re-enables it.
				if(!mActivity.isFinishing()){
					pd.dismiss();
				}
				//发送成功,进入计时器获取验证码状态
				mLimitTime=60;
				// Off the window the countdown waits for onAttachedToWindow.
				if(mGetVerifyCodeTimer!=null){
					// A new task is scheduled each time, because a cancelled TimerTask cannot be
					// scheduled again. With a delay of 0, the first tick shows 59 at once.
					mGetVerifyCodeTimer.schedule(new MyTimerTask(),0L,1000L);
				}
				Tao800Util.showToast(mActivity, mActivity.getString(R.string.regist_get_verify_code_ok));
			}
			@Override
			public void onFail(String respString) {
				if(!mActivity.isFinishing()){
					pd.dismiss();
				}
				// Failure, timeout and the already-registered case all re-enable the button with
				// the retry text. Each shows a toast: the server's message, or a network-error
				// string on timeout.
				mVerifyCode.setEnabled(true);
				mVerifyCode.setText("重新获取验证码");
				Tao800Util.showToast(mActivity, respString);
			}
			
			@Override
			public void connectTimeout() {
				if(!mActivity.isFinishing()){
					pd.dismiss();
				}
				mVerifyCode.setEnabled(true);
				mVerifyCode.setText("重新获取验证码");
				Tao800Util.showToast(mActivity, R.string.login_net_error);
			}
			@Override
			public void onHadAccountWithPhone(String respString) {
				if(!mActivity.isFinishing()){
					pd.dismiss();
				}
				mVerifyCode.setEnabled(true);
				mVerifyCode.setText("重新获取验证码");
				 Tao800Util.showToast(mActivity, respString);
			}
			
		});
	}
	
	private void showEmptyAnim(View view){
		// It is called with the component itself, so the whole row shakes, not just the field.
		Animation loadAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
        view.startAnimation(loadAnimation);
	}
	
	/**
	 * 发送验证码后计时器显示
	 */
	class MyTimerTask extends  TimerTask{

        @Override
        public void run() {
            // Timer threads cannot touch views, so each tick is posted to the UI thread, where
            // mLimitTime is read and changed. Starting from 60, ticks 1 to 59 show 59 down to 1.
            // Tick 60 sees 1, re-enables the button and cancels the task.
            mActivity.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     if (mLimitTime > 1) {
                    	 mVerifyCode.setEnabled(false);
                         mLimitTime -= 1;
                         mVerifyCode.setText(mLimitTime+"秒后重新获取");
                     }else{
                    	 mVerifyCode.setEnabled(true);
                    	 mVerifyCode.setText("重新获取验证码");
                       //倒计时结束，停止计时任务
                         cancelSelf();
                     }
                 }
             });
         }
        
        private void cancelSelf() {
            // TimerTask.cancel stops only this task; the timer stays usable for the next send.
            cancel();
        }
    }
 
}
