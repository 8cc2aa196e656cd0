/*
 * Stands in for the WeChat SDK's BaseResp: WeChat's answer to a request, with its error code.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_CANCEL = -2;
	}

	public int errCode;
}
