// Stand-in for the third-party account SDK's RPC callback (com.qihoo360.accounts.api.auth.i.IQucRpcListener).
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

public interface IQucRpcListener {

	public void onRpcSuccess(RpcResponseInfo rpcResponseInfo);

	public void onRpcError(int errorCode, int subErrorCode, String strFriendlyMsg,
			RpcResponseInfo rpcResponseInfo);
}
