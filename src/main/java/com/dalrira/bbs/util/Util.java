/*
 * Static helpers shared across the forum app. They cover login state in the myinfo preferences, a
 * single waiting dialog held in a static field, and HTTP GET and POST through Apache HttpClient
 * with optional cookie sending and saving. They also build device and network request parameters,
 * adjust UI, format numbers and tags, and size and clear the cache directories. Cookies flow from
 * a login POST into the mycookie preferences and the app state, then back out as a Cookie header
 * or into the WebView; several helpers take the application Context from CoolYouAppState.
 */
package com.dalrira.bbs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LoginActivity;
import com.dalrira.bbs.database.DataBaseHelper;
import com.dalrira.bbs.database.PostDatabaseInfo;
import com.dalrira.bbs.download.AdvertConstant;
import com.dalrira.bbs.entity.DevicesInfo;
import com.dalrira.bbs.entity.DownloadItem;
import com.dalrira.bbs.image.AsynLoadImages;
import com.nostra15.universalimageloader.utils.StorageUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Common utility methods
 */
public class Util {

	private static final String TAG = "Util";

	/**
	 * Forum service address
	 */
	public static final String DEFAULT_SERVICE_ADDRESS = "https://bbs.forum.example/";

	/**
	 * Login in progress
	 */
	public static boolean isLogIng = false;

	/**
	 * The waiting dialog currently shown
	 */
	public static Dialog waitingDialog = null;

	/**
	 * Holds the views that setStatusBarTransparent has already padded, so a second call does not
	 * add the status bar height twice. Weak keys let views of a destroyed screen be collected.
	 */
	private static final Set<View> mPaddedViews = java.util.Collections
			.newSetFromMap(new WeakHashMap<View, Boolean>());

	// ---------------------------------------------------------------
	// Login
	// ---------------------------------------------------------------

	/**
	 * Whether logged in: after a successful login myinfo holds the uid
	 */
	public static boolean isLogin(Context context) {
		// Mode 0 is MODE_PRIVATE. An absent or empty uid makes this return false.
		SharedPreferences myinfo = context.getSharedPreferences("myinfo", 0);
		return !TextUtils.isEmpty(myinfo.getString("uid", ""));
	}

	public static void startLogin(Context context, LoginActivity.LoginListener listener) {
		// LoginActivity is built here as a plain object from the caller's Context rather than
		// started through an Intent. The listener is attached before Login() runs.
		LoginActivity mLoginActivity = new LoginActivity(context, false);
		mLoginActivity.setLoginListener(listener);
		mLoginActivity.Login();
	}

