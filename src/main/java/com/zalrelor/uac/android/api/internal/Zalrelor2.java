/*
 * Gives each appId one cached account-service entry point that sets up process-wide logging,
 * context and config state on first creation, then hands every request to a TKTResolver. The
 * public get overloads create and cache an instance only when the manifest check passes. Each
 * asynchronous operation builds a log prefix and a ResultFutureHandler around the caller's Handler
 * and listener, and returns that future at once. The work runs on Executor, where appId is written
 * into the input bundle before the matching resolver method is called. Results and errors reach
 * the caller only through that future, and any Throwable thrown in the task becomes ErrInfo(2).
 */
package com.zalrelor.uac.android.api.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.ResultFuture;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.support.ScoreInfo;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.Config;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.FLOG;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.ManifestUtil;
import com.zalrelor.uac.android.common.util.ReflectUtil;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.zalrelor.uac.android.common.util.ValidUtils;

import java.util.HashMap;
import java.util.Map;

public class Zalrelor2 {
	private static final String TAG = "Zalrelor2";

	/**
	 * Maps appId to its single instance for the life of the process. It is read and written only
	 * inside the synchronized static get methods, which makes the check-then-insert in each of
	 * them atomic.
	 */
	private static Map<String, Zalrelor2> coolclouds = new HashMap<String, Zalrelor2>();

	// manifest
	private static String[] manifestQQConfigActivity = new String[] {
			"com.tencent.tauth.AuthActivity",
			"com.tencent.connect.common.AssistActivity" };
	/**
	 * Checked by checkManifestConfig. An entry is required in the manifest only when its class can
	 * be loaded in the running app, so a build without these classes still passes.
	 */
	private static String[] manifestConfigActivity = new String[] {
			"com.zalrelor.uac.android.api.view.AssistActivity",
			"com.zalrelor.uac.android.api.view.FindpwdActivity",
			"com.zalrelor.uac.android.api.view.LoginActivity",
			"com.zalrelor.uac.android.api.view.OAuth2Activity" };

	private static String[] manifestConfigPermission = new String[] {
			"uac.permission.READ_WRITE_RTKT",
			"uac.permission.READ_WRITE_USERINFO" };

	/**
	 * Always the application context, because get passes context.getApplicationContext() to the
	 * constructor; the cached instance therefore never holds on to a caller's Activity.
	 */
	private Context context = null;
	private String appId = null;
	private TKTResolver resolver = null;
	/**
	 * Computed once in the constructor and sent only with loginBySystem requests.
	 */
	private String uacbrand = null;

	/**
	 * Runs once per new appId. It sets global state shared with other code: ContextUtils and FLOG
	 * get this context, and Config's appId is replaced by this instance's appId, so the appId
	 * created most recently is the one the private get(Context) and getCode4Pay use.
	 */
	private Zalrelor2(Context appctx, String appId) {
		this.context = appctx;
		this.appId = appId;

		int pid = android.os.Process.myPid();
		int tid = android.os.Process.myTid();
		LOG.i(TAG, "[pid:" + pid + "][tid:" + tid + "][appId:" + appId
				+ "] initialize ...");

		ContextUtils.setContext(appctx);
		FLOG.initialize(appctx);
		Config.setAppId(appId);

		uacbrand = ValidUtils.checkBrand(appctx);

		resolver = TKTResolver.get(appctx);
	}

	/**
	 * Delegates to the two-argument get, and appKey plays no part in the lookup or in creating the
	 * instance.
	 */
	public static Zalrelor2 get(Context context, String appId, String appKey) {
		return get(context, appId);
	}

