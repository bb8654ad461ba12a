package com.zalrelor.uac.android.common.provider;

import android.os.Bundle;

/**
 * Provider 的基类：未实现的存取一律返回空或 false，子类只覆盖自己支持的部分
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
