/*
 * Shared helpers for the kupai screens: constants naming server list keys and the "act" values
 * sent to REQUEST_URL, builders that pack those values with paging, user or post ids into
 * RequestParams, and launchers that open post, activity-detail and rule pages. It also reads the
 * user's id, name and picture mode from the "myinfo" preferences, derives an image quality from
 * that mode and the current network, rewrites a storage URL into a cropped thumbnail request, and
 * hashes URLs into file names. Post pages are started for result with request code 100 and
 * activity-detail pages with 102.
 */
package com.dalrira.bbs.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra15.universalimageloader.utils.L;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.KupaiActivityContentActivity;
import com.dalrira.bbs.activity.KupaiContentActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.PostFinalActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KupaiHelper {
	private static final String TAG = "KupaiHelper";
	
	// 主页动态banner
	public static final String KEY_MAIN = "main";
	// 主页热门banner
	public static final String KEY_HOT = "kupaihot";
	// 我的酷拍列表
	public static final String KEY_MY = "mykupailist";
	// 主页精选
	public static final String KEY_SELECT = "selectlist";
	// 主页发现的活动banner
	public static final String KEY_FIND = "findlist";
	// 精选活动 banner
	public static final String KEY_SPECIAL = "speciallist";
	// 主页热门 指标
	public static final String KEY_HOT_INDEX = "kupaihotindex";
	// 活动详情
	public static final String KEY_SPECIALINFO = "specialinfolist";
	// master 是否能发活动
	public static final String KEY_SEND_SPECIAL = "sendspeciallist";
	
	// 酷拍活动精华版本-bug条列表
	public static final String KEY_SUBBLOCKBUGINFO = "subblockbuginfo";
	
	// 酷拍收的数据stringify key
	public static final String IS_SEND_REQUEST_DATA = "is_send_request_data";
	
	// 我的酷排
	public static final String ACTIONS_MY = "mycoolpy";
	// 浏览指定版块下的酷排信息
	public static final String ACTIONS_POPULE = "popule";
	// 浏览主页的酷排信息
	public static final String ACTIONS_POPULE_MAIN = "populehome";
	// 浏览版块下的酷排信息
	public static final String ACTIONS_POPULE_COOLPY = "populecoolpy";
	// 发起活动
	public static final String ACTIONS_SPECIAL = "specialaction";
	// 获取活动信息
	public static final String ACTIONS_SPECIAL_LIST = "speciallist";
	// 赞
	public static final String ACTIONS_LAUD = "laud";
	// 举报
	public static final String ACTIONS_OFFENSE = "complaints";
	// 发现
	public static final String ACTIONS_DISCOVER = "discover";
	// 删除酷排贴
	public static final String ACTIONS_DELETE = "delete";
	// 发布酷排贴（包括发起活动的酷排贴）
	public static final String ACTIONS_SEND = "publish";
	
	// 酷拍接口地址
	public static final String REQUEST_URL = Util.getServiceAddress() + "apkapi/coolpynew.php?";
	/**
	 * Preference file read by getUserId, getUserName and getPictureMode.
	 */
	private static String PREF_NAME = "myinfo";// 保存自己信息
	/** user id 默认为mobile端用户 */
	private static final String UID_DEFAULT = "5";	
	
	/**
	 * 打开酷排贴页面详情
	 * 
	 * @param fragment
	 * @param tid
	 * @param position
	 */
	public static void StartTailActivity(Fragment fragment, String tid, int position, String userName) {
		try {
			
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), KupaiContentActivity.class);
			intent.putExtra("kupai_post_id", tid);
			intent.putExtra("kupai_position", position);
			intent.putExtra("kupai_userName", userName);
			// Started from the fragment so the result for request code 100 is delivered to the
			// fragment's onActivityResult.
			fragment.startActivityForResult(intent, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 打开酷排贴页面详情
	 * 
	 * @param mContext
	 * @param tid
	 * @param position
	 */
	public static void StartTailActivity(Activity mContext, String tid, int position, String userName) {
		try {
			
			Intent intent = new Intent();
			intent.setClass(mContext, KupaiContentActivity.class);
			intent.putExtra("kupai_post_id", tid);
			intent.putExtra("kupai_position", position);
			intent.putExtra("kupai_userName", userName);
			// A MainActivity caller gets extra kupai_is_main set to "1"; any other caller gets
			// extra IsMain set to "0".
			if(mContext instanceof  MainActivity)
				intent.putExtra("kupai_is_main", "1");
			else
				intent.putExtra("IsMain","0");
			// Any exception while building or starting the intent is printed and the call returns
			// without opening anything.
			mContext.startActivityForResult(intent, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开活动详情页面
	 * 
	 * @param fragment
	 * @param aid
	 * @param subject
	 * @param banner
	 * @param url
	 */
	public static void StartSpecialActivity(Fragment fragment, String aid, String subject, String banner, String url) {
		try {
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), KupaiActivityContentActivity.class);
			intent.putExtra("kupai_special_aid", aid);
			intent.putExtra("kupai_special_subject", subject);
			intent.putExtra("kupai_banner", banner);
			intent.putExtra("urladdress", url); 
			// Request code 102 marks activity-detail results, apart from the post-detail results
			// started with 100.
			fragment.startActivityForResult(intent, 102);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开活动详情页面
	 * 
	 * @param mContext
	 * @param aid
	 * @param subject
	 */
	public static void StartSpecialActivity(Activity mContext, String aid, String subject) {
		try {
			Intent intent = new Intent();			
			intent.setClass(mContext, KupaiActivityContentActivity.class);
			intent.putExtra("kupai_special_aid", aid);
			intent.putExtra("kupai_special_subject", subject);
			// Unlike the fragment variant, no banner or URL extras are sent.
			mContext.startActivityForResult(intent, 102);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * 打开活动规则页面
	 * 
	 * @param context
	 * @param mUrl
	 */
	public static void StartRuleActivity(Context context, String mUrl) {
		// A null or empty URL opens nothing.
		if (mUrl == null || mUrl.equals("")) {
			return;
		}
		Uri uri = Uri.parse(mUrl);
		String postID = null;
		// Forum thread links open the in-app post screen with the thread id from
		// PostUtil.getTid_A; if that throws or returns null, nothing opens.
		if (mUrl.contains("bbs.forum.example/thread")) {
			try {
				postID = PostUtil.getTid_A(mUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (postID != null) {
				Intent intent = new Intent(context, PostFinalActivity.class);
				intent.putExtra("urladdress", mUrl);
				intent.putExtra("tid", postID);
				context.startActivity(intent);
			}
		} else if (mUrl.contains("http://bbs.forum.example/forum.php?mod=") && mUrl.contains("tid=")) {
			try {
				postID = PostUtil.getTid_B(mUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (postID != null) {
				Intent intent = new Intent(context, PostFinalActivity.class);
				intent.putExtra("urladdress", mUrl);
				intent.putExtra("tid", postID);
				context.startActivity(intent);
			}
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK lets this start from a non-Activity context such as the application
				// context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
				context.startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "StartRuleActivity intent to Browser Exception=" + e);
				// Shown when no app handles ACTION_VIEW.
				Toast.makeText(context, R.string.can_not_find_browser, Toast.LENGTH_LONG).show();
			}
		}
	}

	public static String getUserId(Context context) {
		SharedPreferences mUser = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// An absent uid is read as "" and, like any value StringUtil.isNullOrEmpty accepts, is
		// replaced by UID_DEFAULT.
		String mUserId = mUser.getString("uid", "");
		if (StringUtil.isNullOrEmpty(mUserId)) {
			mUserId = UID_DEFAULT;
		}
		return mUserId;
	}

	public static String getUserName(Context context) {
		SharedPreferences mUser = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Falls back to the coolyou_user_nametx string when no username is stored.
		return mUser.getString("username", context.getString(R.string.coolyou_user_nametx));
	}

	/**
	 * 获取主页头部的请求参数
	 * get main header request params
	 * @param action
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static RequestParams getMainHeaderReqParams(String action, int page, int pagesize) {
		// Numbers go in as decimal strings, so action "x", page 2 and pagesize 20 give act=x,
		// page=2 and pagesize=20.
		RequestParams reqParams = new RequestParams();
		reqParams.put("act", action);
		reqParams.put("page", Integer.toString(page));
		reqParams.put("pagesize", Integer.toString(pagesize));
		return reqParams;
	}
	
	/**
	 * 获取主页热门3个条目的请求参数
	 * get main hot items request params
	 * @param action
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static RequestParams getMainHotItemsReqParams(String action, int page, int pagesize) {
		RequestParams reqParams = new RequestParams();
		reqParams.put("act", action);
		reqParams.put("page", Integer.toString(page));
		reqParams.put("pagesize", Integer.toString(pagesize));
		return reqParams;
	}

	/**
	 * get request params
	 * @param action
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static RequestParams getReqParams(String action, int page, int pagesize) {
		RequestParams reqParams = new RequestParams();
		reqParams.put("act", action);
		reqParams.put("page", Integer.toString(page));
		reqParams.put("pagesize", Integer.toString(pagesize));
		return reqParams;
	}	
	
	/**
	 * get request params for special
	 * @param action
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static RequestParams getSpecialReqParams(String action, int page, int pagesize, int bpublist) {
		RequestParams reqParams = new RequestParams();
		reqParams.put("act", action);
		reqParams.put("page", Integer.toString(page));
		reqParams.put("pagesize", Integer.toString(pagesize));		
		// bpublist travels as a decimal string next to the paging fields.
		reqParams.put("bpublist", Integer.toString(bpublist));
		return reqParams;
	}	
	
	/**
	 * get my kupai request params
	 * @param action
	 * @param uid
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static RequestParams getMyKupaiReqParams(String action, String uid, int page, int pagesize) {
		RequestParams reqParams = new RequestParams();
		reqParams.put("act", action);
		reqParams.put("uid", uid);
		reqParams.put("page", Integer.toString(page));
		reqParams.put("pagesize", Integer.toString(pagesize));
		return reqParams;
	}	
	
	/**
	 * get request params
	 * @param action
	 * @param aid
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static RequestParams getReqParams(String action, String aid, int page, int pagesize) {
		RequestParams reqParams = new RequestParams();
		reqParams.put("act", action);
		reqParams.put("aid", aid);
		reqParams.put("page", Integer.toString(page));
		reqParams.put("pagesize", Integer.toString(pagesize));
		return reqParams;
	}	
	
	public static RequestParams getReqParams(String action, String publishinfo) {
		RequestParams reqParams = new RequestParams();
		reqParams.put("act", action);
		// publishinfo is sent exactly as the caller built it.
		reqParams.put("publishinfo", publishinfo);
		return reqParams;
	}
	
	/**
	 * 点赞
	 * @param action
	 * @param tid
	 * @return
	 */
	public static RequestParams getPraiseReqParams(String action, String tid) {
		RequestParams reqParams = new RequestParams();
		reqParams.put("act", action);
		reqParams.put("tid", tid);
		return reqParams;
	}	
		
	/**
	 * get request params
	 * @param action
	 * @param tid
	 * @param ctype
	 * @param ctext
	 * @return
	 */
	public static RequestParams getOffenseReqParams(String action, String tid, String ctype, String ctext) {
		RequestParams reqParams = new RequestParams();
		reqParams.put("act", action);
		reqParams.put("tid", tid);
		reqParams.put("ctype", ctype); //举报类型:1收费,2不适内容,3消极评价,4其他
		reqParams.put("ctext", ctext); //举报类型为4时的举报内容
		return reqParams;
	}	
	
	/**
	 * get request params
	 * @param action
	 * @param tid
	 * @return
	 */
	public static RequestParams getDeleteReqParams(String action, String tid) {
		RequestParams reqParams = new RequestParams();
		reqParams.put("act", action);
		reqParams.put("tid", tid);
		return reqParams;
	}	

	/**
	 * Builds a crop-thumbnail URL by removing any method=download parameter and appending
	 * method=generate, type=crop, width, height and, when 1 to 100, quality; for example "f.jpg",
	 * 200, 100, 80 gives "f.jpg?method=generate&type=crop&width=200&height=100&quality=80".
	 */
	public static String KuyunCreateBreviary(Context mContext, String url, int width, int height, int quality,
			boolean IsRetEmpty) {
		// Quality 0 is the original-picture mode from getPictureQuality; with IsRetEmpty set, the
		// caller gets "" instead of any URL.
		if (quality == 0 && IsRetEmpty) {
			return "";
		}
		if (StringUtil.isNullOrEmpty(url)) {
			return url;
		}

		// A width or height outside 1 to 1600 returns the URL unchanged, with no resize request.
		if (width <= 0 || width > 1600 || height <= 0 || height > 1600) {
			return url;
		}

		String urltmp = url.replace("http://file.storage.example/", "http://file.storage.example/");

		if (urltmp.indexOf("method=download") >= 0) {
			String download = null;
			// With "?method=download", the cut runs from "method" through the following "&",
			// keeping the "?": "a?method=download&id=7" becomes "a?id=7".
			if (urltmp.indexOf("?method=download") >= 0) {
				int start = urltmp.indexOf("method=download");
				int end = urltmp.indexOf("&", start + "method=download".length());
				if (end == -1) {
					download = urltmp.substring(start);
				} else {
					download = urltmp.substring(start, end + 1);
				}
			} else if (urltmp.indexOf("&method=download") >= 0) {
				// With "&method=download", the cut starts at that "&" and stops before the next
				// one: "a?id=7&method=download&x=1" becomes "a?id=7&x=1".
				int start = urltmp.indexOf("&method=download");
				int end = urltmp.indexOf("&", start + "method=download".length());
				if (end == -1) {
					download = urltmp.substring(start);
				} else {
					download = urltmp.substring(start, end);
				}
			}
			if (!TextUtils.isEmpty(download)) {
				urltmp = urltmp.replace(download, "");
			}
		}
		StringBuffer newUrl = new StringBuffer();
		newUrl.append(urltmp);
		// Joins with "&" if a query remains after the cut, otherwise starts one with "?".
		if (urltmp.indexOf("?") != -1) {
			newUrl.append("&method=generate");
		} else {
			newUrl.append("?method=generate");
		}
		newUrl.append("&type=crop");
		newUrl.append("&width=");
		newUrl.append(width);
		newUrl.append("&height=");
		newUrl.append(height);
		// Quality 0 or out of range adds no quality parameter, leaving the choice to the server.
		if (quality > 0 && quality <= 100) {
			newUrl.append("&quality=");
			newUrl.append(quality);
		}
		return newUrl.toString();
	}

	/**
	 * 获取图片模式
	 */
	private static String getPictureMode(Context mContext) {
		SharedPreferences preferencesManager = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A stored value is absent until set, so "0", the automatic mode, applies by default.
		return preferencesManager.getString("bitmapType", "0");
	}

	/**
	 * 获取网络下的图片模式
	 */
	public static int getPictureQuality(Context mContext) {
		// 80 survives only when the stored mode is none of "0" to "3".
		int bitmapQuality = 80;
		String mode = getPictureMode(mContext);
		if (mode.equals("0")) {// 自动
			// Automatic mode gives 85 on Wi-Fi and 60 otherwise, including with no connection,
			// where getNetworkType returns 0.
			if (getNetworkType(mContext) == NETTYPE_WIFI) {// wifi
				bitmapQuality = 85;
			} else {// 数据流量
				bitmapQuality = 60;
			}
		} else if (mode.equals("1")) { // 流畅
			bitmapQuality = 60;
		} else if (mode.equals("2")) { // 高清
			bitmapQuality = 85;
		} else if (mode.equals("3")) { // 原图
			// 0 means original picture; KuyunCreateBreviary then either returns "" or omits the
			// quality parameter.
			bitmapQuality = 0;
		}
		return bitmapQuality;
	}

	/**
	 * 判断当前网络连接模式
	 * 
	 * @param mContext
	 * @return
	 */
	private static final int NETTYPE_WIFI = 0x01;
	/**
	 * Codes returned by getNetworkType; 0 stands for no active network, an unclassified type, or
	 * mobile with empty extra info.
	 */
	private static final int NETTYPE_CMWAP = 0x02;
	private static final int NETTYPE_CMNET = 0x03;

	public static int getNetworkType(Context mContext) {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkINfo = connectivityManager.getActiveNetworkInfo();
		if (networkINfo == null) {
			return netType;
		}
		int nType = networkINfo.getType();
		// Mobile networks are split by extra info: "cmnet" in any letter case gives NETTYPE_CMNET,
		// other non-empty text gives NETTYPE_CMWAP.
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkINfo.getExtraInfo();
			if (!StringUtil.isNullOrEmpty(extraInfo)) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}
	
	public static SpannableString CheckExpressionStr(Context mContext, String msg) {
		SpannableString spannableString = null;
		// 对发布内容进行处理，处理表情
		try {
			// getExpressionString catches Exception itself, so these handlers see only what
			// escapes it; any Throwable is swallowed here and null is returned.
			spannableString = ExpressionUtil.getExpressionString(mContext, msg,
					ExpressionUtil.mRegexExpress);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (Throwable e1) {
		}
		return spannableString;
	}
	
	// 对酷云的url地址进行md5加密
	/**用户URL的md5码
	 * get MD5 of the url
	 * @param url
	 * @return
	 */
	public static String Md5FileNameGenerator(String url) {
		// The URL's bytes come from the platform default charset before hashing.
		byte[] md5 = getMD5(url.getBytes());
		BigInteger bi = new BigInteger(md5).abs(); // 因为有可能生成负数
		// The 16-byte digest, read as a signed number and made non-negative, is written in base
		// 36, giving a name of digits and lowercase letters only.
		return bi.toString(RADIX);
	}
	
	// 返回长度为16 的字节数组
	private static byte[] getMD5(byte[] data) {
		byte[] hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
			digest.update(data);
			hash = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			// With no MD5 provider the error is logged and null is returned.
			L.e(e);
		}
		return hash;
	}
	
    private static final String HASH_ALGORITHM = "MD5";
	private final static int RADIX = 10 + 26; // 10 digits + 26 letters
	
	
}
