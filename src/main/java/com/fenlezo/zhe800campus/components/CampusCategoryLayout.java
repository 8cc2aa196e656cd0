/*
 * A row of four category tiles that opens the offer screen for the tapped category. init inflates
 * the tiles into this layout and registers one shared click handler. onClick maps the tapped
 * view's id to a url name, goToCampusCategory looks up the Category for it and, when one is found,
 * starts CampusOfferActivity with that category and a fixed title.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.CampusOfferActivity;
import com.fenlezo.zhe800campus.beans.CategoryTable;
import com.fenlezo.zhe800campus.models.Category;

public class CampusCategoryLayout extends LinearLayout implements View.OnClickListener{

	private Context mContext;

	private LinearLayout mBaoyouLayout;
	private LinearLayout mManLayout;
	private LinearLayout mWomenLayout;
	private LinearLayout mFoodLayout;

	private TextView mBottomLineTv;

	public CampusCategoryLayout(Context context) {
		super(context);
		init(context);
	}

	public CampusCategoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CampusCategoryLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context){
		mContext = context;
		// The layout is inflated with this view as its parent, so the findViewById lookups below
		// search the inflated children.
		LayoutInflater.from(mContext).inflate(R.layout.include_campus_category, this);
		mBaoyouLayout = (LinearLayout) findViewById(R.id.layer_baoyou);
		mManLayout = (LinearLayout) findViewById(R.id.layer_tao_nanzhuang);
		mWomenLayout = (LinearLayout) findViewById(R.id.layer_tao_nvzhuang);
		mFoodLayout = (LinearLayout) findViewById(R.id.layer_tao_meishi);

		mBottomLineTv = (TextView) findViewById(R.id.view_bottom_line);

		mBaoyouLayout.setOnClickListener(this);
		mManLayout.setOnClickListener(this);
		mWomenLayout.setOnClickListener(this);
		mFoodLayout.setOnClickListener(this);
	}

	/**
	 * 监听点击事件以及各自跳转
	 */
	@Override
	public void onClick(View v) {
		// The four view ids map to the url names baoyou, taonanzhuang, taofushi and taomeishi.
		switch (v.getId()) {
		case R.id.layer_baoyou:
			goToCampusCategory("baoyou");
			break;
		case R.id.layer_tao_nanzhuang:
			goToCampusCategory("taonanzhuang");
			break;
		case R.id.layer_tao_nvzhuang:
			goToCampusCategory("taofushi");
			break;
		case R.id.layer_tao_meishi:
			goToCampusCategory("taomeishi");
			break;

		default:
			break;
		}
	}

	private void goToCampusCategory(String urlName){
		if (!TextUtils.isEmpty(urlName)) {
			// When the table returns null for the name, the click does nothing.
			Category mCategory = CategoryTable.getInstance().getCategoryByUrlName(urlName);
			if (mCategory != null) {
				if ("baoyou".equals(urlName)) {
					CampusOfferActivity.invoke(mContext, mCategory, "9.9包邮");
				}
				else {
					if ("taonanzhuang".equals(urlName)) {
						CampusOfferActivity.invoke(mContext, mCategory, "男生");
					}
					else if ("taofushi".equals(urlName)) {
						CampusOfferActivity.invoke(mContext, mCategory, "女神");
					}
					else if ("taomeishi".equals(urlName)) {
						CampusOfferActivity.invoke(mContext, mCategory, "吃货");
					}
				}
			}
		}
	}

	/**
	 * 设置9.9包邮下方的下划线显示
	 */
	public void setBottomLineVisible(){
		// Only ever shows the line; nothing here hides it again.
		mBottomLineTv.setVisibility(View.VISIBLE);
	}

}
