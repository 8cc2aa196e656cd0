/*
 * Lays out product option names as tappable tags wrapped into rows. setList fills a horizontal row
 * until the next tag would pass the width left beside a given label, then starts a new row inside
 * this vertical layout. Each tag carries its PropsItem as its view tag and is kept in mList.
 * setOnEachItemClickListener walks mList, so it must be called after setList. setTextBg switches a
 * tag between its selected and normal look.
 */
package com.fenlezo.zhe800campus.components;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.models.WelfareRaffleDeals;

import java.util.ArrayList;
import java.util.List;

public class GoodsSkuView extends LinearLayout {
	
	/**
	 * One params object is shared by every tag: 7 px side margins and a 15 px bottom margin.
	 */
	private LayoutParams mTextLayoutParams;
	private Context mContext;
	private	List<TextView> mList;
	private int mWidth;
	
	public GoodsSkuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		init();
	}
	
	public GoodsSkuView(Context context) {
		super(context);
		this.mContext=context;
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public GoodsSkuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;
		init();
	}
	
	private void init(){
		setOrientation(VERTICAL);
		mList=new ArrayList<TextView>();
		mTextLayoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mTextLayoutParams.setMargins(7,0,7,15);
	}
	
	public void setList(List<WelfareRaffleDeals.PropsItem> list,TextView textView){
		// The usable row width is the screen width minus the label's text width and 30 px.
		mWidth=getScreenWidth()-getTextWidth(textView)-30;
		if(getChildCount()>0){
			removeAllViews();
		}
		mList.clear();
		if(list==null){
			return ;
		}
		int index=0;
		boolean isOver=false;
		boolean isAllLess=false;
		List<TextView> childList=new ArrayList<TextView>();
		// Each pass builds one row starting at index. An empty list adds no rows, and a one-item
		// list skips this loop and is handled below.
		while(index<list.size()-1){
			childList.clear();
			LinearLayout layout=generateLayout();//保存一行
			//创建下一行
			for(int i=index;i<list.size();i++){
				TextView text=generateTextView(list.get(i).name);//创建每个标签
				// When a tag does not fit, index moves to it so the next row starts with that tag;
				// a tag wider than a whole row gets a row of its own.
				if(isOverWidth(layout, text,childList)&&!childList.isEmpty()){//判断超出一行宽度
					index=i;
					isAllLess=true;
					break;
				}
				text.setTag(list.get(i));
				mList.add(text);
				childList.add(text);
				layout.addView(text,mTextLayoutParams);//添加到该行
				// Placing the last item ends the layout, and isOver records that it was placed.
				if(i==list.size()-1){
					index=i;
					isOver=true;
				}
			}
			if(index==0){//第一项就超出一行宽度
				break;
			}
			addView(layout);//添加到linerlayout中
		}
		//最后一项单独成行
		if(index==list.size()-1&&isAllLess&&!isOver){
			// Reached when the last item overflowed the row before it, which leaves index on it
			// and ends the while. For example, with tags A, B and C where C does not fit beside A
			// and B, C gets this row of its own.
			LinearLayout layout=generateLayout();//保存一行
			TextView text=generateTextView(list.get(index).name);
			text.setTag(list.get(index));
			mList.add(text);
			childList.add(text);
			layout.addView(text,mTextLayoutParams);//添加到该行
			addView(layout);
		}
		//只有一项时单独成行
		if(list.size()==1){
			// The while needs at least two items, so a single item is shown only here.
			LinearLayout layout=generateLayout();//保存一行
			TextView text=generateTextView(list.get(index).name);
			text.setTag(list.get(index));
			mList.add(text);
			childList.add(text);
			layout.addView(text,mTextLayoutParams);//添加到该行
			addView(layout);
		}
	}
	
	private int getTextWidth(TextView textView){
		// Measures the text's pixel bounds with the view's paint, leaving out padding, so it works
		// before layout.
		Rect rect=new Rect();
		String text=textView.getText().toString();
		TextPaint paint=textView.getPaint();
		paint.getTextBounds(text, 0, text.length(), rect);
		return rect.width();
	}
	
	/**
	 * 生成一行的layout
	 */
	private LinearLayout generateLayout(){
		LinearLayout layoutRow=new LinearLayout(getContext());
		layoutRow.setOrientation(HORIZONTAL);
		LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutRow.setLayoutParams(layoutParams);
		return layoutRow;
	}
	
	private TextView generateTextView(String text){
		TextView mText=new TextView(getContext());
		mText.setText(text);
		mText.setTextColor(Color.parseColor("#acacac"));
		mText.setBackgroundDrawable(getResources().getDrawable(R.drawable.grid_item_nor));
		mText.setGravity(Gravity.CENTER);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mText.setPadding(10, 5, 10, 5);
		mText.setSingleLine();
		mText.setClickable(true);
		return mText;
	}
	
	public void setTextBg(TextView textView,boolean isSelect){
		if(isSelect){
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.grid_item_sel));
		}else{
			textView.setTextColor(Color.parseColor("#acacac"));
			textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.grid_item_nor));
		}
	}
	
	private boolean isOverWidth(LinearLayout layout,TextView textView,List<TextView> childTextViews){
		int begin=calculateTotalWidth(layout, childTextViews);
		// The 34 equals the 20 px padding plus 14 px of margins that calculateTotalWidth counts
		// for each placed tag. Two placed 60 px tags give 2 × (60 + 20) + 2 × 14 = 188, so a 50 px
		// tag needs 50 + 188 + 34 = 272 to fit within mWidth.
		int end=getTextWidth(textView)+begin+34;
		return end>mWidth;
	}
	
	private int calculateTotalWidth(LinearLayout layout,List<TextView> childTextViews){
		int total=0;
		if(childTextViews.size()>0){
			for(TextView textView:childTextViews){
				total+=(getTextWidth(textView)+20);
			}
			total+=layout.getChildCount()*(14);
		}
		return total;
	}
	
	public void setOnEachItemClickListener(OnClickListener listener){
		for(int i=0;i<mList.size();i++){
			mList.get(i).setOnClickListener(listener);
		}
	}
	
	  public int getScreenWidth() {
		  DisplayMetrics displayMetrics = new DisplayMetrics();
		  // Casts the stored context, so the view must be created with an Activity.
		  Display display=((Activity) mContext).getWindowManager().getDefaultDisplay();
		  display.getMetrics(displayMetrics);
		  return display.getWidth();
	    }
}
