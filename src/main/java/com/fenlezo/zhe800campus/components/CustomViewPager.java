/*
 * ViewPager that takes every touch away from its pages. It still pages on swipes, and it reports a
 * tap that did not drag to a single listener.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 接管所有触摸事件的ViewPager：拖动照常翻页，未移动的点击只通知OnSingleTouchListener一次
 * (页面里的View不会再各自收到点击)
 */
public class CustomViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}

	private OnSingleTouchListener mOnSingleTouchListener;
	private float mDownX;
	private float mDownY;
	private final int mTouchSlop;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		mOnSingleTouchListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because it always intercepts, page children never get touches, so taps reach them only
		// through OnSingleTouchListener.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The down position is kept so the lift can be measured against it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mOnSingleTouchListener != null
				&& Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
			// A tap counts only when both axes moved less than the touch slop: with a 16 px slop,
			// lifting 10 px right and 3 px down fires, while 20 px right does not.
			mOnSingleTouchListener.onSingleTouch();
		}
		// Every event still reaches ViewPager, so swiping behaves the same whether or not the
		// listener fired.
		return super.onTouchEvent(ev);
	}
}
