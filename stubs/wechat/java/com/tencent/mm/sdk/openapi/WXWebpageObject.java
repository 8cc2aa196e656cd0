/*
 * Stands in for the WeChat SDK's WXWebpageObject: a web page link as the media of a message.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
