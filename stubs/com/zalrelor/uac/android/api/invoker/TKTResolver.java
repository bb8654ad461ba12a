// Stand-in for the account SDK's sign-in service (com.zalrelor.uac.android.api.invoker.TKTResolver),
// whose login screens and server are not part of the project. It signs in one local account
// without a screen: the account named by the system property "uac.local.account" (default
// "coolyou"), password "uac.local.password" (default "coolyou"), through LocalWsApi and the
// on-device LocalAccountServer. A sign-in stores the account as the system account (RTKT) and the
// app ticket (TKT) per appId, and answers uid, tkt, loginType, inputaccount and loginsource.
package com.zalrelor.uac.android.api.invoker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.provider.LocalComplexProvider;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws.LocalBasicWsApi;
import com.zalrelor.uac.android.common.ws.LocalWsApi;

public class TKTResolver {

	private static final String TAG = "TKTResolver";
	private static final String COUNTRY = "{\"CountryAbb\":\"CN\",\"CountryName\":\"中国\",\"CountryCode\":\"86\",\"CountryDetail\":\"China\"}";

	private static TKTResolver instance = null;

	private final Context context;
	private final Provider provider;
	private final LocalWsApi wsApi;

	private TKTResolver(Context context) {
		this.context = context;
		this.provider = LocalComplexProvider.get(context);
		this.wsApi = LocalWsApi.get(context, null, provider);
	}

	public static synchronized TKTResolver get(Context context) {
		if (instance == null) {
			instance = new TKTResolver(context.getApplicationContext());
		}
		return instance;
	}

	public boolean isSSOEnabled(Context ctx, Bundle input) {
		return false;
	}

	/** The account logged in on the system; an empty Bundle when there is none */
	public void getDefaultAccount(Context ctx, Bundle params, ResultFutureHandler future) {
		Bundle result = new Bundle();
		RTKTEntity rtkt = provider.getRTKT();
		if (RTKTEntity.valid(rtkt)) {
			KVUtils.put(result, "uid", rtkt.getUID());
			KVUtils.put(result, "inputaccount", rtkt.getInputAccount());
			KVUtils.put(result, "loginsource", rtkt.getLoginSource());
		}
		future.onResult(result);
	}

	public void checkSystemAccountPwd(Activity activity, Bundle params, final ResultFutureHandler future) {
		final RTKTEntity rtkt = provider.getRTKT();
		if (!RTKTEntity.valid(rtkt)) {
			future.onError(new ErrInfo(4016));
			return;
		}
		wsApi.checkPassword(rtkt.getUID(), rtkt.getUser(), KVUtils.get(params, "password"),
				KVUtils.get(params, "appId"), new LocalBasicWsApi.OnCommonListener() {
					@Override
					public void onDone(int rcode) {
						if (rcode == 0) {
							Bundle result = new Bundle();
							KVUtils.put(result, "uid", rtkt.getUID());
							future.onResult(result);
						} else {
							future.onError(new ErrInfo(rcode));
						}
					}
				});
	}

	/** For loginType new / force / uesr, logs in to the local account; otherwise first obtains a ticket with the system account */
	public void relogin(Context ctx, Bundle params, ResultFutureHandler future) {
		String loginType = KVUtils.get(params, "loginType");
		RTKTEntity rtkt = provider.getRTKT();
		if (TextUtils.isEmpty(loginType) && RTKTEntity.valid(rtkt)) {
			loginApp(rtkt, KVUtils.get(params, "appId"), "system", future);
		} else {
			loginLocalAccount(KVUtils.get(params, "appId"), future);
		}
	}

	public void loginBySystem(Activity activity, Bundle params, ResultFutureHandler future) {
		RTKTEntity rtkt = provider.getRTKT();
		if (RTKTEntity.valid(rtkt)) {
			loginApp(rtkt, KVUtils.get(params, "appId"), "system", future);
		} else {
			future.onError(new ErrInfo(4016));
		}
	}

	public void loginByUser(Activity activity, Bundle params, ResultFutureHandler future) {
		loginLocalAccount(KVUtils.get(params, "appId"), future);
	}

	public void getTKTCached(Context ctx, Bundle params, ResultFutureHandler future) {
		TKTEntity tkt = provider.getTKT(KVUtils.get(params, "appId"));
		if (TKTEntity.valid(tkt)) {
			future.onResult(ticketResult(tkt.getUID(), tkt.getTKT(), null, tkt.getLoginSource()));
		} else {
			future.onError(new ErrInfo(4016));
		}
	}

	public void authenticate(Context ctx, Bundle params, ResultFutureHandler future) {
		TKTEntity tkt = provider.getTKT(KVUtils.get(params, "appId"));
		if (TKTEntity.valid(tkt)) {
			future.onResult(ticketResult(tkt.getUID(), tkt.getTKT(), null, tkt.getLoginSource()));
		} else {
			relogin(ctx, params, future);
		}
	}

