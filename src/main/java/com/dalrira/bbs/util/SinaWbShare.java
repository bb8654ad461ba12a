/*
 * Wraps the Weibo SDK for one Activity. Construction creates the share API with the app key and
 * registers it, share results come back through setHandleWeiboResponse, and the SSO handler for
 * authorization is built on first request and then reused. Sharing itself does not go through the
 * SDK: it sends a plain-text ACTION_SEND intent aimed at the Weibo client package.
 */
package com.dalrira.bbs.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.dalrira.bbs.R;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Share to Sina Weibo
 */
public class SinaWbShare {

	private static final String APP_KEY = "WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://cloud.example/";
	private static final String SCOPE = "all";
	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	private Activity mActivity;
	private IWeiboShareAPI mWeiboShareAPI;
	private SsoHandler mSsoHandler;

	public SinaWbShare(Activity activity) {
		mActivity = activity;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
		mWeiboShareAPI.registerApp();
	}

	/**
	 * Handle the share result returned by the Weibo client
	 */
	public void setHandleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
		mWeiboShareAPI.handleWeiboResponse(intent, response);
	}

	public SsoHandler getSsoHandler() {
		if (mSsoHandler == null) {
			mSsoHandler = new SsoHandler(mActivity, new AuthInfo(mActivity, APP_KEY,
					REDIRECT_URL, SCOPE));
		}
		return mSsoHandler;
	}

	/**
	 * Whether the Weibo client is installed
	 */
	public boolean checkShareConditions() {
		try {
			// The package lookup throws NameNotFoundException when the client is absent. That case
			// also shows the share-failed toast, so callers only need the return value.
			mActivity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(mActivity, R.string.coolyou_weibosdk_toast_share_failed,
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Open the Weibo client to post the title and link
	 */
	public void callWeiBoClient(String title, String imgUrl, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// setPackage limits the intent to the Weibo client. If no activity there accepts it,
		// startActivity throws and the catch below shows the same failure toast.
		intent.setPackage(WEIBO_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mActivity.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(mActivity, R.string.coolyou_weibosdk_toast_share_failed,
					Toast.LENGTH_SHORT).show();
		}
	}
}
