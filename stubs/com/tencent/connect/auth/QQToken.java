// Stand-in for the QQ SDK's app token (com.tencent.connect.auth.QQToken): made from the app id and
// handed to QzoneShare, which shares through the QQ client and needs nothing from it.
package com.tencent.connect.auth;

public class QQToken {

	public QQToken(String appId) {
	}
}
