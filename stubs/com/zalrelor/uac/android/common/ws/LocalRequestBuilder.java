// Stand-in for the account SDK's request builder (com.zalrelor.uac.android.common.ws.LocalRequestBuilder):
// each build method names one account-service call and its arguments; the agent it returns
// answers from LocalAccountServer, the on-device account service stand-in.
package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zalrelor.uac.android.common.http.HTTPAgent;

import org.json.JSONObject;

public class LocalRequestBuilder {

	private final Context context;

	private LocalRequestBuilder(Context context) {
		this.context = context;
	}

	public static LocalRequestBuilder create(Context context) {
		return new LocalRequestBuilder(context.getApplicationContext());
	}

	private HTTPAgent agent(String method, String... kv) {
		Bundle params = new Bundle();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			params.putString(kv[i], kv[i + 1]);
		}
		return new LocalAgent(context, method, params);
	}

	public HTTPAgent buildLogin(String country, String account, String md5, String appId) {
		return agent("login", "country", country, "account", account, "pwd", md5, "appid", appId);
	}

	public HTTPAgent buildLogin4app(String uid, String rtkt, String appId) {
		return agent("login4app", "uid", uid, "rtkt", rtkt, "appid", appId);
	}

	public HTTPAgent buildLogout(String uid, String tkt, String md5, String appId) {
		return agent("logout", "uid", uid, "tkt", tkt, "pwd", md5, "appid", appId);
	}

	public HTTPAgent buildSetPwd(String uid, String tkt, String oldmd5, String newmd5, String appId) {
		return agent("setpwd", "uid", uid, "tkt", tkt, "oldpwd", oldmd5, "newpwd", newmd5, "appid", appId);
	}

	public HTTPAgent buildCheckPassword(String uid, String account, String md5, String appId) {
		return agent("checkpwd", "uid", uid, "account", account, "pwd", md5, "appid", appId);
	}

	public HTTPAgent buildCheckTKT(String uid, String account, String tkt, String appId) {
		return agent("checktkt", "uid", uid, "account", account, "tkt", tkt, "appid", appId);
	}

	public HTTPAgent buildCheckTKT(String openid, String accessToken, String appId) {
		return agent("checktoken", "openid", openid, "access_token", accessToken, "appid", appId);
	}

	public HTTPAgent buildGetBasicUserInfo(String uid, String tkt, String appId) {
		return agent("user/get_basic_user_info", "uid", uid, "tkt", tkt, "appid", appId);
	}

	public HTTPAgent buildDoPostHttp(String method, Bundle input) {
		return new LocalAgent(context, method, input);
	}

	public HTTPAgent buildDoThirdPostHttp(String method, Bundle input) {
		return new LocalAgent(context, method, input);
	}

	public HTTPAgent buildUpdateUserItem(String uid, String tkt, String key, String value, String appId) {
		return agent("updateuseritem", "uid", uid, "tkt", tkt, "key", key, "value", value, "appid", appId);
	}

	public HTTPAgent buildUpdateHeadImage(String uid, String tkt, String key, String value, String appId) {
		return agent("updateuseritem", "uid", uid, "tkt", tkt, "key", key, "value", value, "appid", appId);
	}

	public HTTPAgent buildChangeNickname(String appid, String uid, String tkt, String nickname) {
		return agent("updateuseritem", "uid", uid, "tkt", tkt, "key", "nickname", "value", nickname, "appid", appid);
	}

	public HTTPAgent buildGetTotalScore(String uid, String tkt, String appId) {
		return agent("getscore", "uid", uid, "tkt", tkt, "appid", appId);
	}

	public HTTPAgent buildGetDetailScoreInfo(String uid, String tkt, String appId) {
		return agent("getscore", "uid", uid, "tkt", tkt, "appid", appId);
	}

	public HTTPAgent buildGetTokenImplicit(String uid, String tkt, String appId, String scope) {
		return agent("gettoken", "uid", uid, "tkt", tkt, "appid", appId, "scope", scope);
	}

	public HTTPAgent buildGetCode4Pay(String uid, String tkt, String appId) {
		return agent("getcode", "uid", uid, "tkt", tkt, "appid", appId, "key", "authorcode");
	}

	public HTTPAgent buildGetAuthCode(String uid, String tkt, String appId, String scope) {
		return agent("getcode", "uid", uid, "tkt", tkt, "appid", appId, "scope", scope, "key", "code");
	}

	public HTTPAgent buildCheckAuthorized(String uid, String appId, String scope) {
		return agent("checkauthorized", "uid", uid, "appid", appId, "scope", scope);
	}

	public HTTPAgent buildGetBindDevice(String appid, String uid, String tkt, String version) {
		return agent("getbinddevice", "uid", uid, "tkt", tkt, "appid", appid, "version", version);
	}

	public HTTPAgent buildupdateDeviceId(String uid, String tkt, String newdevid, String olddevid, String appid) {
		return agent("updatedevice", "uid", uid, "tkt", tkt, "newdevid", newdevid, "olddevid", olddevid, "appid", appid);
	}

	public HTTPAgent buildGetAppInfo(String appId) {
		return agent("getappinfo", "appid", appId);
	}

	public HTTPAgent buildGetFreeCall(String appid, String uid, String tkt, String type, String phone, String loginSource) {
		return agent("unsupported", "uid", uid);
	}

	public HTTPAgent buildGetQihooToken(String appid, String uid, String tkt, String accessToken, String tappname) {
		return agent("unsupported", "uid", uid);
	}

	public HTTPAgent buildRefreshQihooToken(String appid, String uid, String tkt, String accessToken, String tappname) {
		return agent("unsupported", "uid", uid);
	}

	public HTTPAgent buildQihooLogin(String appid, String tappname, String tappid, String tuseinfo, String isSkip) {
		return agent("unsupported", "appid", appid);
	}

	public HTTPAgent buildGetCaptchaImg(String appid, String captchaKey, String width, String height, String length) {
		return agent("unsupported", "appid", appid);
	}

	public HTTPAgent buildFindpwdPhoneGetActivateCodeSafe(String country, String phone, String appId, String captchakey, String captchacode) {
		return agent("unsupported", "appid", appId);
	}

	public HTTPAgent buildFindpwdPhoneSetPwd(String country, String phone, String activateCode, String md5, String appId) {
		return agent("unsupported", "appid", appId);
	}

	/** Requests answered by the local account service */
	private static class LocalAgent extends HTTPAgent {

		private final Context context;
		private final String method;
		private final Bundle params;

		LocalAgent(Context context, String method, Bundle params) {
			super(Uri.parse("uac://local/" + method), null);
			this.context = context;
			this.method = method;
			this.params = params == null ? new Bundle() : params;
		}

		@Override
		public void execute() {
			reset();
			JSONObject reply = LocalAccountServer.get(context).handle(method, params);
			rcode = reply.optInt("rcode", 1);
			try {
				responseByte = reply.toString().getBytes("UTF-8");
			} catch (Exception e) {
				rcode = 4001;
			}
		}
	}
}
