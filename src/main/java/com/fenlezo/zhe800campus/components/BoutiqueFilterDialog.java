/*
 * Lets the user pick one of six filter buttons and a slip switch state, then passes both to the
 * hosting activity's current fragment on submit. Clicks change only a pending pair, tempCheckId
 * and tempTime; submit copies them into mCheckId and mBeginTime. onStart undoes a pending choice
 * that was not submitted. When the hour has changed since the last check, it also enables or
 * disables the 11, 15 and 20 slot buttons.
 */
package com.fenlezo.zhe800campus.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.BoutiqueActivityNew;
import com.fenlezo.zhe800campus.widget.SlipButton;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BoutiqueFilterDialog extends Dialog implements View.OnClickListener {

	/**
	 * Id of the button selected at the last submit; it starts as btn_all.
	 */
	private int mCheckId;
	/**
	 * Time sent on submit: "-2" for btn_all, "-1" for btn_history, otherwise a seconds string from
	 * getBeginTime.
	 */
	private String mBeginTime;
	// 保存前一次的状态
	private int tempCheckId;
	/**
	 * Pending time matching tempCheckId, copied into mBeginTime on submit.
	 */
	private String tempTime;
	private SlipButton mSlipButton;
	private BoutiqueActivityNew mActivity;
	/**
	 * Hour used by the last refreshFilterState call; onStart compares it with the current hour.
	 */
	private int mNowHour;

	public BoutiqueFilterDialog(Context context, int theme) {
		super(context, theme);
	}

	protected BoutiqueFilterDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Only this constructor sets mActivity, which submit relies on, and the context has to be a
	 * BoutiqueActivityNew for the cast to succeed.
	 */
	public BoutiqueFilterDialog(Context context) {
		super(context, R.style.dialog_style);
		mActivity = (BoutiqueActivityNew) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_filter_dialog);

		// initView must run first because initDefault sets the switch through mSlipButton.
		initView();
		initDefault();
		registerListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.d("-----------------onStart");
		// 恢复为上次提交时选中的按钮
		if (mCheckId != tempCheckId) {
			setBtnBg(tempCheckId, mCheckId);
			//设置成正在选中的按钮
			tempCheckId = mCheckId;
			tempTime = mBeginTime;
		}

		if(mNowHour!=nowHour()){
			mNowHour=nowHour();
			//根据时间状态切换按钮相应的状态
			refreshFilterState();
		}
	}

	private void initDefault() {
		// 初化默认选中全部的按钮
		tempCheckId = R.id.btn_all;
		mCheckId = R.id.btn_all;
		tempTime = "-2";
		mBeginTime = "-2";
		// The default selection is painted directly, since there is no previous button to repaint.
		findViewById(mCheckId).setBackgroundColor(Color.parseColor("#ff6845"));
		((TextView) findViewById(mCheckId)).setTextColor(Color.parseColor("#ffffff"));
		setFilterState(false);
	}

	private void initView() {
		mSlipButton = (SlipButton) findViewById(R.id.slip_btn_filter);
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.filter_dialog_animation);
	}

	private void setFilterState(boolean isOpen) {
		if (isOpen) {
			mSlipButton.setChecked(true);
		} else {
			mSlipButton.setChecked(false);
		}
	}

	private void registerListener() {
		findViewById(R.id.btn_0_hour).setOnClickListener(this);
		findViewById(R.id.btn_11_hour).setOnClickListener(this);
		findViewById(R.id.btn_15_hour).setOnClickListener(this);
		findViewById(R.id.btn_20_hour).setOnClickListener(this);
		findViewById(R.id.btn_all).setOnClickListener(this);
		findViewById(R.id.btn_history).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Slot buttons only repaint and update the pending pair; nothing is sent until btn_submit.
		switch (v.getId()) {
			case R.id.btn_all:
				tempTime = "-2";
				setBtnBg(tempCheckId, R.id.btn_all);
				break;
			case R.id.btn_0_hour:
				tempTime = getBeginTime(0);
				setBtnBg(tempCheckId, R.id.btn_0_hour);
				break;
			case R.id.btn_11_hour:
				tempTime = getBeginTime(11);
				setBtnBg(tempCheckId, R.id.btn_11_hour);
				break;
			case R.id.btn_15_hour:
				tempTime = getBeginTime(15);
				setBtnBg(tempCheckId, R.id.btn_15_hour);
				break;
			case R.id.btn_20_hour:
				tempTime = getBeginTime(20);
				setBtnBg(tempCheckId, R.id.btn_20_hour);
				break;
			case R.id.btn_history:
				tempTime = "-1";
				setBtnBg(tempCheckId, R.id.btn_history);
				break;
			case R.id.btn_submit:
				mCheckId = tempCheckId;
				mBeginTime = tempTime;
				// With no current fragment the choice is still committed and the dialog closes,
				// but no data is loaded.
				if (mActivity.getCurrentFragment() != null) {
					mActivity.getCurrentFragment().loadFilterData(mBeginTime, mSlipButton.getCurrentState());
				}
				dismiss();
				break;
		}
	}


	/**
	 * 根据时间状态刷新按钮的状态
	 */
	private void refreshFilterState() {

		// A slot whose hour has not come yet is disabled, as none of its deals is on sale. For
		// example, at 16:xx the 20 button is disabled and 11 and 15 stay enabled. btn_0_hour is
		// never disabled.
		if (mNowHour >= 20) {
			setFilterBtnDisabled(R.id.btn_20_hour, false);
			setFilterBtnDisabled(R.id.btn_15_hour, false);
			setFilterBtnDisabled(R.id.btn_11_hour, false);

		} else if (mNowHour >= 15) {
			setFilterBtnDisabled(R.id.btn_20_hour, true);
			setFilterBtnDisabled(R.id.btn_15_hour, false);
			setFilterBtnDisabled(R.id.btn_11_hour, false);

		} else if (mNowHour >= 11) {
			setFilterBtnDisabled(R.id.btn_20_hour, true);
			setFilterBtnDisabled(R.id.btn_15_hour, true);
			setFilterBtnDisabled(R.id.btn_11_hour, false);

		} else {
			setFilterBtnDisabled(R.id.btn_20_hour, true);
			setFilterBtnDisabled(R.id.btn_15_hour, true);
			setFilterBtnDisabled(R.id.btn_11_hour, true);
		}
	}

	/**
	 * With isCancel false the pending button is skipped, so its selected colors survive. With
	 * isCancel true the button is greyed and disabled even if it is the pending one.
	 */
	private void setFilterBtnDisabled(int id,boolean isCancel){
		if(isCancel){
			findViewById(id).setEnabled(false);
			findViewById(id).setBackgroundColor(Color.parseColor("#eeeeee"));
			((TextView)findViewById(id)).setTextColor(Color.parseColor("#d2d2d2"));
		}else{
			if(tempCheckId!=id){
				//正在选中的按钮状态不再修改
				findViewById(id).setEnabled(true);
				findViewById(id).setBackgroundColor(Color.parseColor("#D7D7D7"));
				((TextView)findViewById(id)).setTextColor(Color.parseColor("#000000"));
			}
		}
	}


	/**
	 * Returns the hour of the current local time, 0 to 23, through the deprecated Date API.
	 */
	private int nowHour() {
		Date nowDate = new Date();
		return nowDate.getHours();
	}

	/**
	 * Builds today's local time at the given hour with minutes and seconds set to zero, then keeps
	 * the first ten digits of the millisecond count. For a 13-digit count such as 1234567890123
	 * this gives the seconds string 1234567890, which also drops the leftover milliseconds.
	 */
	private String getBeginTime(int hour) {
		Date date = new Date();
		date.setHours(hour);
		date.setMinutes(0);
		date.setSeconds(0);
		LogUtil.d("tempTime..." + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date.getTime())+"date...."+date.getTime()+"..."+date.toGMTString());
		String time = date.getTime() + "";
		return time.substring(0, 10);
	}

	/**
	 * If both ids are the same the button still ends up selected, since the selected colors are
	 * painted last. The method also records checkedId as the pending selection.
	 */
	private void setBtnBg(int lastCheckId, int checkedId) {
		findViewById(lastCheckId).setBackgroundColor(Color.parseColor("#D7D7D7"));
		((TextView) findViewById(lastCheckId)).setTextColor(Color.parseColor("#000000"));
		findViewById(checkedId).setBackgroundColor(Color.parseColor("#ff6845"));
		((TextView) findViewById(checkedId)).setTextColor(Color.parseColor("#ffffff"));
		tempCheckId = checkedId;
	}

}
