/*
 * Builds and runs a share dialog for forum posts. sharedBlockConnect stores the context and Weibo
 * helper, creates a Tencent instance, rewrites the post URL and calls initShareDialog, which fills
 * two grids. The first grid holds five fixed targets: WeChat chat, WeChat timeline, Weibo, QQ and
 * Qzone. A click there is sent by its position to the matching SDK. The second grid lists the
 * other apps that accept a plain-text ACTION_SEND, plus a last entry that switches back to the
 * first grid; copy-link puts subject, URL and a source line on the clipboard.
 */
package com.dalrira.bbs.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.ShareConstanse;
import com.dalrira.bbs.entity.AppInfo;
import com.dalrira.bbs.views.ShareDialog;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SharedUtil implements ShareConstanse {

	/**
	 * Created lazily by getInstance; its instance fields are overwritten by each
	 * sharedBlockConnect call, so they always describe the most recent dialog.
	 */
	private static SharedUtil INSTANCE = null;
	
	/**
	 * Static cache of plain-text ACTION_SEND targets, shared by every instance; it is only rebuilt
	 * while it is still null, so one query serves every later dialog.
	 */
	private static ArrayList<AppInfo> shareAppInfos;
	/**
	 * The five fixed targets, in the same order as the first grid, so a grid position is also an
	 * index into this list.
	 */
	private List<AppInfo> customizeShareList;
	/**
	 * Parallel to appLauncherClassNameArray and to the name and icon arrays in
	 * initCustomizeShareList, index 0 to 4; the first two share one package, so checkApp passes or
	 * fails them together.
	 */
	private static String[] appPkgNameArray = {"com.tencent.mm","com.tencent.mm","com.sina.weibo","com.tencent.mobileqq","com.qzone"};
	/**
	 * Besides filling the fixed entries, these class names are what getLeftPackges removes from
	 * the second grid so a target does not appear in both grids.
	 */
	private static String[]	appLauncherClassNameArray = {
		"com.tencent.mm.ui.tools.ShareImgUI",    // 分享 微信好友
		"com.tencent.mm.ui.tools.ShareToTimeLineUI",      // 分享 微信朋友圈
		"com.sina.weibo.ComposerDispatchActivity",// 分享微博
		"com.tencent.mobileqq.activity.JumpActivity",    // 分享QQ好友
		"com.tencent.component.plugin.PluginHostActivity" // 分享QQ空间
	};
	private static final String TAG = "SharedUtil";
	protected static IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Replaced with a freshly created and registered API object on every WeChat click.
	 */
	private IWXAPI api;
	private SinaWbShare mSinaWbShare = null;
	private Context mContext;
	private Tencent mTencent = null;
	private SharedUtil() {
	}

	/**
	 * Creates the instance on the first call and hands back that same object on every later call.
	 */
	public static SharedUtil getInstance() {
		if (INSTANCE == null)
			INSTANCE = new SharedUtil();
		return INSTANCE;
	}

	/**
	 * The URL is rewritten as for sharing, then joined with the subject and a source string by
	 * recombineUrl, put on the clipboard as plain text with a null label, and confirmed with a
	 * dialog showing the given string resource.
	 */
	public static void copyBlockConnect(Context context, String url, String subject, int message) {
		String mRecomUrl = formMatUrlAndContent(context, url);
		String mFromCoolPad = context.getResources().getString(R.string.coolyou_from_coolyou);
		ClipboardManager mClipboardManager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		mClipboardManager.setPrimaryClip(ClipData
				.newPlainText(null, recombineUrl(mRecomUrl, subject, mFromCoolPad)));

		FileTypeUtil.showMsgDialog(context, message);
	}

	/**
	 * Must run before any dialog click, because the click listeners read mContext, mSinaWbShare
	 * and mTencent set here; a new Tencent instance is created on every call.
	 */
	public void sharedBlockConnect(Context context,SinaWbShare sinaWbShare, String url,String title,String imgUrl, String content, String blockName) {
	    mContext = context;
		mSinaWbShare = sinaWbShare;
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		String mRecomUrl = formMatUrlAndContent(context, url);
		initShareDialog(context,mRecomUrl,title,imgUrl,content,blockName);
	}

    /**
     * Only thread-view URLs on the forum host that carry a tid parameter are rewritten; the tid
     * runs up to the next '&' or to the end and is formatted into the coolyou_url_type template.
     * For example "...viewthread...tid=123&page=2" gives tid "123". Any other URL comes back
     * unchanged, and a null url throws because indexOf is called on it.
     */
    @SuppressLint("StringFormatMatches")
	private static String formMatUrlAndContent(Context context, String url) {
		if (url.indexOf("http://bbs.forum.example/") != -1
				&& url.indexOf("viewthread") != -1) {
			int begin = url.indexOf("tid=");
			if (begin != -1) {
				// The search starts at "tid=", so a found '&' always lies after it and the
				// substring never runs backwards.
				int end = url.indexOf("&", begin);
				String tid = null;

				if (end != -1 && end > begin) {
					tid = url.substring(begin + "tid=".length(), end);
				} else {
					tid = url.substring(begin + "tid=".length());
				}
				String lookAtTheText = context
						.getResources().getString(
								R.string.coolyou_url_type);
				url = String.format(lookAtTheText, tid);
			}
		}

		return url;
	}

	private static String getAppName(Context context) {
		return context.getResources().getString(
				R.string.coolyou_app_name);
	}

	/**
	 * Both branches format the same resource; a null or empty title is first turned into "" so the
	 * template receives an empty string instead of null.
	 */
	private static String formSharedTitle_A(Context context, String mainTitle) {
		String content = null;
		if (TextUtils.isEmpty(mainTitle)) {
			mainTitle = "";
			content = context.getResources().getString(
					R.string.coolyou_share_coolyou, mainTitle);
		} else {
			content = context.getResources().getString(
					R.string.coolyou_share_coolyou, mainTitle);
		}
		return content;
	}

	/**
	 * Returns null for a null or empty title and caps longer ones at 250 characters, so a
	 * 300-character title keeps its first 250; context and blockName are not read.
	 */
	private static String formSharedTitle_B(Context context, String mainTitle, String blockName) {
		if (!TextUtils.isEmpty(mainTitle)) {
			int tContentSize = mainTitle.length();
			if (tContentSize > 250) {
				mainTitle = mainTitle.substring(0, 250);// 字符串过长时 截取250个字

			}
			return mainTitle;
		} else {
			return null;
		}
		
	}

	/**
	 * Null or empty input gives null; otherwise the result is the content, two spaces, then the
	 * download tip string.
	 */
	private static String formSharedContent_A(Context context, String content) {
		String s = null;
		if (!TextUtils.isEmpty(content)) {
			String downTip = context.getResources().getString(
					R.string.coolyou_down_tip);
			StringBuffer textBuffer = new StringBuffer();
			textBuffer.append(content);
			textBuffer.append("  ");
			textBuffer.append(downTip);
			s = textBuffer.toString();
		}
		return s;
	}

	/**
	 * The share template is always formatted with the content; the extra "share to you" string is
	 * appended only when the content is non-empty.
	 */
	private static String formSharedContent_B(Context context, String content) {
		String share = context.getResources().getString(
				R.string.coolyou_share_coolyou, content);
		String shareTou = context.getResources().getString(
				R.string.coolyou_share_to_you_coolyou);
		String newTitle = share;
		if (!TextUtils.isEmpty(content)) {
			newTitle = share + shareTou;
		}

		return newTitle;

	}

	/**
	 * HTML is stripped before measuring, so the 50-character limit counts visible text only; an
	 * 80-character text becomes its first 50 characters plus six dots, 56 in all. Null or empty
	 * input gives null.
	 */
	private static String formSharedContent(Context context, String content) {
		String newContent = null;
		if (!TextUtils.isEmpty(content)) {
			String textFromHtml = getTextFromHtml(content);
			int tContentSize = textFromHtml.length();
			if (tContentSize > 50) {
				newContent = textFromHtml.substring(0, 50)
						+ "......";// 字符串过长时 截取50个字

			} else {
				newContent = textFromHtml;
			}
		}

		return newContent;
	}

	/**
	 * Only a null subject drops the subject part; an empty subject still produces the two leading
	 * spaces.
	 */
	private static String recombineUrl(String url, String subject,
			String mFromCoolPad) {
		String mRecomUrl = null;
		if (subject == null) {
			mRecomUrl = url + "  " + mFromCoolPad;
		} else {
			mRecomUrl = subject + "  " + url + "  "
					+ mFromCoolPad;
		}
		return mRecomUrl;
	}
	/**
	 * Rebuilds the static cache from every activity that handles a default-category plain-text
	 * ACTION_SEND, keeping package, activity class, label and icon. An app with several such
	 * activities gives several entries, and the one package name checked below is left out.
	 */
	private static void getShareAppList(Context context) {
		shareAppInfos = new ArrayList<AppInfo>();
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packages = new ArrayList<PackageInfo>();
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		List<ResolveInfo> mApps = context.getPackageManager()
				.queryIntentActivities(intent, 0);

		if (mApps != null) {
			for (ResolveInfo resolveInfo : mApps) {
				AppInfo appInfo = new AppInfo();
				appInfo.setAppPkgName(resolveInfo.activityInfo.packageName);
				appInfo.setAppLauncherClassName(resolveInfo.activityInfo.name);
				appInfo.setAppName(resolveInfo.loadLabel(packageManager).toString());
				appInfo.setAppIcon(resolveInfo.loadIcon(packageManager));
				if (!appInfo.getAppPkgName().equals("com.zenlalio.android.coolyou")) {
					shareAppInfos.add(appInfo);
				}
			}
		}
	}

	/**
	 * The list is reused and cleared rather than reallocated; the loop bound of 5 must stay equal
	 * to the length of all four parallel arrays.
	 */
	private void initCustomizeShareList(Context context) {
		if (customizeShareList == null) {
			customizeShareList = new ArrayList<AppInfo>();
		}
		customizeShareList.clear();
		String[] appNameArray = {
				context.getResources().getString(R.string.coolyou_weixin),				
				context.getResources().getString(R.string.coolyou_weixin_friend),
				context.getResources().getString(R.string.coolyou_weibo),
				context.getResources().getString(R.string.coolyou_qq),
				context.getResources().getString(R.string.coolyou_qqzone)};
		Drawable[] appIconArray = {
				context.getResources().getDrawable(
						R.drawable.coolyou_share_weixin_normal),
				context.getResources().getDrawable(
						R.drawable.coolyou_share_winxinfriend_normal),
				context.getResources().getDrawable(
						R.drawable.coolyou_sina_webo_nomal),
				context.getResources().getDrawable(
						R.drawable.coolyou_qq_nomal),
				context.getResources().getDrawable(
						R.drawable.coolyou_share_qzone)};
		
		for (int i = 0; i < 5; i++) {
			AppInfo appInfo = new AppInfo();
			appInfo.setAppPkgName(appPkgNameArray[i]);
			appInfo.setAppLauncherClassName(appLauncherClassNameArray[i]);
			appInfo.setAppName(appNameArray[i]);
			appInfo.setAppIcon(appIconArray[i]);
			customizeShareList.add(appInfo);
		}
	}

	/**
	 * Fills the static cache on first use, then works on a copy so removals never touch the cache
	 * that checkApp reads.
	 */
	private List<AppInfo> getLeftPackges(Context context) {
		if (shareAppInfos == null) {
			getShareAppList(context);
		}
		List<AppInfo> shareAppInfosLeft = new ArrayList<AppInfo>();
		shareAppInfosLeft.addAll(shareAppInfos);
		// Four of the fixed-target activities are taken out of the copy, since the first grid
		// already offers them.
		removeshareAppInfo(shareAppInfosLeft, "com.tencent.mm.ui.tools.ShareImgUI");
		removeshareAppInfo(shareAppInfosLeft, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		removeshareAppInfo(shareAppInfosLeft, "com.tencent.mobileqq.activity.JumpActivity");
		removeshareAppInfo(shareAppInfosLeft, "com.sina.weibo.ComposerDispatchActivity");
		
		// The added back entry has no package name and uses the return label as its class name;
		// being last in the list is what the more-grid click handler relies on.
		AppInfo appInfo = new AppInfo();
		appInfo.setAppName(context.getResources().getString(R.string.coolyou_return));
		appInfo.setAppLauncherClassName(context.getResources().getString(R.string.coolyou_return));
		appInfo.setAppIcon(context.getResources().getDrawable(R.drawable.coolyou_share_back));
		shareAppInfosLeft.add(appInfo);
		return shareAppInfosLeft;
	}

	/**
	 * Iterates over the full cache rather than over the list being changed, so removing from
	 * shareAppInfosLeft cannot disturb the loop. addAll copied the very same objects in, so remove
	 * finds them by equality, and an empty class name removes nothing.
	 */
	private void removeshareAppInfo(List<AppInfo> shareAppInfosLeft,
			String launcherClassName) {
		if(!launcherClassName.equals("")){
			for(int i=0;i<shareAppInfos.size();i++){
				AppInfo info = shareAppInfos.get(i);
				if(info.getAppLauncherClassName().equals(launcherClassName)){
					shareAppInfosLeft.remove(info);
				}
			}
		}
	}

	/**
	 * Drawables are set as the ImageView background, and true tells SimpleAdapter the view is
	 * already bound; for any other value it returns false so the adapter applies its default
	 * binding, such as setting the name text.
	 */
	private SimpleAdapter.ViewBinder binder = new SimpleAdapter.ViewBinder() {
		@Override
		public boolean setViewValue(View view, Object d, String textRepresentation) {
			boolean bound = false; 
			if((view instanceof ImageView) & (d instanceof Drawable))  { 
				ImageView iv = (ImageView) view; 
				Drawable drawable = (Drawable) d; 
				iv.setBackgroundDrawable(drawable); 
				bound = true; 
			} 
			return bound; 
		}
	};

	/**
	 * The dialog is shown first and its grids are filled afterwards; the first grid comes from
	 * customizeShareList, the second from getLeftPackges, and each click handler works by list
	 * position.
	 */
	public void initShareDialog(final Context context, final String postUrl,
			final String title, final String imgUrl, final String content, final String blockName) {
		final ShareDialog shareDialog = new ShareDialog(context,
				R.style.myDialogTheme);
		shareDialog.show();
		shareDialog.setCopyLinkOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(mContext, "shareLink");
                copyBlockConnect(context, postUrl, title, R.string.coolyou_copy_link_tip);
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            }
        });
		// Must run before getshareOldMap, which reads customizeShareList, and before any
		// first-grid click, which indexes it.
		initCustomizeShareList(context);
		SimpleAdapter shareAdapterOld = new SimpleAdapter(context, getshareOldMap(),
				R.layout.coolyou_share_item, new String[] { "shareAppIcon",
				"shareAppName" }, new int[] { R.id.share_item_icon,
				R.id.share_item_name });
		shareAdapterOld.setViewBinder(binder);
		shareDialog.setOldGridAdpter(shareAdapterOld);
		// ADAPTER 简单好友适配			
		shareDialog.setOldGridOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long rowid) {
				String notInstallApp = context.getResources().getString(R.string.coolyou_app_uninstall);
				// Read for every position, but only the QQ, Qzone and WeChat branches use it for
				// the not-installed message.
				AppInfo appInfo = customizeShareList.get(position);
				switch (position) {
					// The dialog is dismissed before the Weibo helper checks its conditions; when
					// no helper was passed, nothing happens and the dialog stays open.
					case 2:
                        MobclickAgent.onEvent(mContext, "shareWeibo");
                        if (mSinaWbShare != null) {
                            shareDialog.dismiss();
                            boolean conditionIsValid = mSinaWbShare.checkShareConditions();
                            if (conditionIsValid) {
                                mSinaWbShare.callWeiBoClient(title, imgUrl, postUrl);
                            } else {
                                Toast.makeText(context, R.string.coolyou_app_uninstall, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
					case 3:
                        MobclickAgent.onEvent(mContext, "shareQQ");
                        // The QQ message carries the app name as title, the trimmed post title as
                        // summary and the post URL as target; an image is attached only when
                        // isUsableImageUrl accepts it. The dialog is closed whether or not QQ was
                        // found.
                        if(checkApp(context,position)) {
                            Bundle qqParams = new Bundle();
                            qqParams.putString(QQShare.SHARE_TO_QQ_TITLE, getAppName(context));
                            qqParams.putString(QQShare.SHARE_TO_QQ_SUMMARY, formSharedTitle_B(context, title, blockName));
                            qqParams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, postUrl);
                            if (isUsableImageUrl(imgUrl))
                                qqParams.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
                            qqParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                            doShareToQQ(context, qqParams);
                        } else {
                            FileTypeUtil.showMsgDialogBottom(context, appInfo.getAppName() + notInstallApp);
                        }

                        if (shareDialog.isShowing()) {
                            shareDialog.dismiss();
                        }
                        break;
					case 4:
                        MobclickAgent.onEvent(mContext, "shareQQzone");
                        if (checkApp(context, position)) {
                            Bundle params = new Bundle();
                            // Qzone gets the raw title and an HTML-stripped summary of at most 50
                            // visible characters plus dots.
                            params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
                            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, formSharedContent(context, content));
                            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, postUrl);
                            if (isUsableImageUrl(imgUrl)) {
                                params.putString(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
                                ArrayList<String> imgs = new ArrayList<String>();
                                imgs.add(imgUrl);
                                // The same key is first set as a String and then as a list; a
                                // Bundle keeps only the last value, so the list form is what
                                // reaches the share call.
                                params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgs);
                            } else {
                                // When the post has no usable image, this fixed default image is
                                // sent in both forms instead.
                                String tmp = "http://images.example/group4/M02/61/C5/default_share.png?method=generate&access_token=YOUR_ACCESS_TOKEN&source=bbs&d=73273&type=thumb&quality=80&width=756&height=500";
                                params.putString(QzoneShare.SHARE_TO_QQ_IMAGE_URL, tmp);
                                ArrayList<String> imgs = new ArrayList<String>();
                                imgs.add(tmp);
                                params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgs);
                            }
                            params.putInt(QzoneShare.SHARE_TO_QQ_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
                            doShareToQQZone(context, params);
                        } else {
                            FileTypeUtil.showMsgDialogBottom(context, appInfo.getAppName() + notInstallApp);
                        }

                        if (shareDialog.isShowing()) {
                            shareDialog.dismiss();
                        }
                        break;
					// Reached for positions 0 and 1, the two WeChat targets; req.scene is chosen
					// below from the position.
					default:
                        if (checkApp(context, position)) {
                            Bitmap bitmap;
                            // Falls back to the launcher icon both when no URL is given and when
                            // the image loader returns null, so a bitmap is always available for
                            // the thumbnail.
                            if (imgUrl == null || imgUrl.equals("")) {
                                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.coolyou_ic_launcher);
                            } else {
                                //生成一张BitMap
                                bitmap = CoolYouAppState.getInstance().mBlockImages.loadShareImage(imgUrl);
                                if (bitmap == null) {
                                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.coolyou_ic_launcher);
                                }
                            }

                            // Scaled to 120 by 120 pixels before being turned into bytes for the
                            // message thumbnail.
                            Bitmap thumbBmp = Bitmap
                                    .createScaledBitmap(bitmap, 120, 120, true);

                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = postUrl;
                            // 填充消息
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            // With a title, the title is capped at 250 characters and the
                            // description wraps it in the share template; without one, the app
                            // name is used and the description is the URL followed by the download
                            // tip.
                            if (title != null && !title.equals("")) {
                                msg.title = formSharedTitle_B(context, title, blockName);
                                msg.description = formSharedContent_B(context, title);
                            } else {
                                msg.title = context.getResources().getString(
                                        R.string.coolyou_app_name);
                                msg.description = formSharedContent_A(context,  postUrl);
                            }
                            msg.thumbData = WeiXinUtil.bmpToByteArrayNew(thumbBmp,
                                    true);
                            // 构造Req
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The transaction string is "webpage" followed by the current
                            // milliseconds.
                            req.transaction = buildTransaction("webpage");
                            req.message = msg;
                            // Position 0 sends to a chat session, position 1 to the timeline.
                            if (position == 0) {
                                MobclickAgent.onEvent(mContext, "shareWeixin");
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                            }
                            if (position == 1) {
                                MobclickAgent.onEvent(mContext, "shareFriend");
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            }
                            // The API object is created and registered on every click before the
                            // request is sent.
                            api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
                            api.registerApp("YOUR_WX_APP_ID");
                            api.sendReq(req);
                            // 调用api接口发送数据到微信
                            //分享后 终止dialog
                            if (shareDialog.isShowing()) {
                                shareDialog.dismiss();
                            }
                        } else {
                            FileTypeUtil.showMsgDialogBottom(context, appInfo.getAppName() + notInstallApp);
                        }

						break;
				}
			}
		});

		// Kept final so the click listener can index the same list that built the adapter rows, so
		// position and entry stay aligned.
		final List<AppInfo> morePackgesAppInfo = getLeftPackges(context);
		SimpleAdapter shareAdapterMore = new SimpleAdapter(context, getshareMapMore(morePackgesAppInfo),
				R.layout.coolyou_share_item, new String[] { "shareAppIcon",
				"shareAppName" }, new int[] { R.id.share_item_icon,
				R.id.share_item_name });
		shareAdapterMore.setViewBinder(binder);
		shareDialog.setMoreGridAdpter(shareAdapterMore);

        shareDialog.setMoreGridOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The subject always comes from formSharedTitle_A, so even an empty title yields
				// the share template.
				String newtitle = formSharedTitle_A(context, title);
				String newContent;
				Intent intentItem = new Intent(Intent.ACTION_SEND);
				AppInfo appInfo = morePackgesAppInfo.get(position);
				String appPkgName = appInfo.getAppPkgName();
				// The Bluetooth package receives the bare URL; every other target receives the URL
				// followed by the download tip.
				if(appPkgName != null && appPkgName.equals("com.android.bluetooth")){
					newContent = postUrl;
				}else{
					newContent = formSharedContent_A(context,postUrl);
				}

				String appLauncherClassName = appInfo.getAppLauncherClassName();
				// Every position except the last launches the chosen activity directly; the last
				// one is the back entry added by getLeftPackges and switches the dialog back to
				// the first grid.
				if (position != morePackgesAppInfo.size() - 1) {
					intentItem.setComponent(new ComponentName(appPkgName,
							appLauncherClassName));
					intentItem.setType("text/plain");
					intentItem.putExtra(Intent.EXTRA_SUBJECT, newtitle);
					intentItem.putExtra(Intent.EXTRA_TEXT, newContent);
					// NEW_TASK lets startActivity work even when the context is not an Activity.
					intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentItem);

					//分享后 终止dialog
					if (shareDialog.isShowing()) {
						shareDialog.dismiss();
					}
				} else {
					shareDialog.showOldView();
				}
			}
		});

	}

	/**
	 * Returns true when the url does not contain the placeholder image path, and callers attach
	 * the image only then. A null url returns false, so no image is attached.
	 */
	private boolean isUsableImageUrl(String url) {
		return url != null && !url.contains("static/image/mobile/nopic.png");
	}

	/**
	 * The map keys must match the from array given to the SimpleAdapter, so the icon and name
	 * reach the right views.
	 */
	private ArrayList<HashMap<String, Object>> getshareOldMap() {
		ArrayList<HashMap<String, Object>> shareMapOld = new ArrayList<HashMap<String, Object>>();
		for(AppInfo info:customizeShareList){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("shareAppIcon", info.getAppIcon());
			map.put("shareAppName", info.getAppName());
			shareMapOld.add(map);
		}
		return shareMapOld;
	}

	/**
	 * Same keys as getshareOldMap; the row order follows morePackgesAppInfo, which the click
	 * handler indexes.
	 */
	private ArrayList<HashMap<String, Object>> getshareMapMore(
			List<AppInfo> morePackgesAppInfo) {
		ArrayList<HashMap<String, Object>> shareMapMore = new ArrayList<HashMap<String, Object>>();
		for(AppInfo info:morePackgesAppInfo){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("shareAppIcon", info.getAppIcon());
			map.put("shareAppName", info.getAppName());
			shareMapMore.add(map);
		}
		return shareMapMore;
	}
   /*
    * check the app if exist
    * */
	protected  boolean checkApp(Context context,int position) {
		if(position <= customizeShareList.size()) {
			AppInfo info = customizeShareList.get(position);
			String objPkgName = info.getAppPkgName();
			for(AppInfo appInfo:shareAppInfos){
				if(appInfo.getAppPkgName().equals(objPkgName)){
					return true;
				}
			}
			return false;
		}else {
			return false;
		}
	}

	/**
	 * 生成全局唯一的事务标识
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Every callback is empty, so subclasses override only the events they care about.
	 */
	private class BaseUiListener implements IUiListener {
		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * The context must be an Activity, because it is cast to one. The share object uses the token
	 * of the Tencent instance created in sharedBlockConnect, and the share call runs on a new
	 * background thread that logs errors.
	 */
	private void doShareToQQZone(Context context, final Bundle params) {
		final Activity activity = (Activity) context;
		final QzoneShare share = new QzoneShare(activity, mTencent.getQQToken());
		new Thread(new Runnable() {

			@Override
			public void run() {
				share.shareToQzone(activity, params, new BaseUiListener() {
					@Override
					protected void doComplete(JSONObject values) {
						Log.d(TAG, values.toString());
					}

					@Override
					public void onError(UiError e) {
						Log.d(TAG, e.errorMessage);
					}

					@Override
					public void onCancel() {
					}
				});
			}
		}).start();
	}

	/**
	 * Same pattern as doShareToQQZone, but the call goes through the Tencent instance directly and
	 * the listener ignores every result.
	 */
	private void doShareToQQ(Context context, final Bundle params) {
		final Activity activity = (Activity) context;
		new Thread(new Runnable() {

			@Override
			public void run() {
				mTencent.shareToQQ(activity, params, new BaseUiListener() {
					@Override
					protected void doComplete(JSONObject values) {
					}

					@Override
					public void onError(UiError e) {

					}

					@Override
					public void onCancel() {
					}
				});
			}
		}).start();
	}

	/**
	 * From API 12 the byte count comes from the bitmap itself; before that it is row bytes times
	 * height. For example, a 120 by 120 ARGB_8888 bitmap has 480 row bytes, giving 480 × 120 =
	 * 57600.
	 */
	public long getBitmapsize(Bitmap bitmap){

	        //API 12 之后可用
	        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {

	            return bitmap.getByteCount();

	        }

	        // Pre API 12

	        return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * Script and style blocks go first, together with their content, then the remaining tags, then
	 * whitespace, all matched case-insensitively. The whitespace pattern removes every whitespace
	 * character, including spaces between words, so "<p>Hi <b>all</b></p>" becomes "Hiall".
	 */
	private static String delHTMLTag(String htmlStr) {
		String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
		String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
		String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
		String regEx_space = "\\s*|\t|\r|\n";//定义空格回车换行符
		
		Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
		Matcher m_script = p_script.matcher(htmlStr);
		htmlStr = m_script.replaceAll(""); // 过滤script标签
		
		Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
		Matcher m_style = p_style.matcher(htmlStr);
		htmlStr = m_style.replaceAll(""); // 过滤style标签
		
		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		Matcher m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll(""); // 过滤html标签
		
		Pattern p_space = Pattern.compile(regEx_space, Pattern.CASE_INSENSITIVE);
		Matcher m_space = p_space.matcher(htmlStr);
		htmlStr = m_space.replaceAll(""); // 过滤空格回车标签
		return htmlStr.trim(); // 返回文本字符串
	}

	/**
	 * Produces the plain text that formSharedContent measures and truncates for the Qzone summary.
	 */
	private static String getTextFromHtml(String htmlStr) {
		htmlStr = delHTMLTag(htmlStr);
		// &nbsp; entities are removed only after the tags are gone, and they are dropped rather
		// than turned into spaces.
		htmlStr = htmlStr.replaceAll("&nbsp;", "");
		return htmlStr;
	}

}
