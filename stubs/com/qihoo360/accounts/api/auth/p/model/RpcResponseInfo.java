// Stand-in for the third-party account SDK's RPC reply (com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo):
// the reply read as a string.
package com.qihoo360.accounts.api.auth.p.model;

public class RpcResponseInfo {

	private final String value;

	public RpcResponseInfo(String value) {
		this.value = value;
	}

	public String getString() {
		return value;
	}
}
