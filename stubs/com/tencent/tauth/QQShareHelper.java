// Part of the QQ SDK stand-in (com.tencent.tauth): a share goes to the QQ client through a plain
// ACTION_SEND with the title, summary and link; without the client the listener gets an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class QQShareHelper {

	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final int ERROR_NOT_INSTALLED = -6;

	public static void share(Activity activity, Bundle params, IUiListener listener) {
		String text = join(params.getString("title"), params.getString("summary"),
				params.getString("targetUrl"));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(QQ_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			activity.startActivity(intent);
			if (listener != null) {
				listener.onComplete(null);
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onError(new UiError(ERROR_NOT_INSTALLED, "未安装QQ", e.toString()));
			}
		}
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (p != null && p.length() > 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(p);
			}
		}
		return sb.toString();
	}
}
