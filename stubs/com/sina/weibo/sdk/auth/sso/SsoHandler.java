// Stand-in for the Weibo SDK's single sign-on (com.sina.weibo.sdk.auth.sso.SsoHandler):
// no authorization is ever started here, so an activity result carries nothing to handle.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
