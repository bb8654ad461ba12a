/*
 * Declares the user-account operations. Most take a Bundle of arguments, return an int and report
 * later through OnUserInfoListener. getBindDevice instead reports through OnGetBindListener, which
 * also receives the bound devices as a list of Bundles. getBasicUserInfoSync returns a
 * ResultFuture and takes a Handler with an OnResultListener, and getFreeCall returns nothing.
 * getFreeCall, updateDeviceId and getUserInfoAnd360Bind take a Context.
 */
package com.zalrelor.uac.android.api.support;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFuture;

import java.util.List;

/**
 * User info service: fetch and modify user info
 */
public interface UserInfo {

	public interface OnUserInfoListener {
		public void onResult(Bundle result);

		public void onError(ErrInfo error);
	}

	public interface OnGetBindListener {
		public void onResult(Bundle result, List<Bundle> devices);

		public void onError(ErrInfo error);
	}

	public ResultFuture<Bundle> getBasicUserInfoSync(Bundle args, Handler handler,
			OnResultListener l);

	public int getBasicUserInfo(Bundle args, OnUserInfoListener l);

	public int getDetailUserInfo(Bundle args, OnUserInfoListener l);

	public int getUserPhoto(Bundle args, OnUserInfoListener l);

	public int changeUserInfo(Bundle args, OnUserInfoListener l);

	public void getFreeCall(Context context, String appId, String type,
			OnUserInfoListener listener);

	public int getAccessToken(Bundle args, OnUserInfoListener listener);

	public int doPostHttp(String method, Bundle params, OnUserInfoListener listener);

	public int doThirdPostHttp(String method, Bundle params,
			OnUserInfoListener listener);

	public int updateDeviceId(Context context, Bundle input,
			OnUserInfoListener listener);

	public int getBindDevice(Bundle args, OnGetBindListener l);

	public int getQihooToken(Bundle args, OnUserInfoListener l);

	public int refreshQihooToken(Bundle args, OnUserInfoListener l);

	public int getUserInfoAnd360Bind(Context context, String appId,
			OnUserInfoListener listener);
}
