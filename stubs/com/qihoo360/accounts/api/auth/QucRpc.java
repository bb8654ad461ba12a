// Stand-in for the third-party account SDK's RPC client (com.qihoo360.accounts.api.auth.QucRpc):
// the third-party account service is not part of the project and no such account is signed in
// here, so every request answers onRpcError (network error code) on the given Looper.
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;

import org.apache.http.NameValuePair;

import java.util.List;
import java.util.Map;

public class QucRpc {

	public static final int ERROR_NETWORK = 10002;

	private final Handler handler;
	private final IQucRpcListener listener;

	public QucRpc(Context context, ClientAuthKey authKey, Looper looper, IQucRpcListener listener) {
		this.handler = new Handler(looper);
		this.listener = listener;
	}

	public void request(String method, List<NameValuePair> params, Map<String, String> cookies,
			Map<String, String> headers, CoreConstant.ResponseDataType type, final String key) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRpcError(ERROR_NETWORK, 0, "账号服务不可用", null);
			}
		});
	}
}
