package com.zalrelor.uac.android.common.provider;

import android.os.Bundle;

/**
 * Access to account data: the system account's RTKT, each app's TKT, user info
 */
public interface Provider {

	public RTKTEntity getRTKT();

	public boolean putRTKT(RTKTEntity rtkt);

	public TKTEntity getTKT(String appId);

	public boolean putTKT(String appId, TKTEntity tkt);

	public boolean removeTKT(String appId);

	public Bundle getUserInfo(String uid);

	public boolean putUserInfo(String uid, Bundle userinfo);

	public boolean putUserItem(String uid, String key, String value);

	public boolean updatePwd(String account, String pwd);
}
