/*
 * Draws a single green bar that marks the current page of a pager-like control and slides with the
 * scroll offset. The owner first sets the page width and count, then feeds each scroll step to
 * translateView, which redraws. Nothing is drawn while the page width is 0.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class IndicatorView extends View {

	private int mMaxPageCounts;
	private int mCurrentPage;
	private int mPageWidth;
	private float mPositionOffset;
	private int mHeight;
    private int mWidth;
	private Paint mPaint;
	private float mTranslateX;//拖动时偏移量
	private boolean mIsDragScroll = false;//是否为拖动模式
	private boolean mIsFinal = false;//当为最后一个
	private boolean mIsNearFinal = false;//为倒数第二
	
	public IndicatorView(Context context) {
		super(context);
		init();
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Bar height is 2.5 dp rounded to pixels, e.g. 8 px at density 3.0.
		mHeight = (int) (2.5 * dm.density + 0.5);
		mWidth = dm. widthPixels;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.parseColor("#239811"));
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width defaults to the screen width and is replaced only by an exact parent size. The
        // height is always the bar height.
        if(MeasureSpec.getMode(widthMeasureSpec) ==MeasureSpec.EXACTLY){
        	mWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY), mHeight);
    }

	public void setPageWidthAndCounts(int pageWidth, int maxPageCounts) {
		mPageWidth = pageWidth;
		mMaxPageCounts = maxPageCounts;
		invalidate();
	}

	public void translateView(int currentPage, float positionOffset) {
		mCurrentPage = currentPage;
		mPositionOffset = positionOffset;
		invalidate();
	}
	
	public void translateView(int currentPage, float positionOffset,boolean isFinal,boolean isNearFinal) {
		mCurrentPage = currentPage;
		mPositionOffset = positionOffset;
		mIsFinal =isFinal;
		mIsNearFinal = isNearFinal;
		invalidate();
	}
	
	public void translateViewX(float translateX,boolean isDragScroll) {
		mTranslateX = translateX;
		mIsDragScroll = isDragScroll;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPageWidth != 0) {
			// E.g. pageWidth 120, page 1 and offset 0.5 give a bar from 180 to 300.
			float left = mPageWidth * (mCurrentPage + mPositionOffset);
			float right = left + mPageWidth;
			if (mIsFinal) {//为最后一个
				left = mPageWidth * (mMaxPageCounts - 1);
				right = mPageWidth * (mMaxPageCounts);
			}
			// Checked after the final case, so if both flags are set this placement wins. E.g. 5
			// pages of width 120 with offset 0.25 give 390 to 510.
			if (mIsNearFinal) {//为倒数第二个
				left = mPageWidth * (mMaxPageCounts - 2 + mPositionOffset);
				right = left + mPageWidth;
			}
			canvas.drawRect(left, 0, right, mHeight, mPaint);
			super.onDraw(canvas);
		}
	}

	
}
