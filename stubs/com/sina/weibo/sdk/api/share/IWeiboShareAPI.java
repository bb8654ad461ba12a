// Stand-in for the Weibo share SDK's API (com.sina.weibo.sdk.api.share.IWeiboShareAPI).
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	public boolean registerApp();

	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
