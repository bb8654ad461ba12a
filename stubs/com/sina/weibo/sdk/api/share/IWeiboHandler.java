// Stand-in for the Weibo share SDK's callbacks (com.sina.weibo.sdk.api.share.IWeiboHandler).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	public interface Response {
		public void onResponse(BaseResponse baseResp);
	}
}
