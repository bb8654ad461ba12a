// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory): a request is
// handed to the WeChat client as a plain ACTION_SEND with title, description and link; without
// the client sendReq returns false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	private static final String WX_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				StringBuilder text = new StringBuilder();
				if (req.message != null) {
					if (req.message.title != null) {
						text.append(req.message.title).append(' ');
					}
					if (req.message.description != null) {
						text.append(req.message.description).append(' ');
					}
					if (req.message.mediaObject != null && req.message.mediaObject.webpageUrl != null) {
						text.append(req.message.mediaObject.webpageUrl);
					}
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.setPackage(WX_PACKAGE);
				intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		};
	}
}