	/**
	 * Get the Zalrelor instance for the given appId.
	 * 
	 * @param context
	 *            the <code>Context</code> of the calling Activity.
	 * @param appId
	 *            the application id.
	 * @return the Zalrelor instance, or null if the manifest is not configured.
	 */
	public static synchronized Zalrelor2 get(Context context, String appId) {
		// A later call with the same appId returns the cached instance unchanged, even when it
		// passes a different context.
		if (!coolclouds.containsKey(appId)) {
			// A failed check returns null and caches nothing, so the next call runs the manifest
			// check again.
			if (!checkManifestConfig(context)) {
				return null;
			}
			// The instance is stored in a static map, so it keeps the application context rather
			// than the caller's Activity.
			Context appctx = context.getApplicationContext();
			Zalrelor2 zalrelor = new Zalrelor2(appctx, appId);
			coolclouds.put(appId, zalrelor);
		}
		return coolclouds.get(appId);
	}

	/**
	 * 使用全局设置的 appId 获取实例
	 * 
	 * @param context
	 * @return
	 */
	private synchronized static Zalrelor2 get(Context context) {
		// Same logic as the public get, but the key comes from Config. That is the appId written
		// by the most recently constructed instance.
		String appId = Config.getAppId();
		if (!coolclouds.containsKey(appId)) {
			if (!checkManifestConfig(context)) {
				return null;
			}
			Context appctx = context.getApplicationContext();
			Zalrelor2 zalrelor = new Zalrelor2(appctx, appId);
			coolclouds.put(appId, zalrelor);
		}
		return coolclouds.get(appId);
	}

