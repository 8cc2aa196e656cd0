/*
 * A two-option switch whose left and right labels drive a two-page ViewPager and highlight the
 * chosen side. initView inflates the layout, sets up an IndicatorView with two pages, and
 * registers the clicks. A click colours the chosen label and moves the pager, so setViewPager must
 * run before any tap; check only recolours the labels. indicatorTranslate lets the indicator
 * follow page scrolling.
 */
package com.fenlezo.zhe800campus.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.utils.ScreenUtil;

/**
 * 可切换的按钮
 */
public class CommonCheckBtn extends RelativeLayout implements View.OnClickListener{

	private TextView mLeftBtn;
	private TextView mRightBtn;
	private IndicatorView mIndicator;
	private ViewPager mViewPager;

	public CommonCheckBtn(Context context) {
		super(context);
		initView();
	}

	public CommonCheckBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/* 设置切换按钮是点击的那个  */
	public void check(int type){
		setCheckBtn(type);
	}

	/* 初始化切换按钮 */
	private void initView(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.include_check_btn, this);
		// getContext is cast to Activity, so this view must be inflated with an Activity context.
		ScreenUtil.setDisplay((Activity) getContext());
		mLeftBtn = (TextView) view.findViewById(R.id.rbt_left);
		mRightBtn = (TextView) view.findViewById(R.id.rbt_right);
		mIndicator = (IndicatorView) view.findViewById(R.id.indicatorView);
		// Each of the two indicator pages gets half of ScreenUtil.WIDTH.
		mIndicator.setPageWidthAndCounts(ScreenUtil.WIDTH/2, 2);
        setListener();
	}

	private void setListener(){
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
	}

	/**
	 * Flag 0 highlights the left label and 1 the right; any other value leaves both colours
	 * unchanged.
	 */
	private void setCheckBtn(int flag){
		if (flag == 0) {
			mLeftBtn.setTextColor(Color.parseColor("#48b836"));
			mRightBtn.setTextColor(Color.parseColor("#555555"));
		}
		else if (flag == 1){
			mLeftBtn.setTextColor(Color.parseColor("#555555"));
			mRightBtn.setTextColor(Color.parseColor("#48b836"));
		}
	}

	public void setViewPager(ViewPager viewPager){
		this.mViewPager = viewPager;
	}

	public void setCheckBtnText(String leftText, String rightText){
		mLeftBtn.setText(leftText);
		mRightBtn.setText(rightText);
	}

	public void setLeftBtnText(String leftText){
		mLeftBtn.setText(leftText);
	}

	public void setRightBtnText(String rightText){
		mRightBtn.setText(rightText);
	}

	public void indicatorTranslate(boolean isSelected, int currentPage, float positionOffset){
		boolean isLastIndex = currentPage == 1;
        boolean isSecondLastIndex = currentPage == 0;

        if (isSelected) {
            // For currentPage 0 or more this translates only when currentPage is not 0; for
            // example, page 1 moves the indicator and page 0 does not.
            if(!(2 <= (currentPage + 2)) || isLastIndex || !isSecondLastIndex){
            	mIndicator.translateView(currentPage, positionOffset, isLastIndex, isSecondLastIndex);
            }
        } else {
            // For currentPage 0 or more this translates only for pages 0 and 1; page 2 would not
            // move the indicator.
            if(!(2 <= (currentPage + 2)) || isLastIndex || isSecondLastIndex){
            	mIndicator.translateView(currentPage, positionOffset, isLastIndex, isSecondLastIndex);
            }
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rbt_left:
			setCheckBtn(0);
			// The label colour is set before the pager moves, so the highlight does not depend on
			// any page-change callback.
			mViewPager.setCurrentItem(0);						//显示第一个页面
			break;

		case R.id.rbt_right:
			setCheckBtn(1);
			mViewPager.setCurrentItem(1);						//显示第二个页面
			break;

		default:
			break;
		}
	}

}
