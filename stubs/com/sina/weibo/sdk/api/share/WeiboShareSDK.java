// Stand-in for the Weibo share SDK's factory (com.sina.weibo.sdk.api.share.WeiboShareSDK):
// a reply is an Intent carrying the extras "_weibo_resp_errcode" / "_weibo_resp_errstr",
// handed to the Response; an Intent without them is not a reply.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (intent == null || response == null || !intent.hasExtra("_weibo_resp_errcode")) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
				resp.errMsg = intent.getStringExtra("_weibo_resp_errstr");
				response.onResponse(resp);
				return true;
			}
		};
	}
}