	/**
	 * Show a waiting dialog; the login prompt also marks login as in progress
	 */
	public static void popupWaitintLoginDialog(Context context, int resoureId) {
		// The static field tracks only one waiting dialog, so any earlier one is dismissed first
		// instead of being left on screen with no reference to it.
		dismissDialog();
		AlertDialog.Builder waitBuilder = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
		View waitingView = LayoutInflater.from(context).inflate(
				R.layout.coolyou_cool_cloud_wait_login_dialog, null);
		TextView hint = (TextView) waitingView.findViewById(R.id.cool_cloud_login_dialog_hint);
		hint.setText(resoureId);
		waitBuilder.setView(waitingView);
		waitingDialog = waitBuilder.create();
		waitingDialog.setCanceledOnTouchOutside(true);
		// A non-Activity Context has no window token, so the dialog is given the application
		// overlay window type, which needs the overlay permission.
		if (!(context instanceof Activity)) {
			waitingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}
		// isLogIng is raised only for the login hint text; dismissDialog leaves it unchanged.
		if (resoureId == R.string.coolyou_cool_cloud_login_hint) {
			isLogIng = true;
		}
		// show() is guarded because it throws when the owning activity's window is already gone.
		try {
			waitingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dismissDialog() {
		if (waitingDialog != null) {
			try {
				if (waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The reference is cleared even if dismiss threw, so the next popup starts from no
			// dialog.
			waitingDialog = null;
		}
	}

	/**
	 * Signing-in dialog
	 */
	public static Dialog showSignDialog(Context context) {
		// Touches outside do not close this dialog, so the returned reference is how the caller
		// dismisses it.
		Dialog dialog = new Dialog(context, R.style.coolyou_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sign_dialog_layout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Sign-in success dialog showing the consecutive sign-in days
	 */
	public static void showSignSuccessDialog(Context context, String days) {
		final Dialog dialog = new Dialog(context, R.style.coolyou_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.sign_success_dialog_layout, null);
		TextView text = (TextView) view.findViewById(R.id.sign_textview);
		// The text is the sign-in prefix string, the days value exactly as given, and the day
		// suffix, joined with no separators.
		text.setText(context.getResources().getString(R.string.coolyou_apk_sign) + days
				+ context.getResources().getString(R.string.coolyou_day));
		Button ok = (Button) view.findViewById(R.id.yes);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	// ---------------------------------------------------------------
	// Network
	// ---------------------------------------------------------------

	/**
	 * Forum service address, ending with "/"
	 */
	public static String getServiceAddress() {
		return DEFAULT_SERVICE_ADDRESS;
	}

	/**
	 * Append common parameters to the URL: client version, device model, OS version, network
	 */
	public static String addParams(String url) {
		if (url == null) {
			return null;
		}
		Context context = CoolYouAppState.getApplicationContext();
		StringBuilder sb = new StringBuilder(url);
		// This picks the joiner. With no query yet it adds '?'; a URL already ending in '?' or '&'
		// gets nothing; otherwise it adds '&'. For example, "a.php?x=1" becomes
		// "a.php?x=1&apkversion=...".
		if (url.indexOf('?') < 0) {
			sb.append('?');
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			sb.append('&');
		}
		String version = "";
		String network = "unknown";
		// Without an application Context, the version stays empty and network stays "unknown", but
		// all four parameters are still appended.
		if (context != null) {
			version = FileTypeUtil.getVersionName(context);
			network = ServiceUtil.postServiceNetworkType(getNetworkType(context));
		}
		sb.append("apkversion=").append(encode(version));
		// Spaces in the model name pass through replaceSpace before URL-encoding.
		sb.append("&product=").append(encode(replaceSpace(getProductName())));
		sb.append("&romversion=").append(encode(Build.DISPLAY));
		sb.append("&network=").append(encode(network));
		return sb.toString();
	}

	/**
	 * Null becomes an empty value. If UTF-8 encoding throws, the raw value is returned unencoded.
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * GET request
	 *
	 * @param isCookie whether to send the login cookie. Callers put raw values such as the build
	 *                 name (which holds spaces) into the query, so spaces are escaped here.
	 */
	public static InputStream getStream(String url, boolean isCookie) {
		// HttpGet parses the string as a URI, and this happens before execute's try block. An
		// unescaped space would therefore throw to the caller; other characters pass through as
		// given.
		return execute(new HttpGet(url.replace(" ", "%20")), isCookie, false);
	}

	/**
	 * POST form request
	 *
	 * @param isCookie   whether to send the login cookie
	 * @param saveCookie whether to save the returned cookie (on login)
	 */
	public static InputStream getStream(String url, List<BasicNameValuePair> params,
			boolean isCookie, boolean saveCookie) {
		HttpPost post = new HttpPost(url);
		try {
			// A null params list sends a POST with no body. An encoding failure returns null
			// without sending anything.
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return execute(post, isCookie, saveCookie);
	}

	private static InputStream execute(HttpRequestBase request, boolean isCookie,
			boolean saveCookie) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// The client allows 30 s to connect and 60 s of silence while reading. Exceeding
			// either throws into the catch below, which ends in a null return.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
			if (isCookie) {
				// The header carries whatever cookie string FileTypeUtil returns. An empty or null
				// string sends no Cookie header.
				String cookies = FileTypeUtil.getCookies();
				if (!TextUtils.isEmpty(cookies)) {
					request.addHeader("Cookie", cookies);
				}
			}
			HttpResponse response = httpClient.execute(request);
			// Cookies are saved before the status check, so a response's Set-Cookie headers are
			// kept even when the status is not 200.
			if (saveCookie) {
				saveCookies(response.getHeaders("Set-Cookie"));
			}
			// Only a 200 response with a body returns its live stream, which the caller reads and
			// closes. Other statuses discard the body and shut the client down, and any exception
			// also yields null.
			if (response.getStatusLine().getStatusCode() == 200 && response.getEntity() != null) {
				return response.getEntity().getContent();
			}
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Save the cookies returned by login: each one by index in mycookie, and the name=value string in memory
	 */
	private static void saveCookies(Header[] headers) {
		Context context = CoolYouAppState.getApplicationContext();
		if (headers == null || headers.length == 0 || context == null) {
			return;
		}
		// clear() drops the previous login's entries, so indexes left over from a longer earlier
		// list do not survive.
		SharedPreferences.Editor editor = context.getSharedPreferences("mycookie", 0).edit();
		editor.clear();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < headers.length; i++) {
			String value = headers[i].getValue();
			// A value with no attributes gets a ';' appended so the substring below always finds
			// one. For "sid=abc; path=/", the stored entry keeps the whole value while the
			// in-memory string gains "sid=abc;".
			if (value.indexOf(';') < 0) {
				value = value + ";";
			}
			editor.putString(String.valueOf(i), value);
			sb.append(value.substring(0, value.indexOf(';'))).append(';');
		}
		editor.commit();
		// The in-memory string joins each name=value with ';', as in "a=1;b=2;".
		CoolYouAppState.getInstance().setCookie(sb.toString());
	}

	/**
	 * Write the saved cookies into the WebView
	 */
	public static void writeCookie(Context context) {
		// Each stored value still carries its attributes such as path. Each one is handed
		// separately to FileTypeUtil.synCookies for the forum host.
		SharedPreferences mSharedValue = context.getSharedPreferences("mycookie", 0);
		Map<String, ?> cookies = mSharedValue.getAll();
		for (Object value : cookies.values()) {
			FileTypeUtil.synCookies(context, "bbs.forum.example", String.valueOf(value));
		}
	}

	public static String convertStreamToString(InputStream is) {
		return ServiceUtil.convertStreamToString(is);
	}

	public static boolean isNetworkConnected(Context context) {
		return ServiceUtil.isNetworkConnected(context);
	}

	/**
	 * Network type: 0 unknown, 1 2G, 2 3G, 3 4G, 4 wifi
	 */
	public static int getNetworkType(Context context) {
		return ServiceUtil.getNetworkType(context);
	}

	public static String postServiceNetworkType(int networkType) {
		return ServiceUtil.postServiceNetworkType(networkType);
	}

	// ---------------------------------------------------------------
	// Device information
	// ---------------------------------------------------------------

	public static String getProductName() {
		String name = Build.MODEL;
		return name == null ? "" : name;
	}

	public static DevicesInfo getDevicesInfo(Context context) {
		DevicesInfo info = new DevicesInfo();
		// The source is the util package's DevicesInfo, not the entity type returned here. Several
		// fields reuse one source value: IMEI and MEID both take the base device id, and IMSI
		// takes the subscriber id.
		com.dalrira.bbs.util.DevicesInfo base = ServiceUtil.getDevicesInfo(context);
		info.mDevicesId = base.mDevicesId;
		info.mIMEI = base.mDevicesId;
		info.mMEID = base.mDevicesId;
		info.mSubscriberId1 = base.mSubscriberId;
		info.mIMSI = base.mSubscriberId;
		info.mProductName = base.mProductName;
		info.mZalreLorName = base.mZalreLorName;
		info.mWidth = base.mWidth;
		info.mHeight = base.mHeight;
		info.mSN = Build.SERIAL;
		info.mBrandName = Build.BRAND;
		info.ApkVersion = FileTypeUtil.getVersionName(context);
		info.SystemVersion = Build.DISPLAY;
		return info;
	}

	/**
	 * Device information JSON (the advert parameter of splash and ad requests)
	 */
	public static JSONObject getPhoneParam(Context context) {
		// A JSONException on any put skips the remaining puts, so the returned object may be only
		// partly filled.
		JSONObject postPara = new JSONObject();
		DevicesInfo deviceInfo = getDevicesInfo(context);
		try {
			postPara.put("product", deviceInfo.mProductName);
			postPara.put("height", deviceInfo.mHeight);
			postPara.put("width", deviceInfo.mWidth);
			postPara.put("version", deviceInfo.ApkVersion);
			postPara.put("meid", deviceInfo.mDevicesId);
			postPara.put("imsi", deviceInfo.mSubscriberId1);
			postPara.put("network", postServiceNetworkType(getNetworkType(context)));
			postPara.put("zalreLorAccout", deviceInfo.mZalreLorName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postPara;
	}

	/**
	 * Device information parameter map; callers may add more
	 */
	public static List<NameValuePair> getPhoneInfoPara() {
		// Unlike getPhoneParam, this list leaves out width and height and takes the Context from
		// CoolYouAppState instead of a parameter. The ArrayList returned can be appended to.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		Context context = CoolYouAppState.getApplicationContext();
		DevicesInfo deviceInfo = getDevicesInfo(context);
		list.add(new BasicNameValuePair("product", deviceInfo.mProductName));
		list.add(new BasicNameValuePair("version", deviceInfo.ApkVersion));
		list.add(new BasicNameValuePair("meid", deviceInfo.mDevicesId));
		list.add(new BasicNameValuePair("imsi", deviceInfo.mSubscriberId1));
		list.add(new BasicNameValuePair("network",
				postServiceNetworkType(getNetworkType(context))));
		list.add(new BasicNameValuePair("zalreLorAccout", deviceInfo.mZalreLorName));
		return list;
	}

	/**
	 * Report statistics when the app is opened
	 */
	public static void sendPhoneInfoWhileOpenAPK(final Context context) {
		// The statistics POST runs on a new thread because the platform forbids network calls on
		// the main thread. Its result is not passed back to the caller.
		new Thread() {
			public void run() {
				ServiceUtil.submitDataByHttpClientDoPost(ServiceUtil.SCAN_APPLY_STATIS, context);
			}
		}.start();
	}

	public static int getDeviceWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getDeviceHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int dip2px(Context context, float dipValue) {
		return ServiceUtil.dip2px(context, dipValue);
	}

	// ---------------------------------------------------------------
	// UI
	// ---------------------------------------------------------------

	/**
	 * Make the status bar translucent and pad the title bar by the status bar height (each View only once)
	 */
	public static void setStatusBarTransparent(Context context, View view) {
		// Translucent status bars need API 19. Below that, or without an Activity window, neither
		// the flag nor the padding is applied.
		if (Build.VERSION.SDK_INT < 19 || !(context instanceof Activity)) {
			return;
		}
		Window window = ((Activity) context).getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (view != null && !mPaddedViews.contains(view)) {
			mPaddedViews.add(view);
			int statusBarHeight = 0;
			// The height comes from the platform's status_bar_height dimension. If that resource
			// is not found, the padding grows by 0.
			int resId = context.getResources().getIdentifier("status_bar_height", "dimen",
					"android");
			if (resId > 0) {
				statusBarHeight = context.getResources().getDimensionPixelSize(resId);
			}
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
					view.getPaddingRight(), view.getPaddingBottom());
		}
	}

	/**
	 * Set the text size from the font-size setting (0 small, 1 medium, 2 large, 3 default); titles are 2sp larger
	 */
	public static void setFontSize(boolean isTitle, int size, TextView textView) {
		// Worked example: size 2 for a title gives 19 + 2 = 21sp. Unlisted values such as 5 fall
		// through to 16sp, the same as medium.
		float sp;
		switch (size) {
		case 0:
			sp = 14;
			break;
		case 2:
			sp = 19;
			break;
		case 1:
		case 3:
		default:
			sp = 16;
			break;
		}
		if (isTitle) {
			sp += 2;
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	/**
	 * Release the input method's references to a destroyed activity
	 */
	public static void fixInputMethodManagerLeak(Context destContext) {
		if (destContext == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) destContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		// These are hidden InputMethodManager fields reached by reflection. A name missing on a
		// given platform version throws, and the catch skips it.
		String[] arr = new String[] { "mCurRootView", "mServedView", "mNextServedView" };
		for (String param : arr) {
			try {
				Field f = imm.getClass().getDeclaredField(param);
				if (!f.isAccessible()) {
					f.setAccessible(true);
				}
				Object obj = f.get(imm);
				if (obj instanceof View) {
					View v = (View) obj;
					// A field is cleared only when its view belongs to the destroyed Context.
					// Meeting a view owned by another Context stops the scan, leaving the later
					// fields untouched.
					if (v.getContext() == destContext) {
						f.set(imm, null);
					} else {
						break;
					}
				}
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Show text with its emoticon codes replaced by images
	 */
	public static void CheckExpressionStr(Context context, TextView textView, String msg) {
		// When KupaiHelper returns null, the plain message text is shown instead.
		SpannableString spannableString = KupaiHelper.CheckExpressionStr(context, msg);
		if (spannableString != null) {
			textView.setText(spannableString);
		} else {
			textView.setText(msg);
		}
	}

	public static void sendMessage(Handler handler, int what) {
		if (handler != null) {
			// obtainMessage takes a pooled Message already targeted at this handler. A null
			// handler makes the whole call do nothing.
			Message msg = handler.obtainMessage();
			msg.what = what;
			handler.sendMessage(msg);
		}
	}

	public static void cancelNotify(Context context, int id) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	/**
	 * Tell the launcher to update the unread count on the icon
	 */
	public static void sendLuancherNumBrodcast(Context context, int num) {
		// The broadcast asks a launcher to show a count on the icon. Its extras name this package,
		// a fixed activity class and the count, and it has no effect if no receiver listens.
		Intent intent = new Intent("yulong.intent.action.SHOW_NUM_CHANGED");
		intent.putExtra("packageName", context.getPackageName());
		intent.putExtra("className", "com.zenlalio.android.coolyou.LoadingActivity");
		intent.putExtra("showNum", num);
		context.sendBroadcast(intent);
	}

	// ---------------------------------------------------------------
	// Formatting
	// ---------------------------------------------------------------

	/**
	 * Number display: from ten thousand shown as x.x with the ten-thousand suffix, from a hundred million as x.x with the hundred-million suffix
	 */
	public static String convertNum(int num) {
		Context context = CoolYouAppState.getApplicationContext();
		// The pattern 0.# keeps at most one decimal and drops a trailing zero. So 12345 gives
		// "1.2" with the ten-thousand suffix, 20000 gives "2", and 150000000 gives "1.5" with the
		// hundred-million suffix.
		DecimalFormat df = new DecimalFormat("0.#");
		if (num >= 100000000) {
			return df.format(num / 100000000.0)
					+ context.getResources().getString(R.string.coolyou_num_yi);
		} else if (num >= 10000) {
			return df.format(num / 10000.0)
					+ context.getResources().getString(R.string.coolyou_num_tenthousand);
		}
		return String.valueOf(num);
	}

	/**
	 * Format a numeric string with convertNum; non-numeric strings are returned unchanged
	 */
	public static String handleData(String data) {
		// Null or empty input becomes "0", and surrounding spaces are trimmed before parsing, so "
		// 25000 " gives "2.5" plus the suffix. Numbers outside int range fail to parse and are
		// returned unchanged.
		if (TextUtils.isEmpty(data)) {
			return "0";
		}
		try {
			return convertNum(Integer.parseInt(data.trim()));
		} catch (NumberFormatException e) {
			return data;
		}
	}

	public static String getCurrentTime() {
		// The format shows month-day and 24-hour time with no year, in the default locale and time
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		return format.format(new Date());
	}

	public static String replaceSpace(String str) {
		return ServiceUtil.replaceSpace(str);
	}

	public static String getKeyByValue(String value, Map<String, String> map) {
		if (map == null) {
			return null;
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Returns the key of the first matching entry in the map's iteration order. Null map
			// values never match, so a null value argument finds nothing.
			if (entry.getValue() != null && entry.getValue().equals(value)) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * User group icon; returns 0 when there is none
	 */
	public static int getGroupImage(String groupid) {
		if (TextUtils.isEmpty(groupid)) {
			return 0;
		}
		// Unparsable ids become -1 through parseInt and fall to the default. So do group ids with
		// no icon, such as 4.
		switch (parseInt(groupid)) {
		case 1:
			return R.drawable.person_administrator;
		case 2:
			return R.drawable.person_official;
		case 3:
			return R.drawable.person_forummoderator;
		case 16:
			return R.drawable.person_consultant;
		case 17:
			return R.drawable.person_developer;
		case 18:
			return R.drawable.person_evaluating;
		case 19:
			return R.drawable.person_marines;
		case 20:
			return R.drawable.person_resource;
		case 21:
			return R.drawable.person_shoot;
		default:
			return 0;
		}
	}

	private static final int[] POST_STATUS_IMAGES = { R.drawable.qiku_post_status1,
			R.drawable.qiku_post_status2, R.drawable.qiku_post_status3,
			R.drawable.qiku_post_status4, R.drawable.qiku_post_status5,
			R.drawable.qiku_post_status6, R.drawable.qiku_post_status7,
			R.drawable.qiku_post_status8, R.drawable.qiku_post_status9,
			R.drawable.qiku_post_status10, R.drawable.qiku_post_status11 };

	/**
	 * Thread stamp: stamp_tag 0..10 each map to a stamp; other values (e.g. the default 22) have none and return 0
	 */
	public static int getPostStatusImg(String tag) {
		int index = parseInt(tag);
		// The bounds check makes both the -1 from a bad tag and out-of-range values like 22 return
		// 0. For example, "3" returns the fourth stamp.
		if (index >= 0 && index < POST_STATUS_IMAGES.length) {
			return POST_STATUS_IMAGES[index];
		}
		return 0;
	}

	private static int parseInt(String value) {
		try {
			// A null value throws on trim and is caught as well, so every failure maps to -1.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------
	// Images and cache
	// ---------------------------------------------------------------

	/**
	 * Decode an image at 1/sampleSize; returns null when out of memory
	 */
	public static Bitmap decodeBitmap(InputStream is, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sampleSize of 2 decodes at half width and half height, a quarter of the pixels.
		// RGB_565 stores 2 bytes per pixel with no alpha.
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			// The stream is always closed here, even on success, so callers must not read it
			// afterwards.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Image mode (bitmapType in myinfo): "0" large on wifi, "1" small, "2" large, "3" none
	 */
	public static String getPictureMode(Context context) {
		// Returns "0" when the preference was never written.
		return context.getSharedPreferences("myinfo", 0).getString("bitmapType", "0");
	}

	public static boolean isShownImage() {
		return !"3".equals(getPictureMode(CoolYouAppState.getApplicationContext()));
	}

	public static String Md5FileNameGenerator(String url) {
		return KupaiHelper.Md5FileNameGenerator(url);
	}

	public static String md5Hex(String source) {
		return ServiceUtil.md5Hex(source);
	}

	public static String getDownloadExternalStrorageDir() {
		return ServiceUtil.getDownloadExternalStrorageDir();
	}

	/**
	 * Download directory: images are kept apart from other files
	 */
	public static String getDownloadDirectory(int type) {
		// Images go in an img subfolder and every other type in an other subfolder below the base
		// path. Missing directories are created, and the path is returned even if mkdirs fails.
		String path = AdvertConstant.ADVERT_DOWNLOAD_BASE_PATH_DATA
				+ (type == DownloadItem.TYPE_IMG ? "/qiku_bbs/img" : "/qiku_bbs/other");
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	private static File[] getCacheDirs(Context context) {
		// Both the image loader's own cache directory and the app's internal cache directory count
		// as cache, for sizing and for clearing alike.
		return new File[] {
				StorageUtils.getOwnCacheDirectory(context, AsynLoadImages.CACHEDIR),
				context.getCacheDir() };
	}

	/**
	 * Cache size in MB
	 */
	public static float getCachSize(Context context) {
		long size = 0;
		for (File dir : getCacheDirs(context)) {
			size += getFileSize(dir);
		}
		// Bytes are converted to MB; for example, 5,242,880 bytes gives 5.0.
		return size / (1024f * 1024f);
	}

	private static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			// The recursion sums the lengths of regular files. Directories add nothing themselves,
			// and a directory whose listing is null adds 0.
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * Clear the image cache, then send 0 to the handler
	 */
	public static void clearImageCach(Context context, Handler handler) {
		for (File dir : getCacheDirs(context)) {
			deleteChildren(dir);
		}
		// Code 0 is sent after deletion finishes on the calling thread. With a null handler,
		// nothing is sent.
		sendMessage(handler, 0);
	}

	private static void deleteChildren(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Subdirectories are emptied first because File.delete removes only empty
				// directories. The two top cache directories themselves are kept.
				if (child.isDirectory()) {
					deleteChildren(child);
				}
				child.delete();
			}
		}
	}

	// ---------------------------------------------------------------
	// Other
	// ---------------------------------------------------------------

	public static boolean isIntentAvailable(Context context, String action) {
		Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
		// ones startActivity could resolve for this intent.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && list.size() > 0;
	}

	/**
	 * Turn an implicit service Intent into an explicit one; returns null if not found or not unique
	 */
	public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		// Both zero matches and several matches return null, so the explicit intent always names
		// exactly one service.
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}
		ResolveInfo serviceInfo = resolveInfo.get(0);
		ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName,
				serviceInfo.serviceInfo.name);
		// The copy keeps the original action, data and extras, and only adds the component.
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(component);
		return explicitIntent;
	}

	/**
	 * Number of drafts; opens the draft database when none is passed in
	 */
	public static int getPostInfoCount(Context context, SQLiteDatabase db) {
		SQLiteDatabase database = db;
		DataBaseHelper helper = null;
		if (database == null) {
			// A database opened here is closed through its helper in finally. A database passed in
			// by the caller stays open.
			helper = new DataBaseHelper(context, PostDatabaseInfo.databaseName, null, 2);
			database = helper.getReadableDatabase();
		}
		int count = 0;
		Cursor cursor = null;
		try {
			// The count comes from a query over the whole table. If anything throws, it stays 0.
			cursor = database.query(PostDatabaseInfo.tableName, null, null, null, null, null,
					null);
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (helper != null) {
				helper.close();
			}
		}
		return count;
	}

	/**
	 * Board list URL
	 */
	public static String getBlockUrl(Context context) {
		// The board-list endpoint is appended directly, relying on the service address ending with
		// '/'.
		return getServiceAddress() + "apkapi/blockforums.php?mod=blockforumnew";
	}
}
