/*
 * Lists the user's notes and shows a tapped note image in a full-screen overlay. The overlay
 * scales in from near the tap point and scales back out to that same point. showImgDetail, called
 * by the adapter, stores the pivot in fromX and fromY. setCancleAnimation reuses that pivot
 * whenever the overlay is closed by a tap, the back key or finish. The list starts with three
 * empty Note entries.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.NoteAdapter;
import com.fenlezo.zhe800campus.components.BaseLayout;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.models.Note;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class NotesActivity extends BaseListActivity implements
		PullToRefreshBase.OnRefreshListener, BaseLayout.OnLoadErrorListener, NoteAdapter.OnClickImageListener {
	private RelativeLayout mImgShowRlayout;
	private ImageView mImageView;
	private NoteAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layer_notes);

		setTitleBar(R.drawable.ic_global_back, "我的帖子", R.drawable.btn_right_bg,
				"", "晒贴");
		// initView must run before registerListener, which uses the adapter and overlay views
		// created there.
		initView();
		registerListener();

		loadData();
	}

	private void initView() {
		isGridMode = false;
		mPullRefreshListView = (PullListView) findViewById(R.id.list_note);
		mListView = mPullRefreshListView.getRefreshableView();
		mImgShowRlayout = (RelativeLayout) findViewById(R.id.rlayout_iv_show);
		mImageView = (ImageView) findViewById(R.id.iv_my_note_pic);
		mAdapter = new NoteAdapter(this);
		// placeholder entries until real data is loaded
		List<Note> mList = new ArrayList<Note>();
		mList.add(new Note());
		mList.add(new Note());
		mList.add(new Note());
		mAdapter.setList(mList);
		mListView.setAdapter(mAdapter);

	}

	private void registerListener() {
		mImgShowRlayout.setOnClickListener(this);
		mAdapter.setImageOnClickListener(this);
	}

	private void loadData() {
	}

	@Override
	protected void handlerData(List allData, List currentData, boolean isLastPage) {

	}

	@Override
	protected void loadError(String message, Throwable e, int requestPage) {

	}

	@Override
	protected void handleTitleBarEvent(int code) {
		switch (code) {
		// title bar right button
		case 4:
			// Code 4 is the right-hand "晒贴" button set in onCreate.
			PostNoteActivity.invoke(NotesActivity.this);
			break;
		// title bar back button
		case 3:
			// Code 3 is the back icon.
			finish();
			break;

		}
	};

	/** 处理帖子里面 的图片点击方法 **/
	@Override
	public void onClick(View v) {
		// A tap anywhere on the overlay closes it.
		if (v == mImgShowRlayout) {
			setImgShowRlayoutGone(); 
		} else {
			super.onClick(v);
		}
	}

	private void setImgShowRlayoutGone() { 
		// Hides only a visible overlay, so callers can invoke it at any time without replaying the
		// close animation.
		if (mImgShowRlayout.getVisibility() == View.VISIBLE) {
			mImgShowRlayout.setVisibility(View.GONE);
			setCancleAnimation();
		} 
	}

	private void setCancleAnimation() { 
		// Shrinks from full size to zero around the absolute pixel pivot saved by the last
		// showImgDetail; if no image was shown yet, both are 0 and it shrinks toward the top-left
		// corner.
		Animation imgAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
				Animation.ABSOLUTE , fromX,
				Animation.ABSOLUTE , fromY);
		imgAnimation.setDuration(400l);
		mImgShowRlayout.setAnimation(imgAnimation);
	} 
	@Override
	public void onBackPressed() { 
		// While the overlay is open, back only closes it and consumes the press; a second press
		// leaves the screen.
		if (mImgShowRlayout.getVisibility() == View.VISIBLE) { 
			mImgShowRlayout.setVisibility(View.GONE);
			setCancleAnimation();
		} else {
			setImgShowRlayoutGone();
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish(); 
		// super.finish() only marks the activity as finishing, so the overlay can still be hidden
		// and animated afterwards.
		setImgShowRlayoutGone();
	}
	/**
	 * Pivot of the open and close scale animations, written only by showImgDetail.
	 */
	private float fromX, fromY;

	@Override
	public void showImgDetail(String imgurl, float x, float y) {
		mImgShowRlayout.setVisibility(View.VISIBLE);
		// The pivot is offset 50 pixels right and 30 up from the tap, so a tap at (100, 200) grows
		// the overlay from (150, 170).
		fromX = x+50;
		fromY = y-30;
		Animation imgAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.ABSOLUTE ,fromX,
				Animation.ABSOLUTE , fromY);
		imgAnimation.setDuration(300l);
		mImgShowRlayout.setAnimation(imgAnimation);
		mImageView.setImageResource(R.drawable.icon);
	}

	/**
	 * Starts the screen with no extras; everything it shows is set up in onCreate.
	 */
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, NotesActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onAgainRefresh() {
	}

	@Override
	public void onRefresh() {
	}
}
