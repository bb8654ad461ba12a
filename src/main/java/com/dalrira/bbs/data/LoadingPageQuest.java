/*
 * Fetches loading-page advert data, stores its hash, push flag and per-advert dates in the
 * "pageload_name" preferences, and caches each advert image as a JPEG file. sendPostData posts the
 * advert parameter; the response handler parses the reply, keeps the newly received
 * "frontcoversMD5" next to the stored one, and calls saveLauncherBitmap once per advert. An image
 * is downloaded again when the hash has changed or its file is missing, and a successful save
 * writes the hash back.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoadingPageQuest {
	protected static final String TAG = "LoadingPageQuest";
	private Context mContext;
	private CoolYouAppState appState;
	private AsyncHttpClient asyncHttpClient;
	/**
	 * fmd5 and loadnameMD5 are set in onSuccess before saveLauncherBitmap runs; that method
	 * compares them, so it depends on a reply having been parsed first.
	 */
	private String fmd5;
	private String haspush;
	private String loadnameMD5;
	/**if the isAsyn is true, it will operate Asynchronous;otherwise it will run as sync. */
	private boolean isAsyn;
	private String expire_time;
	
	  /**
	  * 功能描述： 带参数的构造函数,用于设置异步同步
	  * @param context
	  *           上下文
	  * @param isAsyn
	  *           true:异步操作;false:同步操作。 

	 */
	public LoadingPageQuest(Context context, boolean isAsyn){
		mContext = context;
		appState = CoolYouAppState.getInstance();
		this.isAsyn = isAsyn;
    }

	/**
	 * 功能描述：send the RequestParams to get the loading page adverts.
	 * <p>参数说明：
	 */
	public void sendPostData(String requestUrl,String advert) {
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		RequestParams params = getReqParams(advert);
		Log.d(TAG, "requestUrl:" + requestUrl + "params:" + params);
		asyncHttpClient.setTimeout(10000);
		// The advert value is the only form field, and no cookie header is added to this request.
		asyncHttpClient.post(Util.addParams(requestUrl), params,getResponseHandler());

	}
	/**
	 * 功能描述：getting requestParams.
	 * <p>参数说明：
	 * @param advert
	 * 			the advert of loadload page
	 * @return 返回值说明：
	 *         <p>       the request Params with the advert.
	 */
	private RequestParams getReqParams(String advert) {
		RequestParams reqParams = new RequestParams();
		reqParams.put("advert", advert);
		return reqParams;
		
	}


	/**
	 * 
	 * 功能描述：if the request is success ,store the loading page info in the preferences
	 * and save each advert image.
	 * @return the response handler.
	 */
	protected AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request only logs; the preferences and cached images stay as they were.
				Log.d(TAG, "fail");
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String loadingInfo = null;

				if (response != null) {
					loadingInfo = new String(response);
				}
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(loadingInfo);
					fmd5 = jsonObj.getString("frontcoversMD5");
					haspush = jsonObj.getString("hasPushedNew");
					SharedPreferences loadname = mContext.getSharedPreferences("pageload_name",
							Context.MODE_PRIVATE);
					// The previous hash is read before the editor overwrites it, so
					// saveLauncherBitmap compares the old value with the new one.
					loadnameMD5 = loadname.getString("frontcoversMD5", "");
				
					SharedPreferences.Editor editor = loadname.edit();
					editor.putString("hasPushed", haspush);
					editor.putString("frontcoversMD5", fmd5);
					
					// Any exception while parsing, including a missing key in one entry, skips the
					// commit below, so none of this reply's preference edits are saved, though
					// images for earlier entries may already have been requested.
					JSONArray frontcover = jsonObj.getJSONArray("frontcovers");
					int count = frontcover.length();
					String[] imageUrl = new String[count];
					String[] isDefault = new String[count];
					String[] ad_start_date = new String[count];
					String[] ad_end_date = new String[count];
					JSONObject frontObj;
					for(int i=0;i<count;i++){
						frontObj = frontcover.getJSONObject(i);
						imageUrl[i] = frontObj.getString("ad_image");
						isDefault[i] = frontObj.getString("isDefault");
						ad_start_date[i] = frontObj.getString("ad_start_date");
						ad_end_date[i] = frontObj.getString("ad_end_date");
		
						// Dates are stored under keys indexed by position, so the third advert
						// writes ad_start_date2 and ad_end_date2; keys left by an earlier, longer
						// list are not removed.
						editor.putString("ad_start_date"+String.valueOf(i), ad_start_date[i]);
						editor.putString("ad_end_date"+String.valueOf(i), ad_end_date[i]);
						//保存载入页
						saveLauncherBitmap(imageUrl[i], i);
					}
					editor.commit(); 
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void saveLauncherBitmap(final String imagUrl, final int i) {
		//判断是否需要载入
		File filePath = FileTypeUtil.getLoadPagePath(mContext,
				"qiku_bbs/", "loadpage_advert"+String.valueOf(i));
		// Example: with an unchanged hash and the file for loadpage_advert0 present, advert 0 is
		// skipped; if the hash changed, every advert is fetched again even when its file exists.
		if (!loadnameMD5.equals(fmd5) || !filePath.exists()) {
			appState.mBlockImages.SynDisplayImage(imagUrl,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imagUrl,View view) {
				}

				@Override
				public void onLoadingFailed(String imagUrl,View view, FailReason failReason) {
					// The hash goes, so that the next start fetches the adverts again.
					mContext.getSharedPreferences("pageload_name", Context.MODE_PRIVATE).edit()
							.remove("frontcoversMD5").commit();
				}

				@Override
				public void onLoadingComplete(String imagUrl,View view, Bitmap loadedImage, LoadedFrom loadedFrom,Drawable disp) {

					if (loadedImage != null) {
						try {
							//保存载入页
							File path = FileTypeUtil.getLoadPagePath(mContext,
									"qiku_bbs/", "loadpage_advert"+String.valueOf(i));
							// After a successful save the new hash is written again; a save that
							// returns false, or a null path, writes nothing.
							if (path != null&& FileTypeUtil.saveBitmapToFile(loadedImage,Bitmap.CompressFormat.JPEG, 100,path.toString())) {
								// save ok,and the record name
								SharedPreferences loadname = mContext.getSharedPreferences("pageload_name",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = loadname .edit();
								editor.putString("frontcoversMD5", fmd5);
								editor.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}

				@Override
				public void onLoadingCancelled(String imagUrl, View view) {

				}
			});
		}
	}

}
