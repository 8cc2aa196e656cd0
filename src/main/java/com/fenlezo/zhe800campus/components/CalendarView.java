/*
 * A Monday-first month grid of 42 day cells drawn straight onto the canvas under a row of weekday
 * headers, with days from earlier and later months greyed and check-in days highlighted. onDraw
 * runs calculateDate to fill the date array and the start and end indices, then finds today's cell
 * and paints each cell's text in a colour picked by its index. drawSingedDays stores the check-in
 * day strings and invalidates, so they appear on the next onDraw. All methods share one Calendar
 * field, and each one calls setTime before reading it.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenlezo.zhe800campus.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 简单日历控件
 */
public class CalendarView extends View {

	private static final String TAG = "anCalendar";

	private Date curDate; // 当前日历显示的时间
	private Date today;
	private Date showFirstDate; // 当前页显示的第一个时间
	private Date showLastDate; // 当前页显示的最后一个时间
	private int curStartIndex; // 当前页显示当月的第一天位置
	/**
	 * Holds preDay plus the number of days in the month, which is the index one past the month's
	 * last day; isNextMonth treats this index and every later one as the next month.
	 */
	private int curEndIndex; // 当前页显示当月的最后一天位置
	/**
	 * Shared by calculateDate, onDraw and both public getters; each of them moves its time, so
	 * every user calls setTime first.
	 */
	public Calendar calendar = null; // 用于获取当前时间
	/**
	 * Six rows of seven cells in row-major order; column 0 is Monday.
	 */
	private int[] date = new int[42]; // 日历显示数组
	private CalendarSurface surface;
	/**
	 * Each entry is compared by exact string equality with a cell's day-number text, so "5"
	 * matches the fifth but "05" does not.
	 */
	private String checkIdDays[];
	/**
	 * Stays -1 unless the shown month is today's month.
	 */
	private int todayIndex;

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		curDate = today = new Date(); // 当前时间和当天时间
		calendar = Calendar.getInstance();
		calendar.setTime(curDate);

		surface = new CalendarSurface();

		surface.density = getResources().getDisplayMetrics().density;
		// 20 dp rounded to pixels; at density 2.0 on a 720 px wide screen this gives 40, so
		// CELL_WIDTH = (720 - 40) / 7 = 97 by integer division.
		int border = (int) (20 * surface.density + 0.5f);

		// 每个日历格子宽
		surface.CELL_WIDTH = (getResources().getDisplayMetrics().widthPixels - border) / 7;
		setBackgroundColor(surface.whiteColor);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 7 cells wide and 6.6 cells tall plus the border; an EXACTLY spec
		// from the parent replaces either side.
		surface.width = (int) (surface.CELL_WIDTH * 7 + surface.borderWidth);
		surface.height = (int) (surface.CELL_WIDTH * 6.6F + surface.borderWidth);

