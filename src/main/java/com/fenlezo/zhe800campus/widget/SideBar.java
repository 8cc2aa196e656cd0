/*
 * Draws the letter column evenly down its height and maps touches to letters. A down or move event
 * picks a letter by vertical position, asks the list's adapter for that section's position and
 * scrolls there. setListView must be called first, with an adapter that implements SectionIndexer.
 */
package com.fenlezo.zhe800campus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 城市列表右侧的字母索引：# 定位城市，$ 热门城市，A-Z 按拼音首字母。触摸某个字母时列表跳到该分组，
 * 并把该分组的列表位置告诉OnTouchLetterListener
 */
public class SideBar extends View {

	public interface OnTouchLetterListener {
		public void showSelectedLetter(int index);
	}

	private static final char[] LETTERS = "#$ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView mListView;
	private OnTouchLetterListener mOnTouchLetterListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setOnTouchLetterListener(OnTouchLetterListener listener) {
		mOnTouchLetterListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// With 28 letters and a height of 560, y = 45 gives 45*28/560 = 2, the letter A. The
			// clamp keeps touches above or below the view in range.
			int index = (int) (event.getY() * LETTERS.length / getHeight());
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			// The section passed is the letter's char code, not its index in LETTERS.
			int position = ((SectionIndexer) mListView.getAdapter()).getPositionForSection(LETTERS[index]);
			// -1 means the adapter has no such section, so the list does not scroll.
			if (position != -1) {
				mListView.setSelection(position);
				if (mOnTouchLetterListener != null) {
					mOnTouchLetterListener.showSelectedLetter(position);
				}
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		mPaint.setTextSize(itemHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			// drawText takes y as the baseline, so each letter sits at 0.8 of its slot, near the
			// slot's bottom.
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, itemHeight * (i + 0.8f), mPaint);
		}
	}
}
