/*
 * Opens one of three fixed mobile web pages in a WebView, chosen by the "mark" extra, with a
 * matching title. It adds back, forward and refresh buttons, and their icons turn grey when the
 * WebView has no history in that direction.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseWebViewActivity;

public class MyTaobaoActivity extends BaseWebViewActivity{

	public static final String MY_TAOBAO_MARK_ORDER_LIST = "order_list";
	public static final String MY_TAOBAO_MARK_MY_BAG = "my_bag";
    public static final String MY_TAOBAO_MARK_ORDER_LIST_5 = "order_list_5";
	private String mUrl ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layer_my_taobao);
		// Sets the title and mUrl before the page is loaded by reLoad below.
		initTitleAndUrl();
		
		// These fields are declared in the base class and must be bound before registerListener
		// and reLoad use them.
		mWebView = (WebView) findViewById(R.id.wv_center);
		mForward = (ImageView) findViewById(R.id.forward);
		mBackward = (ImageView) findViewById(R.id.backward);
		mRefresh = (ImageView) findViewById(R.id.refresh);
		mPBar = (ProgressBar) findViewById(R.id.progress_bar);
		registerListener();
		reLoad(mUrl);
	}

	private void initTitleAndUrl() {
		String mark = getIntent().getStringExtra("mark");
		// An unknown or missing mark leaves the title empty and mUrl null.
		String title = "";
		if(MY_TAOBAO_MARK_ORDER_LIST.equals(mark)){
			mUrl = "http://h5.m.taobao.com/awp/mtb/olist.htm?sta=4";
			title = "我的淘宝订单";
		}else if(MY_TAOBAO_MARK_MY_BAG.equals(mark)){
			mUrl = "http://d.m.taobao.com/my_bag.htm";
			title = "我的购物车";
		}else if (MY_TAOBAO_MARK_ORDER_LIST_5.equals(mark)) {
            mUrl = "http://tm.m.taobao.com/order_list.htm?statusId=5";
            title = "查看物流";
        }
		setTitleBar(R.drawable.ic_global_back, title, -1);
	}

	private void registerListener() {
		mForward.setOnClickListener(this);
		mBackward.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backward:{
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
				break;
	
			case R.id.forward:{
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
				break;
	
			case R.id.refresh:{
				mWebView.reload();
			}
				break;
			default:
				// Clicks on other ids are passed to the base class.
				super.onClick(v);
		}
	}
	
	@Override
	protected void setWebViewBack() {
		super.setWebViewBack();
		// Called after the base class handles a navigation change; each arrow is grey when there
		// is no history in its direction.
		if (mWebView.canGoForward()) {
			mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward));
		} else {
			mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward_gray));
		}
		if (mWebView.canGoBack()) {
			mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward));
		} else {
			mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward_gray));
		}
	}

	@Override
	protected void handleTitleBarEvent(int event) {
		switch (event) {
			case 3:{
				this.finish();
			}
			break;
			
			default:
				break;
		}
	}
	
	public static void invoke(Activity activity,String mark) {
		final Intent intent = new Intent(activity, MyTaobaoActivity.class);
		// The mark should be one of the three MY_TAOBAO_MARK_ constants to get a page.
		intent.putExtra("mark", mark);
		activity.startActivity(intent);
	}
}