		// 当父控件强制要求当前控件大小时
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			surface.width = MeasureSpec.getSize(widthMeasureSpec);
		}

		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			surface.height = MeasureSpec.getSize(heightMeasureSpec);
		}
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(surface.width, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(surface.height, MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		// Because both specs are now EXACTLY, View.onMeasure sets the measured size to
		// surface.width and surface.height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			// surface.init runs only when the bounds change.
			surface.init();
		}
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(surface.boxPath, surface.borderPaint);
		drawWeek(canvas);
		// This must run before todayIndex is computed, because that step reads curStartIndex.
		calculateDate();

		// 判断是否有今天
		String curDateStr = "";
		String todayStr = "";
		todayIndex = -1;
		calendar.setTime(curDate);
		// Calendar.MONTH is zero-based, but both strings are built the same way, so the comparison
		// still works.
		curDateStr = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);

		calendar.setTime(today);
		todayStr = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);

		if (curDateStr.equals(todayStr)) {// 同年,同月

			// The calendar was last set to today, so this is today's day of month.
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			todayIndex = curStartIndex + day - 1;
		}
		for (int i = 0; i < 42; i++) {

			int color = surface.textColor;

			// Previous-month and next-month cells use the border colour, and in-month weekend
			// cells use the selected colour.
			if (isLastMonth(i)) {
				color = surface.borderColor;

			} else if (isNextMonth(i)) {
				color = surface.borderColor;
			} else if (isWeekend(i)) {// 周未
				color = surface.cellSelectedColor;
			}

			drawCellText(canvas, i, date[i] + "", color);
		}

		super.onDraw(canvas);
	}

	/**
	 * 签到成功画颜色
	 */
	public void drawSingedDays(String[] checkDay) {
		// check_day
		checkIdDays = checkDay;
		invalidate();

	}

	/**
	 * 是否是周未
	 */
	private boolean isWeekend(int i) {
		// These are the column 5 and 6 cells (Saturday and Sunday) of each of the six rows.
		int[] arr = { 5, 6, 12, 13, 19, 20, 26, 27, 33, 34, 40, 41 };
		for (int m : arr) {
			if (m == i) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 画周
	 */
	private void drawWeek(Canvas canvas) {
		// The header text baseline sits three quarters of the way down the header row.
		float baseline = surface.weekHeight * 3 / 4;
		float x;
		for (int i = 0; i < surface.weekText.length; i++) {

			drawWeekBg(canvas, i);
			x = i * surface.cellWidth + (surface.cellWidth - surface.weekPaint.measureText(surface.weekText[i])) / 2;
			// Columns 5 and 6 are Saturday and Sunday in the Monday-first layout.
			if (i == 5 || i == 6) {
				surface.weekPaint.setColor(surface.redColor);

			} else {
				surface.weekPaint.setColor(surface.whiteColor);
			}
			canvas.drawText(surface.weekText[i], x, baseline, surface.weekPaint);

		}
	}

	/**
	 * 画周背景
	 */
	private void drawWeekBg(Canvas canvas, int i) {
		surface.bgPaint.setColor(surface.weekBgColor);

		float x = i * surface.cellWidth + (surface.borderWidth / 2.0f);
		float y = 0 + (surface.borderWidth / 2.0f);

		// The background is inset by the border width at the top and bottom.
		canvas.drawRect(x, y + surface.borderWidth, x + surface.cellWidth, y + surface.weekHeight - surface.borderWidth, surface.bgPaint);

	}

	/**
	 * 计算当前页日期 (核心算法)
	 */
	private void calculateDate() {
		calendar.setTime(curDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		// Sunday is remapped to 8, so preDay runs from 0 for Monday to 6 for Sunday; a month that
		// begins on a Wednesday (4) gets preDay 2, and date[2] = 1.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == Calendar.SUNDAY) {
			dayOfWeek = 8;
		}

		int preDay = dayOfWeek - 2; // dayOfWeek从2开始

		curStartIndex = preDay;

		date[preDay] = 1;

		if (preDay > 0) { // 需要显示上一月
			// Calendar is lenient, so day 0 rolls back to the last day of the previous month; for
			// a previous month of 30 days, two leading cells would hold 29 and 30.
			calendar.set(Calendar.DAY_OF_MONTH, 0);
			int refer = calendar.get(Calendar.DAY_OF_MONTH);
			for (int i = preDay - 1; i >= 0; i--) {
				date[i] = refer;

				refer--;
			}

			// The calendar is moved to the first shown previous-month day so that showFirstDate
			// picks it up; with preDay 0 it stays on the 1st.
			calendar.set(Calendar.DAY_OF_MONTH, date[0]);
		}

		showFirstDate = calendar.getTime(); // 当前面板上第一个显示时间

		calendar.setTime(curDate);
		// Adding a month clamps the day (31 January becomes 28 or 29 February), and day 0 then
		// steps back to the last day of the current month, which gives the month's length.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		int monthOfDay = calendar.get(Calendar.DAY_OF_MONTH);

		// The loop starts at 1 because date[preDay] already holds 1.
		for (int i = 1; i < monthOfDay; i++) {
			date[preDay + i] = i + 1;
		}

		curEndIndex = preDay + monthOfDay;

		// Next-month cells restart numbering at 1, counting from curEndIndex.
		for (int i = preDay + monthOfDay; i < date.length; i++) {
			date[i] = i - (preDay + monthOfDay) + 1;
		}

		if (curEndIndex < 42) {
			// The calendar steps from the current month's last day into the next month, so that
			// setting date[41] dates showLastDate in that month.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		calendar.set(Calendar.DAY_OF_MONTH, date[41]);
		showLastDate = calendar.getTime();
	}

	/**
	 * 画日期
	 */

	private void drawCellText(Canvas canvas, int i, String text, int color) {
		int x = getXByIndex(i);
		int y = getYByIndex(i);
		surface.datePaint.setColor(color);
		// The grid rows start below the header, and the text baseline sits at 65% of the cell
		// height.
		float baseline = surface.weekHeight + (y - 1) * surface.cellHeight + surface.cellHeight * .65f;
		float cellX = (surface.cellWidth * (x - 1) + (surface.cellWidth - surface.datePaint.measureText(text)) / 2);

		if (checkIdDays == null || checkIdDays.length == 0) {
			canvas.drawText(text, cellX, baseline, surface.datePaint);
		} else {
			for (String checkDat : checkIdDays) {
				// 画之前检查日期
				if (checkDat.equals(text) && (curStartIndex - 1) < i && i < todayIndex + 1) {
					drawSignedBg(canvas, i, checkDat);
				} else {
					canvas.drawText(text, cellX, baseline, surface.datePaint);
				}
			}
		}
	}

	/**
	 * 画 "签到"背景
	 */
	private void drawSignedBg(Canvas canvas, int i, String text) {
		int x = getXByIndex(i);
		int y = getYByIndex(i);
		float baseline = surface.weekHeight + (y - 1) * surface.cellHeight + surface.cellHeight * .65f;
		float cellX = (surface.cellWidth * (x - 1) + (surface.cellWidth - surface.datePaint.measureText(text)) / 2);
		surface.bgPaint.setColor(surface.cellSelectedColor);
		// 画文字
		surface.datePaint.setColor(surface.whiteColor);

		float x1 = surface.cellWidth * (x - 1) + (surface.borderWidth / 2.0f);
		float y1 = surface.weekHeight + (y - 1) * surface.cellHeight + (surface.borderWidth / 2.0f);

		canvas.drawRect(x1 + surface.borderWidth, y1, x1 + surface.cellWidth - (surface.borderWidth / 2.0f),
				y1 + surface.cellHeight - (surface.borderWidth / 2.0f), surface.bgPaint);
		canvas.drawText(text, cellX, (baseline), surface.datePaint);
		float cellX1 = (surface.cellWidth * (x - 1) + ((surface.cellWidth - (surface.signPaint.measureText("已签"))) / 2));
		// The label is centred in the cell and sits a quarter of the cell height below the date
		// text.
		canvas.drawText("已签", cellX1, (surface.cellHeight * .25f + baseline), surface.signPaint);
	}

	/**
	 * 实现今天背景色
	 */
	private void drawTodayBg(Canvas canvas) {
		int x = getXByIndex(todayIndex);
		int y = getYByIndex(todayIndex);
		float x1 = surface.cellWidth * (x - 1) + (surface.borderWidth / 2.0f);
		float y1 = surface.weekHeight + (y - 1) * surface.cellHeight + (surface.borderWidth / 2.0f);

		Rect drawRect = new Rect();
		drawRect.left = (int) (x1 + surface.borderWidth);
		drawRect.top = (int) (y1);
		drawRect.right = (int) (x1 + surface.cellWidth - (surface.borderWidth / 2.0f));
		drawRect.bottom = (int) (y1 + surface.cellHeight - (surface.borderWidth / 2.0f));
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_refresh);
		canvas.drawBitmap(bmp, null, drawRect, null);

	}

	private boolean isLastMonth(int i) {
		return i < curStartIndex;
	}

	private boolean isNextMonth(int i) {
		return i >= curEndIndex;
	}

	/**
	 * 通过下标获取列(1~7)
	 */
	private int getXByIndex(int i) {
		// Index 9 gives column 3 here and row 2 in getYByIndex.
		return i % 7 + 1;
	}

	/**
	 * 通过小标获取行(1~6)
	 */
	private int getYByIndex(int i) {
		return i / 7 + 1;
	}

	/**
	 * 获取年月信息
	 */
	public String getYearAndMonth() {
		calendar.setTime(curDate);
		int year = calendar.get(Calendar.YEAR);
		// MONTH is zero-based, so 1 is added for display.
		int month = calendar.get(Calendar.MONTH) + 1;
		return year + "年" + month + "月";
	}

	/*
	 * 获取星期
	 */

	public String getDayOfWeek() {
		String[] day = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		calendar.setTime(curDate);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, which maps onto day[0..6].
		int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (index < 0) {
			index = 0;
		}
		return day[index];
	}

}
