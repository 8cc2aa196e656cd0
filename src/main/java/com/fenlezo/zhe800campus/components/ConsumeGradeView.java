/*
 * Draws a spending-level bar: a grey track, a red fill whose length getBgWidth derives from the
 * amount given to setConsume, dividers at the inner thresholds, amount labels above and level
 * names below. onDraw recomputes every position from the measured width on each pass. setConsume
 * only stores the value, so a redraw must be requested for it to show.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.utils.ScreenUtil;

/**
 * 消费等级View
 *
 */
public class ConsumeGradeView extends View {
	private Paint mBgPaint;
	private Paint mGradelinePaint;
	private Paint mGradePaint;
	private Paint mGradeCountPaint;
	private float mConsume;
	private RectF mRect;
	private String mConsumeCount[];
	private String mConsumeGrade[];
	private Float mConsumeWidth[];
	private boolean isUpdateView;
	private Context mContext;

	public ConsumeGradeView(Context context) {
		super(context);
		mContext =context;
		init();
	}

	public ConsumeGradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init();
	}

	private void init() {
		mRect = new RectF();
		mConsumeCount = new String[] { "0", "500", "1K", "5K", "10K" };
		mConsumeGrade = new String[] { "普通", "Z1", "Z2", "Z3", "Z4" };
		// 背景
		mBgPaint = new Paint();
		mBgPaint.setColor(getResources().getColor(R.color.light_stoke_gray));
		mBgPaint.setStyle(Paint.Style.FILL);
		mBgPaint.setAntiAlias(true);
		// 等级
		mGradePaint = new Paint();
		mGradePaint.setColor(getResources().getColor(R.color.light_red));
		mGradePaint.setStyle(Paint.Style.FILL);
		mGradePaint.setAntiAlias(true);
		// 等级条数
		mGradeCountPaint = new Paint();
		mGradeCountPaint.setColor(getResources().getColor(R.color.light_red));
		mGradeCountPaint.setStyle(Paint.Style.FILL);
		mGradeCountPaint.setAntiAlias(true);
		mGradeCountPaint.setTextSize(getSize(10.5f));
		// 分割线
		mGradelinePaint = new Paint();
		mGradelinePaint.setColor(getResources().getColor(R.color.gray));
		mGradelinePaint.setStyle(Paint.Style.STROKE);
		mGradelinePaint.setAntiAlias(false);
	}

	public void setUpdateView(boolean isUpdateView) {
		this.isUpdateView = isUpdateView;
	}

	/**
	 * Replaces the amount labels. onDraw loops over this array's length while indexing the
	 * five-entry name and position arrays, so it may hold at most five entries.
	 */
	public String[] setValue(String[] value) {
		this.mConsumeCount = value;
		return value;

	}

	public void setConsume(float consume) {
		this.mConsume = consume;
	}

	/**
	 * 根据消费额计算等级条长度：0~500、500~1000、1000~5000、5000~10000
	 * 分段线性映射，>10000的看成10倍子条目长度
	 * 
	 * @param orielong
	 *            子条目长度
	 * @param orieValue
	 *            原始值
	 */
	private float getBgWidth(float orieValue, float orielong) {
		// The thresholds 500, 1000, 5000 and 10000 land at 1, 2.5, 5 and 10 units, matching
		// mConsumeWidth, so the fill ends on a divider at each level. In a 1000 px view a unit is
		// 100. An amount of 750 gives 100 + 250/500 × 150 = 175, and 3000 gives 250 + 2000/4000 ×
		// 250 = 375.
		float width = 0f;
		if (orieValue <= 0) {
			width = 0f;
		} else if (orieValue > 0 && orieValue <= 500) {
			width = orieValue / 500 * (orielong);
		} else if (orieValue > 500 && orieValue <= 1000) {
			width = orielong + (orieValue - 500) / 500 * (1.5f * orielong);

		} else if (orieValue > 1000 && orieValue <= 5000) {
			width = 2.5f * orielong + (orieValue - 1000) / 4000
					* (2.5f * orielong);
		} else if (orieValue > 5000 && orieValue <= 10000) {
			width = 5.0f * orielong + (orieValue - 5000) / 5000
					* (5.0f * orielong);
		} else if (orieValue > 10000) {
			width = 10.0f * orielong;
		}
		return width;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The division is done on integers before the float conversion, so a 1005 px view gives a
		// unit of 100.
		float orielong = getMeasuredWidth() / 10;
		mConsumeWidth = new Float[] { 0f, orielong, 2.5f * orielong,
				5.0f * orielong, getMeasuredWidth() + 0f };

		mRect.left = 0;
		mRect.top = getSize(17.166666f);
		// The track stops 3 px short of the right edge, while the fill can reach the full measured
		// width.
		mRect.right = getMeasuredWidth() - 3;
		mRect.bottom = getSize(27.166666f);
		canvas.drawRoundRect(mRect, 0, 0, mBgPaint);

		// 画等级
		mRect.right = getBgWidth(mConsume, orielong);
		canvas.drawRoundRect(mRect, 0, 0, mGradePaint);
		// 画分割线
		int lenth = mConsumeCount.length;
		for (int i = 0; i < lenth; i++) {
			if (i <= 3&&i>=1) {
				canvas.drawLine(mConsumeWidth[i], getSize(17.166666f),
						mConsumeWidth[i], getSize(27.166666f), mGradelinePaint);
			}
			// The last labels are shifted left by their own measured width, so they end at the
			// right edge; the others start at their threshold's x.
			if (i == mConsumeCount.length - 1) {
				// 消费等级
				canvas.drawText(mConsumeGrade[i], mConsumeWidth[i]
						- mGradeCountPaint.measureText(mConsumeGrade[i]),
						getSize(40.5f), mGradeCountPaint);
				// 消费条数
				canvas.drawText(mConsumeCount[i], mConsumeWidth[i]
						- mGradeCountPaint.measureText(mConsumeCount[i]),
						getSize(12.5f), mGradeCountPaint);

			} else {
				// 消费等级
				canvas.drawText(mConsumeGrade[i], mConsumeWidth[i],
						getSize(40.5f), mGradeCountPaint);
				// 消费条数
				canvas.drawText(mConsumeCount[i], mConsumeWidth[i],
						getSize(12.5f), mGradeCountPaint);
			}

		}
	}
	private float getSize(float size){
		return ScreenUtil.dip2px(mContext, size);
	}

}
