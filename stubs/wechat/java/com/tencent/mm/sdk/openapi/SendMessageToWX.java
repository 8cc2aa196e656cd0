/*
 * Stands in for the WeChat SDK's SendMessageToWX: the request that shares a message to a chat or to
 * the moments.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static final int COMMAND_TYPE = 2;

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return COMMAND_TYPE;
		}
	}
}
