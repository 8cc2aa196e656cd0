/*
 * A bottom bar with two hint texts and a submit button that reports taps to one listener. init
 * inflates the layout and makes this view the button's click handler, setBottomText fills all
 * three texts at once, and onClick forwards each tap to the listener given to setOnBottomClick.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;

/**
 * 底部提示语及提交按钮
 */
public class CommonBottomBar extends RelativeLayout implements View.OnClickListener{

	private TextView mWhiteTv;								//白色文字提示
	private TextView mOrangeTv;								//橙色文字提示
	private TextView mSubmitTv;								//提交大按钮
	private BottomBarListener listener;						//按钮点击监听器

	public CommonBottomBar(Context context) {
		super(context);
		init();
	}

	public CommonBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommonBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/* 初始化 */
	private void init(){
		// The layout is inflated into this bar, so the returned view is this bar itself.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.include_bottom_bar, this);
		mWhiteTv = (TextView) view.findViewById(R.id.tv_white_text);
		mOrangeTv = (TextView) view.findViewById(R.id.tv_orange_text);
		mSubmitTv = (TextView) view.findViewById(R.id.tv_exchange_submit);
		mSubmitTv.setOnClickListener(this);
	}

	/* 设置底部提示语及按钮 文字*/
	public void setBottomText(String whiteText, String orangeText, String btnText){
		mWhiteTv.setText(whiteText);
		mOrangeTv.setText(orangeText);
		mSubmitTv.setText(btnText);
	}

	public TextView getSubmitBtn(){
		return mSubmitTv;
	}

	@Override
	public void onClick(View v) {
		// A listener must be set through setOnBottomClick before the button can be tapped.
		listener.onBottomClick();
	}

	public void setOnBottomClick(BottomBarListener listener){
		this.listener = listener;
	}

	public interface BottomBarListener{
		public void onBottomClick();
	}

}
