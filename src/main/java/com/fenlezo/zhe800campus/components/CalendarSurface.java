/*
 * Holds the sizes, colors and Paint objects for drawing a calendar grid of seven columns, all as
 * public fields. Callers set width, height, CELL_WIDTH and density, then call init(), which
 * derives the cell sizes, the text paints and a Path of grid lines from them.
 */
package com.fenlezo.zhe800campus.components;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

public class CalendarSurface {
	
	public int width;
	public int height;
	
	public int CELL_WIDTH;
	public int whiteColor = Color.parseColor("#FFFFFF");
	public int textColor = Color.parseColor("#474747");
	public int borderColor = Color.parseColor("#CCCCCC");
	public int redColor = Color.RED;
	public int cellSelectedColor = Color.parseColor("#FF6445");
	public int weekBgColor = Color.parseColor("#474747");
	/**
	 * One label per column, in drawing order.
	 */
	public String[] weekText = new String[]{"一", "二", "三", "四", "五",
			"六", "日"};
	
	public float cellWidth; 

	public float cellHeight;
	public float weekHeight;
	
	public float density;
	
	public Path boxPath;
	public float borderWidth;
	
	/*
	 * text paint
	 */
	public Paint monthPaint;
	public Paint weekPaint;
	public Paint datePaint;
	public Paint signPaint;
	
	public Paint borderPaint;
	
	public Paint bgPaint;
	
	/**
	 * Example: CELL_WIDTH 100 gives weekHeight 60 and text sizes of 40 for the month, 36 for the
	 * week labels, 30 for dates and 20 for signs.
	 */
	public void init() {
		
		weekHeight = CELL_WIDTH*0.6f;
		cellWidth = CELL_WIDTH; // without border width
		cellHeight = CELL_WIDTH; 
		
		borderPaint = new Paint();
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderWidth = (float) (0.5*density);
		// The border is 0.5 px per density unit with a floor of 1, so density 1.5 gives 1 and
		// density 3 gives 1.5.
		borderWidth = borderWidth < 1f ? 1f : borderWidth;
		borderPaint.setStrokeWidth(borderWidth);
		
		/* 
		 * init TextPaint
		 */
		monthPaint = new Paint();
		monthPaint.setColor(textColor);
		monthPaint.setAntiAlias(true);
		monthPaint.setTextSize(cellHeight*0.4f);
		monthPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		weekPaint = new Paint();
		weekPaint.setColor(whiteColor);
		weekPaint.setAntiAlias(true);
		weekPaint.setTextSize(weekHeight*0.6f);
		weekPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		datePaint = new Paint();
		datePaint.setColor(textColor);
		datePaint.setAntiAlias(true);
		datePaint.setTextSize(cellHeight*0.3f);
		
		signPaint = new Paint();
		signPaint.setColor(textColor);
		signPaint.setAntiAlias(true);
		signPaint.setTextSize(cellHeight*0.2f);
		signPaint.setColor(whiteColor);
		
		/*
		 * paint border box  
		 */
		boxPath = new Path();
		// The outer box is shrunk by borderWidth so its right and bottom strokes stay inside width
		// and height.
		boxPath.addRect(0,0,width-borderWidth,height-borderWidth, Path.Direction.CW);
		boxPath.moveTo(0, weekHeight);
		boxPath.rLineTo(width, 0);
		// Adds horizontal lines under rows one to five below the week header, and vertical lines
		// at one to five cell widths. The separate line at 6*cellWidth adds a sixth, which gives
		// seven columns when width is 7*cellWidth.
		for (int i = 1; i < 6; i++) {
			// row line
			boxPath.moveTo(0, weekHeight+i*cellHeight);
			boxPath.rLineTo(width, 0);
			// col line
			boxPath.moveTo(i*cellWidth, 0);
			boxPath.rLineTo(0, height);
		}
		boxPath.moveTo(6*cellWidth, 0);
		boxPath.rLineTo(0, height);
		
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(cellSelectedColor);
	}
	
}