	public void getCode4Pay(Context ctx, Bundle params, final ResultFutureHandler future) {
		TKTEntity tkt = provider.getTKT(KVUtils.get(params, "appId"));
		if (!TKTEntity.valid(tkt)) {
			future.onError(new ErrInfo(4016));
			return;
		}
		wsApi.getCode4Pay(tkt.getUID(), tkt.getTKT(), KVUtils.get(params, "appId"),
				new LocalBasicWsApi.OnAuthCodeListener() {
					@Override
					public void onDone(int rcode, String code) {
						if (rcode == 0) {
							Bundle result = new Bundle();
							KVUtils.put(result, "code", code);
							future.onResult(result);
						} else {
							future.onError(new ErrInfo(rcode));
						}
					}
				});
	}

	/** Logs out this app's ticket; does nothing when logout_uid is given and is not the current user */
	public void logout(Context ctx, Bundle params, final ResultFutureHandler future) {
		final String appId = KVUtils.get(params, "appId");
		final TKTEntity tkt = provider.getTKT(appId);
		String logoutUid = KVUtils.get(params, "logout_uid");
		if (!TKTEntity.valid(tkt)
				|| (!TextUtils.isEmpty(logoutUid) && !TextUtils.equal(logoutUid, tkt.getUID()))) {
			future.onResult(new Bundle());
			return;
		}
		provider.removeTKT(appId);
		wsApi.logout4app(tkt.getUID(), tkt.getTKT(), appId, new LocalBasicWsApi.OnCommonListener() {
			@Override
			public void onDone(int rcode) {
				LOG.i(TAG, "[uid:" + tkt.getUID() + "] logout(" + rcode + ")");
				Bundle result = new Bundle();
				KVUtils.put(result, "uid", tkt.getUID());
				future.onResult(result);
			}
		});
	}

	/** The logged-in user's info saved on this device */
	public void showUserInfo(Context ctx, Bundle params, ResultFutureHandler future) {
		TKTEntity tkt = provider.getTKT(KVUtils.get(params, "appId"));
		if (!TKTEntity.valid(tkt)) {
			future.onError(new ErrInfo(4016));
			return;
		}
		Bundle info = provider.getUserInfo(tkt.getUID());
		Bundle result = info == null ? new Bundle() : info;
		KVUtils.put(result, "uid", tkt.getUID());
		future.onResult(result);
	}

	/** The local account service has no upgrade */
	public void showUpgrade(Context ctx, Bundle params, ResultFutureHandler future) {
		Bundle result = new Bundle();
		KVUtils.put(result, "upgrade", false);
		future.onResult(result);
	}

	public void showOnlineDeviceInfo(Context ctx, Bundle params, final ResultFutureHandler future) {
		TKTEntity tkt = provider.getTKT(KVUtils.get(params, "appId"));
		if (!TKTEntity.valid(tkt)) {
			future.onError(new ErrInfo(4016));
			return;
		}
		wsApi.getBindDevice(KVUtils.get(params, "appId"), tkt.getUID(), tkt.getTKT(), "0",
				new LocalBasicWsApi.OnGetBindDeviceListener() {
					@Override
					public void onDone(int rcode, java.util.List<Bundle> devices) {
						if (rcode == 0) {
							Bundle result = new Bundle();
							result.putParcelableArrayList("devices",
									new java.util.ArrayList<Bundle>(devices));
							future.onResult(result);
						} else {
							future.onError(new ErrInfo(rcode));
						}
					}
				});
	}

	private void loginLocalAccount(final String appId, final ResultFutureHandler future) {
		final String account = System.getProperty("uac.local.account", "coolyou");
		String password = System.getProperty("uac.local.password", "coolyou");
		wsApi.login(COUNTRY, account, password, appId, new LocalBasicWsApi.OnLoginListener() {
			@Override
			public void onDone(int rcode, String uid, String rtkt) {
				if (rcode != 0) {
					future.onError(new ErrInfo(rcode));
					return;
				}
				RTKTEntity entity = provider.getRTKT();
				if (!RTKTEntity.valid(entity)) {
					future.onError(new ErrInfo(5003));
					return;
				}
				loginApp(entity, appId, "user", future);
			}
		});
	}

	private void loginApp(final RTKTEntity rtkt, final String appId, final String loginType,
			final ResultFutureHandler future) {
		wsApi.login4app(rtkt.getUID(), rtkt.getRTKT(), appId, new LocalBasicWsApi.OnLogin4appListener() {
			@Override
			public void onDone(int rcode, String tkt) {
				if (rcode != 0 || TextUtils.isEmpty(tkt)) {
					future.onError(new ErrInfo(rcode == 0 ? 1 : rcode));
					return;
				}
				provider.putTKT(appId, new TKTEntity(rtkt.getUID(), tkt, rtkt.getLoginSource(),
						rtkt.getQ(), rtkt.getT(), rtkt.getqid()));
				Bundle result = ticketResult(rtkt.getUID(), tkt, loginType, rtkt.getLoginSource());
				KVUtils.put(result, "inputaccount", rtkt.getInputAccount());
				future.onResult(result);
			}
		});
	}

	private Bundle ticketResult(String uid, String tkt, String loginType, String loginSource) {
		Bundle result = new Bundle();
		KVUtils.put(result, "uid", uid);
		KVUtils.put(result, "tkt", tkt);
		if (loginType != null) {
			KVUtils.put(result, "loginType", loginType);
		}
		KVUtils.put(result, "loginsource", loginSource);
		return result;
	}
}
