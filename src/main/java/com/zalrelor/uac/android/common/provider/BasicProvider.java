/*
 * Null-object implementation of Provider: every read returns null, and every write or update
 * returns false without touching any storage. A subclass overrides only the operations it backs,
 * and callers see the rest as absent or failed. LocalComplexProvider overrides all nine.
 */
package com.zalrelor.uac.android.common.provider;

import android.os.Bundle;

/**
 * Base class of Provider: unimplemented accessors return null or false; subclasses override only what they support
 */
public class BasicProvider implements Provider {

	public BasicProvider() {
	}

	@Override
	public RTKTEntity getRTKT() {
		return null;
	}

	@Override
	public boolean putRTKT(RTKTEntity rtkt) {
		return false;
	}

	@Override
	public TKTEntity getTKT(String appId) {
		return null;
	}

	@Override
	public boolean putTKT(String appId, TKTEntity tkt) {
		return false;
	}

	@Override
	public boolean removeTKT(String appId) {
		return false;
	}

	@Override
	public Bundle getUserInfo(String uid) {
		return null;
	}

	@Override
	public boolean putUserInfo(String uid, Bundle userinfo) {
		return false;
	}

	@Override
	public boolean putUserItem(String uid, String key, String value) {
		return false;
	}

	@Override
	public boolean updatePwd(String account, String pwd) {
		return false;
	}
}
