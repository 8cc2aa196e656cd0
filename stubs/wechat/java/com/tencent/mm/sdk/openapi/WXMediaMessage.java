/*
 * Stands in for the WeChat SDK's WXMediaMessage: the shared message with its title, description and
 * media (here always a web page).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
