/*
 * Stands in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), which no artifact serves under
 * this package: only the members the app calls. The working object comes from WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
