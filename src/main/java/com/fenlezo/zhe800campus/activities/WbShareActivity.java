/*
 * Composes and posts a share message to the account type held in the inherited mWeibo. initView
 * reads the text, deal URL, image URL, deal id and notice kind from intent extras, shows a preview
 * and the integral notice, and prints how many characters remain. Each edit recounts the remaining
 * characters; the right title button checks the network and the length limit, then passes a
 * message from generalMessage to the inherited share(). authenticate uses single sign-on for type
 * 1 and WbAuthenticatedActivity for other types. After a successful post, logged-in users receive
 * integral points for sign, deal or shop shares, an analytics event is logged, and the screen
 * closes.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.share.Message;
import com.fenlezo.android.framework.share.Weibo;
import com.fenlezo.android.framework.share.WeiboShareActivity;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.components.IntegralOperate;
import com.fenlezo.zhe800campus.listener.SSOAuthListener;
import com.fenlezo.zhe800campus.thirdparty.sinawb.SLWeibo;
import com.fenlezo.zhe800campus.thirdparty.sinawb.sso.SsoHandler;
import com.fenlezo.zhe800campus.utils.DialogUtil;
import com.fenlezo.zhe800campus.utils.NetworkUtil;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class WbShareActivity extends WeiboShareActivity implements View.OnClickListener {

	private String mContent;
	private String mDealUrl;
	private String mImageUrl;
	private EditText mEdit;
	private TextView mTextNum;
	private TextView mTextContent;
	private TextView mIntegrationNoticeTv;

	private String mDealId;
	private SsoHandler mSsoHandler;
	private String mShareIntegrationNotice;

	/**
	 * Length budget: 140 characters by default, 200 for type 4, with 10 reserved for the short URL
	 * and 16 for the app download line.
	 */
	private static final int WEIBO_MAX_LENGTH  = 140;
	private static final int RENREN_MAX_LENGTH = 200;
	private static final int SHORT_URL_LENGTH  = 10;
	private static final int APP_SHARE_LENGTH  = 16;
	
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {			
			// The count covers the user's text plus the fixed content, matching what onClick
			// checks before sending.
			setCharacterCounter(mEdit.getText().toString() + mContent,mDealUrl);
		}

		@Override
		public void afterTextChanged(Editable s) {
			 
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Tao800Util.initAnalytics();
		if(Tao800Util.isThresholdMemory()){
			setTheme(R.style.ContentOverlayNoAnimation);
		}else{
			setTheme(R.style.ContentOverlay);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.layer_share);
		// The views must be found before initValue, setIntegrationNotice and registerListener,
		// which all use them; the first count covers only the fixed content because the edit box
		// starts empty.
		Intent intent = getIntent();
		mContent = intent.getStringExtra("weibo_content");
		mDealUrl = intent.getStringExtra("weibo_deal_url");
		mImageUrl =intent.getStringExtra("weibo_image_url");
		mDealId=intent.getStringExtra("dealid");
		mShareIntegrationNotice =intent.getStringExtra("integration_notice_share");
		mTextNum = (TextView) findViewById(R.id.tv_share_limit);
		mEdit = (EditText) findViewById(R.id.et_share_Edit);
		mTextContent = (TextView) findViewById(R.id.tv_share_content);
		mIntegrationNoticeTv =(TextView)findViewById(R.id.tv_integration_notice);
		initValue();
		setIntegrationNotice();
		registerListener();
		setCharacterCounter(mContent,mDealUrl);
		
	}

	private void setIntegrationNotice(){
		// The literal goes first in each equals call, so a missing "integration_notice_share"
		// extra (the shorter invoke) simply hides the notice.
		if("share_deal".equals(mShareIntegrationNotice)){
			mIntegrationNoticeTv.setText(getString(R.string.share_deal_notice));
		}else if("share_sign".equals(mShareIntegrationNotice)){
			mIntegrationNoticeTv.setText(R.string.share_sign_notice);
		}else if("share_register".equals(mShareIntegrationNotice)){
			mIntegrationNoticeTv.setText(getString(R.string.share_register_notice));
		}else{
			mIntegrationNoticeTv.setVisibility(View.GONE);
		}
	}
	
	private void initValue(){
		String title=getShareTitle();		
		((TextView) findViewById(R.id.tv_title_name)).setText("分享至"+title);
		mTextContent.setText(getContent(false));
	}
	
	private String getContent(boolean isSendMsg){
		StringBuilder sb=new StringBuilder();		
		if("share_shop".equals(mShareIntegrationNotice)){
			sb.append("推荐个不错的店");
			sb.append(mContent);
			sb.append("，他们的宝贝都很不错，店铺地址：");
			if(isSendMsg){
				sb.append(mDealUrl);
			}else {
				sb.append(mDealUrl.length()>20?mDealUrl.substring(0, 20)+"...":mDealUrl);
			}
			
			if(!"http://w.shop.example/app/yqhyzc/school".equals(mDealUrl)){
				sb.append("\n点击");
				if(1==mWeibo.type){
					sb.append("http://w.shop.example/app/yqhyzc/school");
				}else{
					sb.append("http://w.shop.example/app/yqhyzc/school");
				}
				
				sb.append("下载手机优品汇。");
			}
			
		}else{
			sb.append(mContent);
			sb.append("\n点击");
			if(isSendMsg){
				sb.append(mDealUrl);
			}else{
				sb.append(mDealUrl.length()>20?mDealUrl.substring(0,20)+"...":mDealUrl);
			}

			if(!"http://w.shop.example/app/yqhyzc/school".equals(mDealUrl)){
				sb.append("去看看。\n点击");			
				if(1==mWeibo.type){
					if("share_register".equals(mShareIntegrationNotice))
						sb.append("http://w.shop.example/app/yqhyzc/school");
					else
						sb.append("http://w.shop.example/app/yqhyzc/school");
				}else
					sb.append("http://w.shop.example/app/yqhyzc/school");
				sb.append("下载手机优品汇。");
			}
		}
		if(1==mWeibo.type){
			sb.append(" @优品汇");
		}
		return sb.toString();
	}
	
	/**
	 * Unlike the login screen's title, this gives only the platform name; initView prefixes "分享至",
	 * and unknown types leave just that prefix.
	 */
	private  String getShareTitle(){
		String title;
		switch (mWeibo.type) {
		case 1:
			title=getString(R.string.app_name_sina);
			break;
		case 3:
			title=getString(R.string.app_name_kaixin);
			break;
		case 8:
			title=getString(R.string.app_name_qqspace);
			break;
		case 2:
			title=getString(R.string.app_name_tencent);
			break;
		case 4:
			title=getString(R.string.app_name_renren);
			break;
		default:
			title="";
			break;
		}
		
		return title;
	}
	/**
	 * Type 8 gets extra fields: the title is capped at 70 characters and the summary takes
	 * fromUrl, which onClick passes as an empty string. Every type's comment is the user's text
	 * followed by the full, untruncated content.
	 */
	private Message generalMessage(String comment, String fromUrl) {
		Message message = new Message();
		message.imageUrl = mImageUrl;
		if(mWeibo.type==8)
		{
			message.nswb = 0;
			message.url = mDealUrl;
			message.summary=fromUrl;
			message.site = "手机优品汇";
			message.fromurl = "http://w.shop.example/app/yqhyzc/school";
			message.title=mContent.length()>70?mContent.substring(0,70):mContent;
			message.comment = comment+getContent(true);
		}else{
			message.comment = comment+getContent(true);
		}
		return message;
	}

	/**
	 * Worked example: type 1 with 100 counted characters, a non-empty url and a deal URL other
	 * than the app page gives 140 - 100 - 10 - 16 = 14, so sending is allowed; only a negative
	 * remainder blocks it.
	 */
	private boolean checkCharacterCounter(String content,String url){
		int max = WEIBO_MAX_LENGTH;
		if(mWeibo.type==4)
			max = RENREN_MAX_LENGTH;
		int length = max - Tao800Util.getWordCount(content);
		if(!TextUtils.isEmpty(url))
			length-=SHORT_URL_LENGTH;
		if(!"http://w.shop.example/app/yqhyzc/school".equals(mDealUrl))
			length-=APP_SHARE_LENGTH;
		return length>=0?true:false;
	}
	/**
	 * Same arithmetic as checkCharacterCounter, but the remainder is displayed and can be negative
	 * to show how far over the limit the text is.
	 */
	private void setCharacterCounter(String content,String url) {
		int max = WEIBO_MAX_LENGTH;
		if(mWeibo.type==4)
			max = RENREN_MAX_LENGTH;
		int length = max-Tao800Util.getWordCount(content);		
		if(!TextUtils.isEmpty(url))
			length-=SHORT_URL_LENGTH;
		if(!"http://w.shop.example/app/yqhyzc/school".equals(mDealUrl))
			length-=APP_SHARE_LENGTH;
		mTextNum.setText(String.valueOf(length));
	}

	private void registerListener() {
		mTextNum.setOnClickListener(this);
		mEdit.addTextChangedListener(mTextWatcher);
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.title_right_tv).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);
	    // The base class sees every result first; mSsoHandler exists only after authenticate took
	    // the type-1 path, so the other types skip this.
	    if (mSsoHandler != null) {
	        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	} 
	@Override
	public void authenticate() {	
		// The app key and redirect address are passed to SLWeibo for the single sign-on flow;
		// other types open the web login screen with request code 0.
		if(1==mWeibo.type){
			SLWeibo slWeibo = SLWeibo.getInstance("YOUR_SLWB_APP_KEY", "http://www.shop.example");
	        mSsoHandler = new SsoHandler(this, slWeibo);
	        mSsoHandler.authorize(new AuthDialogListener());
		}else{
			Intent intent = new Intent(this, WbAuthenticatedActivity.class);
			intent.putExtra("weibo_extra", mWeibo);
			startActivityForResult(intent, 0);
		}
		
	}

	/**
	 * Success shows a toast and calls the inherited check(); failure closes the share screen
	 * without posting.
	 */
	class AuthDialogListener extends SSOAuthListener {
    	/**
    	 * 完成认证后回调。
    	 */
		@Override
		public void onSSOSuccess(Bundle values) {	
			Tao800Util.showToast(WbShareActivity.this, "认证成功");
			check();
		}        

    	/**
    	 * 认证失败时回调。
    	 */
		@Override
		public void onSSOFailure() {
			Tao800Util.showToast(WbShareActivity.this, "授权失败");
			finish();
		}
    }
	@Override
	public void onPostSuccess(String info) {
		// Points are added only for a logged-in user and a known notice kind; every other case
		// just shows the server's info text. Both paths log the type and deal id and close the
		// screen.
		if(Session2.isLogin()){
			if("share_sign".equals(mShareIntegrationNotice)){
				(new IntegralOperate()).addIntegral("tao800-sign_in_sina");
			}else if("share_deal".equals(mShareIntegrationNotice)
					||("share_shop".equals(mShareIntegrationNotice))){
				(new IntegralOperate()).addIntegral("tao800-deal_share");
			}else{
				Tao800Util.showToast(this, info);
			}
		}else{
			Tao800Util.showToast(this, info);
		}
		
	    Analytics.onEvent(this, "s","t:"+mWeibo.type+",d:"+ mDealId);
		finish();		
	}

	@Override
	public void onPostFailure(String info) {
		Tao800Util.showToast(this, info);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() ==R.id.iv_left)
			finish();
		else if(v.getId()==R.id.title_right_tv){	
			// Without a network the send stops before the length check and nothing is posted.
			if(!NetworkUtil.isConnected(this)){
				Tao800Util.showToast(this ,R.string.label_net_error);
				return;
			}
			String editContent = mEdit.getText().toString().trim();
			if(checkCharacterCounter(editContent+mContent,mDealUrl)){
				share(generalMessage(editContent,""));
			}else{
				Tao800Util.showToast(this, "亲，已经超过字数限制啦~");
			}
		}else if(v.getId()==R.id.tv_share_limit){
			// Tapping the counter offers to clear the edit box, but only when it already holds
			// text.
			if(!TextUtils.isEmpty(mEdit.getText())){
				DialogUtil.showDelDialog(this, new DialogUtil.ICallback() {
					
					@Override
					public void clear() {
						mEdit.setText("");						
					}
				});
			}				
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Sets no "integration_notice_share" extra, so the notice is hidden and getContent uses its
	 * general layout.
	 */
	public static void invoke(Activity context, Weibo weibo, String content, String url, String imageUrl, String dealId) {
		Intent intent = new Intent(context, WbShareActivity.class);
		intent.putExtra("dealid", dealId);
		intent.putExtra("weibo_extra", weibo);
		intent.putExtra("weibo_content", content);
		intent.putExtra("weibo_deal_url", url);
		intent.putExtra("weibo_image_url", imageUrl);		
		context.startActivity(intent);
	}
	
	public static void invoke(Activity context, Weibo weibo, String content, String url, String imageUrl, String dealId,String shareNotice) {
		Intent intent = new Intent(context, WbShareActivity.class);
		intent.putExtra("dealid", dealId);
		intent.putExtra("weibo_extra", weibo);
		intent.putExtra("weibo_content", content);
		intent.putExtra("weibo_deal_url", url);
		intent.putExtra("weibo_image_url", imageUrl);
		intent.putExtra("integration_notice_share", shareNotice) ;
		context.startActivity(intent);
	}

}