	/****
	 * 检查 Manifest 中是否声明了已加载的 Activity
	 * 
	 * @param context
	 * @return
	 */
	private static boolean checkManifestConfig(Context context) {
		// For example, if LoginActivity can be loaded but is not declared in the manifest, the
		// method returns false. If that class cannot be loaded, it is skipped and the loop goes
		// on.
		for (String className : manifestConfigActivity) {

			if (ReflectUtil.isJarLoaded(className)) {
				if (!ManifestUtil.checkManifestActivity(context, className)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Each call builds a new wrapper over the stored application context; nothing is cached.
	 */
	public ScoreInfo getScoreInfo() {
		return new CoolScoreInfo2(context);
	}

	public UserInfo getUserInfo() {
		return new CoolUserInfo2(context);
	}

	/**
	 * Runs synchronously on the calling thread, unlike the operations below that return futures.
	 */
	public boolean isSSOEnabled(Context mContext, Bundle input) {
		return resolver.isSSOEnabled(mContext, input);
	}

	public ResultFuture<Bundle> getDefaultAccount(final Context context,
			final Bundle input, Handler handler, OnResultListener listener) {
		// The bundle's string form is taken when the call is made, before appId is added, so log
		// lines show the input as the caller passed it.
		final String prefix = "[3.1.0][getDefaultAccount][appId:" + appId
				+ "][input:" + input + "]";
		// Returned to the caller before the task has run. The resolver completes it later, or the
		// catch block below does.
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " get default account ...");
		// Runs the request on Executor, so the calling thread is not blocked while the resolver
		// works.
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				try {
					// putParameter writes appId into the caller's own Bundle object, or into a new
					// one when input is null, so the caller's bundle ends up holding the key.
					Bundle params = putParameter(input, "appId",
							appId);
					resolver.getDefaultAccount(context, params, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " get default account failed(Throwable)", e);
					// Every Throwable, Errors included, is reported through the future as
					// ErrInfo(2), so the listener still gets a result when the resolver throws.
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	public ResultFuture<Bundle> checkSystemAccountPwd(final Activity mActivity,
			final Bundle input, Handler handler, OnResultListener listener) {
		final String prefix = "[3.1.0][checkSystemAccountPwd][appId:" + appId
				+ "][input:" + input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " check System Account Pwd...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId",
							appId);
					resolver.checkSystemAccountPwd(mActivity, params, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " check System Account Pwd failed(Throwable)", e);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	/**
	 * 登陆
	 */
	public ResultFuture<Bundle> login(final Context mContext, final Bundle input,
			Handler handler, OnResultListener listener) {
		final String prefix = "[3.1.0][login][appId:" + appId + "][input:"
				+ input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " login ...");
		// Built on the calling thread before the task starts, because checkThirdLogin reads
		// third-party keys from this same bundle.
		final Bundle params = putParameter(input, "appId", appId);

		// The third-party check runs synchronously and reports its own failure through the future.
		// When it returns false, no task is queued and the future already holds the error.
		if (checkThirdLogin(mContext, params, future)) {
			Executor.execute(new Executor.RunNoThrowable(prefix) {

				@Override
				public void rundo() {
					try {
						// Plain login calls relogin without a loginType entry; loginForce calls
						// the same method with loginType "force".
						resolver.relogin(mContext, params, future);
					} catch (Throwable e) {
						LOG.e(TAG, prefix + " login failed(Throwable)", e);
						future.onError(new ErrInfo(2));
					}
				}
			});
		}
		return future;
	}

	/**
	 * 测试用的第三方登录参数
	 * 
	 * @param input
	 */
	private void testThirdLogin(Bundle input) {
		// sso
		KVUtils.put(input, "sso", false);

		// 登陆类型
		KVUtils.put(input, "key_third_login_type", "QQ,WeiBo,WeiXin");
		// These keys are the ones checkThirdLogin reads: the login type list first, then the
		// credential entries for each type it checks.
		KVUtils.put(input, "tencentAppid", "YOUR_TENCENT_APP_ID");
		KVUtils.put(input, "tencentScope", "all");

		KVUtils.put(input, "weiboAppkey", "YOUR_WEIBO_APP_KEY");
		KVUtils.put(input, "weiboediRecturl", "http://cloud.example/");
		KVUtils.put(input, "weiboScope", "all");

		KVUtils.put(input, "weixinAppid", "YOUR_WEIXIN_APP_ID");
		KVUtils.put(input, "weixinScope", "snsapi_userinfo");
		KVUtils.put(input, "weixinState", "snsapi_userinfo");
		KVUtils.put(input, "weixinSecret", "snsapi_userinfo");
	}

	private ResultFuture<Bundle> getCode4Pay(final Context mContext,
			final Bundle input, Handler handler, OnResultListener listener) {
		final String prefix = "[3.1.0][getCode4Pay][appId:" + appId
				+ "][input:" + input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " getCode4Pay ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				try {
					// appId comes from the global Config rather than this instance's field, so the
					// request carries the appId of the most recently constructed instance.
					Bundle params = putParameter(input, "appId",
							Config.getAppId());
					resolver.getCode4Pay(mContext, params, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " getCode4Pay failed(Throwable)", e);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	/**
	 * 通过系统账户登录
	 */
	public ResultFuture<Bundle> loginBySystem(final Activity mActivity,
			final Bundle input, Handler handler, OnResultListener listener) {
		final String prefix = "[3.1.0][loginBySystem][appId:" + appId
				+ "][input:" + input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " loginBySystem ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId",
							appId);
					// Only this operation adds the brand value computed in the constructor.
					KVUtils.put(params, "uacbrand", uacbrand);
					resolver.loginBySystem(mActivity, params, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " loginBySystem failed(Throwable)", e);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	/****
	 * 检查第三方登录设置
	 * 1.检查Manifest的
	 * 2.检查混淆jar
	 * 3.检查当前第三方的APPID.
	 * 
	 * @param params
	 * @param future
	 */
	private boolean checkThirdLogin(final Context mContext, Bundle params,
			ResultFutureHandler future) {

		// A comma-separated list such as "QQ,WeiBo,WeiXin". Each type is found by a
		// case-insensitive substring match.
		String thirdLogin = KVUtils.get(params, "key_third_login_type");
		String pkgName = mContext.getPackageName();
		// Both flags start true, so a request with no matching type skips every check and returns
		// true.
		boolean isCheckSuss = true;
		boolean isCheckStub = true;
		// Any one of the three types triggers the shared entry-activity checks. For example, "qq"
		// alone still requires the package's wxapi.WXEntryActivity.
		if (TextUtils.containsIgnoreCase(thirdLogin, "QQ")
				|| TextUtils.containsIgnoreCase(thirdLogin, "WeiXin")
				|| TextUtils.containsIgnoreCase(thirdLogin, "WeiBo")) {
			// The entry activity must sit under the app's own package. For package
			// com.example.game, the name is com.example.game.wxapi.WXEntryActivity.
			String wx = pkgName + ".wxapi.WXEntryActivity";
			// 检测微信的入口文件.
			isCheckSuss = ManifestUtil.checkManifestActivity(mContext, wx);
			if (!isCheckSuss) {
				// A missing manifest declaration gives code 10011. Every other failure in this
				// method gives 10012.
				future.onError(new ErrInfo(10011));
				return false;
			} else {
				// 检测跳板的混淆存在.
				if (!ReflectUtil.isJarLoaded(pkgName + ".wxapi.WXEntryActivity")) {
					isCheckStub = false;
					String message = "该SDK不支持第三方登录,详细信息请查看官网文档.";
					ToastHelper.getInstance().shortToast(mContext, message);
					future.onError(new ErrInfo(10012));
					return false;
				} else {
					// 检测逐一的qq的服务存在否
					if (TextUtils.containsIgnoreCase(thirdLogin, "QQ")) {// 每项都测试一下
						// Each listed activity must be declared. The first missing one stops the
						// loop and fails the check.
						for (String activityName : manifestQQConfigActivity) {
							isCheckSuss = ManifestUtil.checkManifestActivity(mContext, activityName);

							if (!isCheckSuss) {
								isCheckStub = false;
								future.onError(new ErrInfo(10012));
								return false;
							}
						}
					}

					// QQ also needs both tencentAppid and tencentScope present in the bundle. When
					// TextUtils.isEmpty reports them empty, the check fails with a toast.
					if (TextUtils.containsIgnoreCase(thirdLogin, "QQ")) {
						// 检测qq的appid与scope设置
						String mTencentAppId = KVUtils.get(params,
								"tencentAppid");
						String mTencentScope = KVUtils.get(params,
								"tencentScope");

						if (TextUtils.isEmpty(mTencentAppId, mTencentScope)) {
							String message = "未设置QQ登陆的APPID与SCOPE,详细信息请查看官网文档.";
							ToastHelper.getInstance().shortToast(mContext, message);
							isCheckStub = false;
							future.onError(new ErrInfo(10012));
							return false;
						}
					}

					// WeiBo needs weiboAppkey, weiboScope and weiboediRecturl. The WeiXin type has
					// no credential check here beyond the entry activity.
					if (TextUtils.containsIgnoreCase(thirdLogin, "WeiBo")) {
						// 检测weibo的appid与scope设置
						String mWeiBoAppId = KVUtils.get(params,
								"weiboAppkey");
						String mWeiboediRecturl = KVUtils.get(params,
								"weiboediRecturl");
						String mWeiBoScope = KVUtils.get(params,
								"weiboScope");

						if (TextUtils.isEmpty(mWeiBoAppId, mWeiBoScope,
								mWeiboediRecturl)) {
							String message = "未设置新浪微博登陆的APPID,SCOPE和RECTURL,详细信息请查看官网文档.";
							ToastHelper.getInstance().shortToast(mContext, message);
							isCheckStub = false;
							future.onError(new ErrInfo(10012));
							return false;
						}
					}
				}
			}
		}
		// Every failing path has already returned false after calling future.onError. Reaching
		// this line means the result is true, and the caller must not report anything further.
		return isCheckSuss && isCheckStub;
	}

	/**
	 * 通过用户账号登录
	 */
	public ResultFuture<Bundle> loginByUser(final Activity mActivity,
			final Bundle input, Handler handler, OnResultListener listener) {
		final String prefix = "[3.1.0][loginByUser][appId:" + appId
				+ "][input:" + input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " loginByUser ...");
		// Goes straight to resolver.loginByUser. Unlike login, it runs no third-party check first.
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId",
							appId);
					KVUtils.put(params, "loginType", "uesr");
					resolver.loginByUser(mActivity, params, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " loginByUser failed(Throwable)", e);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	/**
	 * 强制用户重新登录
	 */
	public ResultFuture<Bundle> loginForce(final Activity mActivity,
			final Bundle input, Handler handler, OnResultListener listener) {
		final String prefix = "[3.1.0][loginForce][appId:" + appId
				+ "][input:" + input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " loginForce ...");
		// Differs from login in two ways: it sets loginType to "force" and skips checkThirdLogin.
		// Both call resolver.relogin.
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId",
							appId);
					KVUtils.put(params, "loginType", "force");
					resolver.relogin(mActivity, params, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " loginForce failed(Throwable)", e);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	/**
	 * Follows the same executor, appId and error path as the other operations.
	 */
	@Deprecated
	public ResultFuture<Bundle> getTKTCached(final Context context,
			final Bundle input, Handler handler, OnResultListener listener) {
		final String prefix = "[3.1.0][getTKTCached][appId:" + appId
				+ "][input:" + input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " getTKTCached ...");

		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId",
							appId);
					resolver.getTKTCached(context, params, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " getTKTCached failed(Throwable)", e);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	public ResultFuture<Bundle> authenticate(final Context context,
			final Bundle input, Handler handler, OnResultListener listener) {
		final String prefix = "[3.1.0][authenticate][appId:" + appId
				+ "][input:" + input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " authenticate ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId",
							appId);
					resolver.authenticate(context, params, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " authenticate failed(Throwable)", e);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	public ResultFuture<Bundle> logout(final Context context,
			final Bundle input, Handler handler, OnResultListener listener) {
		final String prefix = "[3.1.0][logout][appId:" + appId + "][input:"
				+ input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " logout ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId",
							appId);
					resolver.logout(context, params, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " logout failed(Throwable)", e);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	public ResultFuture<Bundle> showUserInfo(final Context context,
			final Bundle input, Handler handler, OnResultListener listener) {
		final String prefix = "[3.1.0][showUserInfo][appId:" + appId
				+ "][input:" + input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " show user info ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId",
							appId);
					resolver.showUserInfo(context, params, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " show user info failed(Throwable)", e);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	public ResultFuture<Bundle> showUpgrade(final Context context,
			final Bundle input, Handler handler, OnResultListener listener) {
		final String prefix = "[3.1.0][showUpgrade][appId:" + appId
				+ "][input:" + input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " show upgrade info ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId",
							appId);
					resolver.showUpgrade(context, params, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix + " show user info failed(Throwable)", e);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	/**
	 * Takes no context argument. The resolver gets this instance's stored application context
	 * instead.
	 */
	public ResultFuture<Bundle> showOnlineDeviceInfo(final Bundle input,
			Handler handler, OnResultListener listener) {
		final String prefix = "[3.1.0][showUserInfo][appId:" + appId
				+ "][input:" + input + "]";
		final ResultFutureHandler future = new ResultFutureHandler(prefix,
				handler, listener);
		LOG.d(TAG, prefix + " show user info ...");
		Executor.execute(new Executor.RunNoThrowable(prefix) {

			@Override
			public void rundo() {
				try {
					Bundle params = putParameter(input, "appId",
							appId);
					resolver.showOnlineDeviceInfo(Zalrelor2.this.context, params, future);
				} catch (Throwable e) {
					LOG.e(TAG, prefix
							+ " show Online Device info failed(Throwable)", e);
					future.onError(new ErrInfo(2));
				}
			}
		});
		return future;
	}

	/**
	 * Only sets Config's logout-receiver state to false.
	 */
	public void unRegisterLogoutReceiver() {
		Config.setReceiverLogoutState(false);
	}

	/**
	 * Returns the same Bundle object it was given, so callers see the added key. A null input is
	 * replaced by a new Bundle, which means null input never reaches the resolver.
	 */
	private Bundle putParameter(Bundle input, String key, String value) {
		if (input == null) {
			input = new Bundle();
		}
		KVUtils.put(input, key, value);
		return input;
	}
}
