// Stand-in for the QQ SDK's app token (com.tencent.connect.auth.QQToken): the app id.
package com.tencent.connect.auth;

public class QQToken {

	private final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
