// Stand-in for the third-party account SDK's client key (com.qihoo360.accounts.api.auth.p.ClientAuthKey):
// made from the app's from / sign key / crypt key and handed to QucRpc, which has no service to sign for,
// so it keeps nothing.
package com.qihoo360.accounts.api.auth.p;

public class ClientAuthKey {

	public ClientAuthKey(String from, String signKey, String cryptKey) {
	}
}
