/*
 * Wraps the WeChat SDK. Every call builds a fresh API object on the application context.
 * sendWebPage packs a link, title and description into a web page message for a chat or the
 * timeline.
 */
package com.fenlezo.zhe800campus.thirdparty.weixin;

import com.fenlezo.android.framework.Application;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信：注册应用、分享网页给好友或朋友圈；回应到 wxapi.WXEntryActivity
 */
public class WXAgent {

	public static final String APP_ID = "YOUR_WX_APP_ID";

	public static void regToWx() {
		createWXAPI().registerApp(APP_ID);
	}

	public static IWXAPI createWXAPI() {
		return WXAPIFactory.createWXAPI(Application.getInstance(), APP_ID, true);
	}

	/**
	 * @return false when WeChat did not take the request (not installed)
	 */
	public static boolean sendWebPage(String url, String title, String description, boolean timeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time makes each transaction tag differ between sends.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// A true flag posts to the timeline; otherwise the page goes to a chat.
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return createWXAPI().sendReq(req);
	}
}
