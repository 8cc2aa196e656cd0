/*
 * Shows a web page whose title and address arrive as intent extras, under a title bar with a
 * refresh button and a button that opens the post-note screen. The static invoke method packs the
 * two extras. onCreate binds the views, reads the extras, builds the title bar, registers the
 * click listener and then loads the address. Refresh and post clicks come back through
 * handleTitleBarEvent and onClick.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseWebViewActivity;

/***
 * 帖子详情
 * 
 * 
 */
@Deprecated
public class NoteDetailWebViewActivity extends BaseWebViewActivity {

	private TextView mNoteTipTv;
	private Button mPostNoteBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layer_note_detail);

		mWebView = (WebView) findViewById(R.id.note_detail_webview);
		mPBar = (ProgressBar) findViewById(R.id.progress_bar);

		mPostNoteBtn = (Button) findViewById(R.id.btn_post_note);
		mNoteTipTv = (TextView) findViewById(R.id.tv_note_description);

		// Must run before setTitleBar and reLoad, since both read mTitle and mCurrentUrl set here;
		// a missing extra leaves them null.
		initExtra();
		setTitleBar(R.drawable.btn_refresh, mTitle, -1);

		registerListener();

		reLoad(mCurrentUrl);
	}

	private void initExtra() {
		mTitle = getIntent().getStringExtra("webview_title");
		mCurrentUrl = getIntent().getStringExtra("webview_url");
	}

	private void registerListener() {
		mPostNoteBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void handleTitleBarEvent(int code) {
		switch (code) {
		// title bar refresh button
		case 3:
			// Code 3 comes from the refresh icon passed to setTitleBar; any other code is ignored.
			mWebView.loadUrl(mCurrentUrl);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mPostNoteBtn) {
			PostNoteActivity.invoke(this);
		} else {
			// Every view other than the post button goes to the base class handler.
			super.onClick(v);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * The extra keys must match the ones read in initExtra, or the title and address arrive as
	 * null.
	 */
	public static void invoke(Activity context, String title, String webUrl) {
		Intent intent = new Intent(context, NoteDetailWebViewActivity.class);
		intent.putExtra("webview_url", webUrl);
		intent.putExtra("webview_title", title);
		context.startActivity(intent);
	}
}
