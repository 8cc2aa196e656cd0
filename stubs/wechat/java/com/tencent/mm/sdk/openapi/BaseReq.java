/*
 * Stands in for the WeChat SDK's BaseReq: a request between the app and WeChat, of a command type
 * (2 send a message to WeChat, 3 WeChat asks the app for a message).
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
