/*
 * Shows the detail page for one recommended app, picked by the int extra "Asset". It fetches the
 * app's details over HTTP and drives a single install button through default, download, pause,
 * install, open and update states. onCreate picks the theme, builds the views and starts
 * GetAppDetailTask. The response callback fills the shared assetFromHome bean and posts message 1
 * or 0 to MyHandler, and message 1 runs initData to fill the page. refreshInstallButton recomputes
 * the button from download-manager and installed-package state. It is called by the download
 * observer, by initData's screenshot step and by a 2-second polling thread that runs between
 * onResume and onPause.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra15.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra15.universalimageloader.core.DisplayImageOptions;
import com.nostra15.universalimageloader.core.ImageLoader;
import com.nostra15.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra15.universalimageloader.core.assist.ImageScaleType;
import com.nostra15.universalimageloader.core.assist.QueueProcessingType;
import com.nostra15.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalrira.bbs.R;
import com.dalrira.bbs.download.AdvertConstant;
import com.dalrira.bbs.download.DownloadManagerImpl;
import com.dalrira.bbs.download.DownloadObserver;
import com.dalrira.bbs.download.RecommendDao;
import com.dalrira.bbs.entity.ApkBean;
import com.dalrira.bbs.entity.DownloadInfo;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.CommonUtils;
import com.dalrira.bbs.util.RecommendUtil;
import com.dalrira.bbs.views.CustomGallery;
import com.dalrira.bbs.views.CustomProgress;
import com.dalrira.bbs.views.CustomProgress.ProgressStatus;
import com.dalrira.bbs.views.MyRatingBar;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.TitleBar.TitleBarIconLister;

import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailActivity extends BaseActivity {
	
	/**
	 * The app id is appended directly, so id 42 gives a URL ending in "app_id=42".
	 */
	private final static String HTTP_DETAIL_URL = "http://api.vendor.example/adv/appdown_api.php?action=details&app_id=";
	private Context mContext;
	private TitleBar mTitleBar;
	
	private ImageView icon;
	private TextView appTitle;;
	private MyRatingBar ratingbar;
	private TextView apptitle_desc;
	private CustomGallery mScreenGallery;
	private TextView base_language;
	private TextView base_category;
	private TextView base_downloads;
	private TextView base_upload_date;
	private TextView description;
	private CustomProgress mInstallButton;
	
	private DownloadObserver mDownloadObserver;
	private DownloadManagerImpl mDownloadManagerImpl;
	private GetAppDetailTask getDetailTask;
	
	/**
	 * Starts as an empty, non-null bean and is filled field by field by the response callback. The
	 * click handler, refreshInstallButton and share all read it, so before the response arrives
	 * they see its default values.
	 */
	private ApkBean assetFromHome = new ApkBean();
	/**
	 * Milliseconds the polling thread sleeps between button refreshes.
	 */
	private static final long REFRESH_INTERVAL = 2000;
	private MyHandler mhandler;
	
	private Thread refreshThread;
	/**
	 * Guards startRefreshList against starting a second thread, and is the polling loop's exit
	 * condition.
	 */
	private boolean isRun = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mhandler = new MyHandler(this);
		// Any non-zero stored value selects the night theme, while 0 or a missing key selects the
		// day theme; setTheme runs before setContentView so the layout is inflated with it.
		int theme  = getSharedPreferences("mytheme", 0).getInt("theme", 0);
		if (theme !=0) {
		setTheme(R.style.NightTheme_main);
		}else {
		setTheme(R.style.DayTheme_main);

		}
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mDownloadManagerImpl = DownloadManagerImpl.getInstance(mContext);
		
		setContentView(R.layout.recommend_detail);
		
		// ImageLoader is a process-wide singleton, so the configuration is applied only on the
		// first creation.
		if (!ImageLoader.getInstance().isInited()) {
			
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).threadPriority(3)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			
			ImageLoader.getInstance().init(config);
		}
		
		// Any exception from view setup, the extra lookup or starting the task is only logged, and
		// onCreate still goes on to register the download observer.
		try {
			initTitleBar();
			initViews();
			
			// getInt returns 0 when the "Asset" key is absent.
			int appId = getIntent().getExtras().getInt("Asset");
			
			if(CommonUtils.isNetworkAvailable(mContext)){
				getDetailTask = new GetAppDetailTask(appId);
				getDetailTask.execute();
			}else{
				Toast.makeText(mContext, R.string.coolyou_network_connect_fail, Toast.LENGTH_SHORT).show();
			}
			
			
		} catch (Exception e) {
			Log.e("", String.valueOf(e));
		}
		
		// Download callbacks are routed through runOnUiThread so that the button is always changed
		// on the main thread, whichever thread reports the change.
		mDownloadObserver = new DownloadObserver() {
			
			@Override
			public void onDownloadChanged(DownloadInfo info) {
				runOnUiThread(new Runnable() {

					public void run() {
						refreshInstallButton();
					}
				});
			}
			
			@Override
			public int observerDownloadStatus() {
				return DownloadObserver.COMPLETE;
			}
		};
		mDownloadManagerImpl.registerDownloadObserver(mDownloadObserver);
	}
	
	private void initViews() {
		icon = (ImageView)findViewById(R.id.ad_icon);
		icon.setPadding(0, 0, 0, 0);
		appTitle = (TextView)findViewById(R.id.ad_appTitle);
		ratingbar = (MyRatingBar)findViewById(R.id.ad_ratingbar);
		apptitle_desc = (TextView)findViewById(R.id.ad_apptitle_desc);
		mScreenGallery = (CustomGallery)findViewById(R.id.ad_screen_gallery);
		mScreenGallery.setFadingEdgeLength(0);
		
		base_language = (TextView)findViewById(R.id.ad_base_language);
		base_category = (TextView)findViewById(R.id.ad_base_category);
		base_downloads = (TextView)findViewById(R.id.ad_base_downloads);
		base_upload_date = (TextView)findViewById(R.id.ad_base_upload_date);
		description = (TextView)findViewById(R.id.ad_description);
		
		mInstallButton = (CustomProgress)findViewById(R.id.ad_customDetailButton);
		// The action depends on the button's current status, which refreshInstallButton keeps in
		// sync. Each branch sets the next status at once, so the button changes before the next
		// poll.
		mInstallButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (assetFromHome != null) {
					
					try {
						// Looked up before any new download starts, so for a first download this
						// can be null and setProgress then leaves the bar unchanged.
						DownloadInfo mDownloadInfo = mDownloadManagerImpl.getDownloadInfoByUrl(assetFromHome.apkUrl);
						if(mInstallButton.getStatus() == ProgressStatus.Default){
							
							if(!TextUtils.isEmpty(assetFromHome.apkUrl)){
								
								// Needs the APK size plus 50,000,000 bytes free, so a
								// 12,000,000-byte APK needs 62,000,000 bytes.
								if(CommonUtils.isEnoughForDownload(AdvertConstant.ADVERT_DOWNLOAD_BASE_PATH_DATA, assetFromHome.size + 50000000)){
									mDownloadManagerImpl.downloadApk(assetFromHome);
									
									mInstallButton.setStatus(ProgressStatus.Downloading);
									RecommendDao.statisticDownload(mContext, assetFromHome._id);
									setProgress(mInstallButton, mDownloadInfo);
									
								}else{
									Toast.makeText(mContext, R.string.disk_capacity_to_up, Toast.LENGTH_LONG).show();
								}
							
							}
						}else if(mInstallButton.getStatus() == ProgressStatus.Open){
							// Open launches the already installed package through an intent built
							// from its package name.
							Intent intent = RecommendUtil.getIntentByName(mContext,assetFromHome.pkgName);
							mContext.startActivity(intent);
						}else if(mInstallButton.getStatus() == ProgressStatus.Install){
							//open downloaded apk to install
							RecommendUtil.installUiApk(mContext, mDownloadManagerImpl.getDownloadInfoByUrl(assetFromHome.apkUrl));
						}else if(mInstallButton.getStatus() == ProgressStatus.Paused){
							// Resumes the existing download record by its id.
							mDownloadManagerImpl.resumeDownload(mDownloadManagerImpl.getDownloadInfoByUrl(assetFromHome.apkUrl).getID());
							mInstallButton.setStatus(ProgressStatus.Downloading);
							setProgress(mInstallButton, mDownloadInfo);
						}else if(mInstallButton.getStatus() == ProgressStatus.Downloading){
							mDownloadManagerImpl.pauseDownload(mDownloadManagerImpl.getDownloadInfoByUrl(assetFromHome.apkUrl).getID());
							mInstallButton.setStatus(ProgressStatus.Paused);
							setProgress(mInstallButton, mDownloadInfo);
						}else if(mInstallButton.getStatus() == ProgressStatus.Update){
							
								// Same steps as the Default branch, but free space is checked at
								// FORCE_INSTALL_DOWNLOAD_APK_PATH.
								if(!TextUtils.isEmpty(assetFromHome.apkUrl)){
									
									if(CommonUtils.isEnoughForDownload(AdvertConstant.FORCE_INSTALL_DOWNLOAD_APK_PATH, assetFromHome.size + 50000000)){
										mDownloadManagerImpl.downloadApk(assetFromHome);
										
										mInstallButton.setStatus(ProgressStatus.Downloading);
										RecommendDao.statisticDownload(mContext, assetFromHome._id);
										setProgress(mInstallButton, mDownloadInfo);
										
									}else{
										Toast.makeText(mContext, R.string.disk_capacity_to_up, Toast.LENGTH_LONG).show();
									}
								
								}
						}
					} catch (Exception e) {
						// A failure in any branch is only logged; a status set before the failure
						// stays as it is.
						Log.e("", "recommenDetail button click"+e);
					}
				}
			}
		});
		
	}
	
	private void initTitleBar(){
		mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		
		// Only the left icon acts, closing the page; the right icon is hidden and the title area
		// does nothing.
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
		mTitleBar.setTitleBarIconLister(new TitleBarIconLister() {

			@Override
			public void rightTitleBarIconOnClick() {
				
			}

			@Override
			public void leftTitleBarIconOnClick() {
				finish();
			}

			@Override
			public void titleTextAreaOnClick() {
				
			}
		});
		
	}
	
	/**
	 * Reached only through handler message 1, after the bean is filled. Header text is set at
	 * once, and the first screenshot is loaded on a worker thread because loadImageSync blocks.
	 */
	private void initData() {
		setTopData(assetFromHome);
		
		new Thread(){
			public void run() {
				Bitmap bp = null;
	            try {
	            	if (assetFromHome != null) {
	            		if (assetFromHome.snapshotUrls != null && assetFromHome.snapshotUrls.length > 0) {
	            			// Only the first screenshot decides the layout of the whole gallery:
	            			// 480x800 is vertical, while 800x480 or a square image is not.
	            			bp = ImageLoader.getInstance().loadImageSync(assetFromHome.snapshotUrls[0]);
        				if (bp != null) {
        					boolean isVertical = false;
        					if (bp.getHeight() > bp.getWidth()) {
        						isVertical = true;
        					}
        					
        					final boolean vertical = isVertical;
        					runOnUiThread(new Runnable() {
        						public void run() {
        							mScreenGallery.setDatas(assetFromHome.snapshotUrls, vertical);
        							// This also updates the button now that apkUrl and pkgName are
        							// known; when there is no screenshot, the polling thread does
        							// it instead.
        							refreshInstallButton();
        						}
        					});
        				}
	            		}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
				} finally {
					// The bitmap is only measured, and the gallery is given URLs, so it is
					// recycled here.
					if (bp != null && !bp.isRecycled()) {
						bp.recycle();
					}
				}
				
			}
		}.start();
	}
	
	
	private void setTopData(ApkBean assetFromHome) {
		if (assetFromHome != null) {
			mTitleBar.setTitleText(assetFromHome.title);
			
			// Passed through getRating, so ratings shown are never below 3.0.
			ratingbar.setRating(getRating(assetFromHome.rating));
			appTitle.setText(assetFromHome.title);
			// Shows the size label, then the version after a run of spaces.
			apptitle_desc.setText(CommonUtils.getAssetSizeLabel(assetFromHome.size)+"     版本："+assetFromHome.version);
			
			try {
				// Loads the icon asynchronously with a placeholder, disk caching and corners of
				// radius 10. If memory runs out, the error is printed and the placeholder is left.
				ImageLoader.getInstance().displayImage(assetFromHome.iconUrl, icon, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.recommend_icon_bg)
						.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10)).considerExifParams(true).build(), null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			
			base_category.setText("公司："+assetFromHome.company);
			base_downloads.setText("下载：" + CommonUtils.getDownLoadNumber(assetFromHome.downloadCount));
			// The language label is a fixed string and does not come from the response.
			base_language.setText("语言：中文");
			base_upload_date.setText("日期：" + assetFromHome.lastUpdate);
			description.setText(assetFromHome.description);
		}
	}
	
	/**
	 * Raises any value below 3.0 to 3.0: 2.4 and the default 0 become 3.0, while 4.5 is returned
	 * unchanged.
	 */
	private float getRating(float rate) {
		if (rate < 3.0) {
			rate = 3.0f;
		}
		
		return rate;
		
	}
	
	/**
	 * Builds a text ACTION_SEND with the app title in the subject and the APK URL in the body,
	 * shown through a chooser titled with the app name; it does nothing when the bean is null.
	 */
	public void share()
	   {
	      
	      if (assetFromHome != null)
	      {
	         Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);
	         mIntent.setType("text/*"); 
	         mIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"给你分享一个有趣的app:"+assetFromHome.title);
	         mIntent.putExtra(android.content.Intent.EXTRA_TEXT,",点击链接下载：" + assetFromHome.apkUrl+" ");
	         mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	         startActivity(Intent.createChooser(mIntent, assetFromHome.title));
	      }
	      
	   }
	
	   /**
	    * The checks run in priority order. An active download shows Paused or Downloading; a
	    * completed download shows Open if the package is installed, otherwise Install. Failing
	    * both, an installed package shows Update when isNeedUpdate says so, otherwise Open, and
	    * anything else is Default. Progress is then copied from the download record, if there is
	    * one.
	    */
	   public void refreshInstallButton() {
		   if(mInstallButton != null && assetFromHome != null){
			   if(mDownloadManagerImpl.isDownloadingByUrl(assetFromHome.apkUrl) ){
				   
				   if(mDownloadManagerImpl.isPauseByUrl(assetFromHome.apkUrl)){
					   mInstallButton.setStatus(ProgressStatus.Paused);
				   }else{
					   mInstallButton.setStatus(ProgressStatus.Downloading);
				   }
				   
			   }else if(mDownloadManagerImpl.isCompletedByUrl(assetFromHome.apkUrl) ){
				   
				 //downloaded: open if already installed, otherwise offer install
				 if(RecommendUtil.isInstalled(mContext, assetFromHome.pkgName)){
					mInstallButton.setStatus(ProgressStatus.Open);
				 }else{
					 mInstallButton.setStatus(ProgressStatus.Install);
				 }
				   
			  }else{
					 //check is an installed package 
					if(RecommendUtil.isInstalled(mContext, assetFromHome.pkgName)){
						
						if(RecommendUtil.isNeedUpdate(mContext, assetFromHome.pkgName, assetFromHome.versionCode)){
							if(mDownloadManagerImpl.isCompletedByUrl(assetFromHome.apkUrl)){
								mInstallButton.setStatus(ProgressStatus.Install);
							}else{
								mInstallButton.setStatus(ProgressStatus.Update);
							}
						}else{
							 mInstallButton.setStatus(ProgressStatus.Open);
						}
					
					}else{
						 mInstallButton.setStatus(ProgressStatus.Default);
					} 
			   }
			   
			   DownloadInfo mDownloadInfo = mDownloadManagerImpl.getDownloadInfoByUrl(assetFromHome.apkUrl);
		       setProgress(mInstallButton, mDownloadInfo);
		   }
	   }
	 
	 @Override
	protected void onResume() {
		 super.onResume();
		// Polling runs only while the page is in the foreground.
		startRefreshList();
	 }
	 
	 @Override
	protected void onPause() {
		 super.onPause();
		 
		 stopRefreshList();
		 
	 }
	 
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops download callbacks from reaching a destroyed page.
		mDownloadManagerImpl.deregisterDownloadObserver(mDownloadObserver);
		if (getDetailTask != null) {
			getDetailTask.cancel(true);
			getDetailTask = null;
		}
		if (mhandler != null) {
			// Clearing the weak reference and removing pending messages means a late HTTP reply is
			// dropped, because handleMessage then finds no activity.
			mhandler.outer.clear();
			mhandler.removeCallbacksAndMessages(null);
		}
	}
	
	 @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	   
	/**
	 * Does nothing unless both the view and the download record exist.
	 */
	private void setProgress( CustomProgress progress,  DownloadInfo info) {
		if (progress != null && info != null) {
			progress.setProgress(info.getProgress());
		}
	}
	
	/**
	 * doInBackground only schedules an asynchronous GET and returns null at once. The result is
	 * handled in the response handler's callbacks, not in onPostExecute.
	 */
	class GetAppDetailTask extends  AsyncTask<Void, Void, String>{
		
		private int appId;
		
		public GetAppDetailTask(int appId){
			this.appId = appId;
		}

		@Override
		protected String doInBackground(Void... params) {
			AsyncHttpClient asyncHttpClient = AsynHttpClientEntity.getHttpClient(false);
			asyncHttpClient.get(HTTP_DETAIL_URL+appId, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The body is decoded with the platform default charset.
					String result = new String(responseBody);
					if(!TextUtils.isEmpty(result)){
						
						JSONObject jsob = null;
				    	try {
				    		jsob = new JSONObject(result);

							// Only the first character of "code" is checked, so "200" and "2"
							// count as success and "404" does not.
							char code = jsob.optString("code").charAt(0);
							
				    		if('2' == code){
				    			
				    			JSONObject apk = jsob.getJSONObject("data");
				    			// snapshotUrls is replaced only when app_imgs is present and
				    			// non-empty; an entry without "url" gives an empty string.
				    			if (!apk.isNull("app_imgs")) {
									
				    				JSONArray images = apk.getJSONArray("app_imgs");
				    				if (images != null && images.length() > 0) {
				    					String[] imgs = new String[images.length()];
										for (int j = 0 ; j < images.length(); j ++) {
											String pic = images.getJSONObject(j).optString("url");
											imgs[j] = pic;
										}
										
										assetFromHome.snapshotUrls = imgs;
									}
								}
				    			
				    			// The opt getters yield 0 or an empty string for missing keys, and
				    			// rating defaults to 0, which later displays as 3.0.
				    			assetFromHome._id  = apk.optInt("app_id");
				    			assetFromHome.apkUrl  = apk.optString("app_down_url");
				    			assetFromHome.iconUrl  = apk.optString("app_icon");
				    			assetFromHome.company  = apk.optString("app_comp");
				    			assetFromHome.description  = apk.optString("app_tag");
				    			assetFromHome.downloadCount  = apk.optInt("app_down_count");
				    			assetFromHome.lastUpdate  = apk.optString("app_update_date");
				    			assetFromHome.pkgName  = apk.optString("app_package");
				    			assetFromHome.rating  = (float) apk.optDouble("app_comm", 0);
				    			assetFromHome.size  = apk.optLong("app_size");
				    			assetFromHome.title  = apk.optString("app_name");
				    			assetFromHome.version  = apk.optString("app_ver");
				    			assetFromHome.versionCode  = apk.optInt("app_ver_code");
				    			
								Message msg = new Message();
					    		msg.what = 1;
					    		// The handler was created on the main thread in onCreate, so
					    		// initData runs there.
					    		mhandler.sendMessage(msg);
								  
				    		}else{
				    			// On failure, what is 0 and the text goes in obj, and the handler
				    			// shows it as a toast. The text is the server's message, the JSON
				    			// error, or the failure body or throwable.
				    			String message = jsob.optString("message");
								Message msg = new Message();
								msg.what = 0;
								msg.obj = message;
								mhandler.sendMessage(msg);
				    		}
				    	} catch (JSONException e) {
				    		Message msg = new Message();
							msg.what = 0;
							msg.obj = e.getMessage();
							mhandler.sendMessage(msg);
						}
				    	
					}
					
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = responseBody != null ? new String(responseBody) : String.valueOf(error);
					mhandler.sendMessage(msg);
				}
				
			});
			
			return null;
		}
		
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a destroyed
	 * activity alive.
	 */
	private static class MyHandler extends Handler{
		WeakReference<AppDetailActivity> outer;
		
		public MyHandler(AppDetailActivity activity){
			outer = new WeakReference<AppDetailActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AppDetailActivity activity = outer.get();
			if(activity != null){
				switch (msg.what) {
				case 1:
					activity.initData();
					break;
				case 0:
					Toast.makeText(activity.mContext, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
			
		}
		
	}
	
	/**
	 * Each pass posts a refresh to the UI thread, then sleeps for REFRESH_INTERVAL; an interrupt
	 * during the sleep ends the loop.
	 */
	public void startRefreshList() {
		if (!isRun) {
			isRun = true;
			refreshThread = new Thread() {
				@Override
				public void run() {
					while (isRun) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								refreshInstallButton();
							}
						});
						try {
							Thread.sleep(REFRESH_INTERVAL);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			};
			refreshThread.start();
		}
	}

	public void stopRefreshList() {
		// Clearing the flag first makes the loop stop at its next check, even when the interrupt
		// arrives outside the sleep; setting the thread to null lets a later startRefreshList
		// create a fresh thread.
		isRun = false;
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
		refreshThread = null;
	}

}
