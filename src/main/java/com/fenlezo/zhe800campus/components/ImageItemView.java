/*
 * Inflates one image-upload row: a picture, a description field, a cancel icon and a hidable area,
 * all looked up once in initView. Callers set the picture from a Bitmap or a resource id and read
 * the description text. They attach their own click handlers through the exposed views.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlezo.zhe800campus.R;

public class ImageItemView extends RelativeLayout implements View.OnClickListener {
	/**
	 * 加载的容器
	 */
	private LinearLayout mImgLlayout;
	/**
	 * 输入图片描述的框
	 */
	private EditText mImgDescriptionEd;
	/**
	 * 加载的图片
	 */
	private ImageView mUploadImgIv;
	/**
	 * 取消的图标
	 */
	private ImageView mCancleImgIv;
	/**
	 * 取消layout选项卡
	 */
	private RelativeLayout mHideRlayout;

	private Context mContext;

	public ImageItemView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public ImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	/**
	 * Merges the layout into this view, so each lookup finds a child of this RelativeLayout. Only
	 * the hidable area gets this view as its click listener.
	 */
	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.include_image_rlayout, this);
		mImgLlayout = (LinearLayout) view.findViewById(R.id.llayout_img);
		mImgDescriptionEd = (EditText) view.findViewById(R.id.img_description_ed);
		mUploadImgIv = (ImageView) view.findViewById(R.id.upload_img_iv);
		mCancleImgIv = (ImageView) view.findViewById(R.id.cancel_iv);
		mHideRlayout = (RelativeLayout) view.findViewById(R.id.hide_rlayout);
		mHideRlayout.setOnClickListener(this);
	}

	public void setImageView(Bitmap bitmap){
	    mUploadImgIv.setImageBitmap(bitmap);
	}

	public void setImageView(int resourceId){
	    mUploadImgIv.setImageResource(resourceId);
	}

	public ImageView getUploadImgIv() {
		return mUploadImgIv;
	}

	public void setImageOnClick(OnClickListener l) {
		mUploadImgIv.setOnClickListener(l);
	}

	public ImageView getCancleImgTv() {
		return mCancleImgIv;
	}

	public RelativeLayout getmHideRlayout() {
		return mHideRlayout;
	}

	/**
	 * Returns the raw text, untrimmed and possibly empty.
	 */
	public String getImgDescritpion() {
		return mImgDescriptionEd.getText().toString();
	}

	@Override
	public void onClick(View v) {
		if (v == mHideRlayout) {

		}
	}

}
