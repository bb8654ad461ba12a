// Stand-in for the Weibo share SDK's reply (com.sina.weibo.sdk.api.share.BaseResponse):
// the result code (WBConstants.ErrorCode) and message the Weibo client sent back.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
