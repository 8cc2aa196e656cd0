/*
 * Stands in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. This machine has no WeChat, so
 * the API answers as on a phone without it: registerApp and sendReq return false; each request sent is
 * kept in SENT (what WeChat would have been handed). handleIntent reads an intent WeChat starts the app
 * with: extra "_wxapi_command_type" (2 = the answer to a sent message, with "_wxapi_baseresp_errcode";
 * any other type is a request from WeChat) and hands it to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	/**
	 * appId and checkSignature are ignored, where the SDK keeps the appId for its requests.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null || !extras.containsKey("_wxapi_command_type"))
					return false;
				final int type = extras.getInt("_wxapi_command_type");
				if (type == SendMessageToWX.COMMAND_TYPE) {
					BaseResp resp = new BaseResp();
					resp.errCode = extras.getInt("_wxapi_baseresp_errcode");
					handler.onResp(resp);
				} else {
					handler.onReq(new BaseReq() {
						@Override
						public int getType() {
							return type;
						}
					});
				}
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				SENT.add(req);
				return false;
			}
		};
	}
}
