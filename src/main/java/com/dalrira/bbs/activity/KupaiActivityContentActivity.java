/*
 * Displays the posts for one event, whose id comes from the launching intent, in a pull-to-refresh
 * list topped by a banner and title header, and fetches those posts page by page over HTTP.
 * getKupaiList starts a GetDataAsyncTask, whose listener parses the JSON reply and posts a
 * numbered message to MyHandler; on the UI thread that handler then calls setKupaiData,
 * setErrorVisible or setProgressVisible. REQUEST_PAGE, mTotalPage and mIsLoading are shared by
 * these calls: onLoadMore and onRefresh start a request only while mIsLoading is true, and each
 * result handler sets it back to true. Every list passed to setKupaiPostList is queued in
 * CacheList and handed to a save thread in onDestroy.
 */
package com.dalrira.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.KupaiActivityContentAdapter;
import com.dalrira.bbs.data.KupaiAsyncHttpClient;
import com.dalrira.bbs.entity.KupaiInfoList;
import com.dalrira.bbs.entity.KupaiPostInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.KupaiHelper;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.PLA_AbsListView;
import com.dalrira.bbs.views.PullToRefreshListView;
import com.dalrira.bbs.views.ScaleImageView;
import com.dalrira.bbs.views.TitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class KupaiActivityContentActivity extends BaseActivity implements
		PullToRefreshListView.IXListViewListener,
		LoginActivity.LoginListener {
	/**
	 * Number of posts asked for in each request, sent alongside REQUEST_PAGE.
	 */
	private static int REQUEST_PAGE_SIZE = 10;
	/**
	 * Caps the snapshot taken in onRefresh, which copies subList(0, 49) when 50 or more posts are
	 * shown, and the first size - 1 posts otherwise.
	 */
	private static int CACHE_SIZE = 50;
	private Context mContext;
	private CoolYouAppState appState;
	private TitleBar mTitleBar;
	private SharedPreferences sp;
	private int theme;
	/**
	 * Holds the posts on screen; its kupaiPostInfoList is the same list object the adapter is
	 * built with, so changes to it appear after notifyDataSetChanged.
	 */
	private KupaiInfoList kupaiInfoList = new KupaiInfoList();
	/**
	 * Filled with a copy of the current posts each time onRefresh starts a reload.
	 */
	private ArrayList<KupaiPostInfo> kupaiList = new ArrayList<KupaiPostInfo>();
	private KupaiActivityContentAdapter kupaiListAdapter;
	private PullToRefreshListView mAdapterView;
	private ScaleImageView headerImage;
	private TextView headerTitle;
	private LinearLayout mProgressLayout;
	private LinearLayout mProgressLayoutFail;
	private LinearLayout errorLayoutFail;
	private LinearLayout loadingDataView;
	private LinearLayout refreshingDataView;
	private LinearLayout activityHeaderView;
	private LinearLayout activityParticipate;// 我要发帖
	private LinearLayout activityRule;// 活动规则
	private ProgressBar mProgressBar;
	private TextView mLoadingText;
	private TextView activityNum;
	/**
	 * Chooses how a failed first-page request is reported in setProgressVisible: true shows a
	 * network dialog, false shows the tap-to-retry layout.
	 */
	private boolean linkErrorMode;
	private String mCurrentTime;
	private long mRefreshTime;
	/**
	 * True while no request is running; cleared when a GetDataAsyncTask starts and set again by
	 * setKupaiData, setErrorVisible or setProgressVisible.
	 */
	private boolean mIsLoading = true;
	/**
	 * Page count reported by the server through message arg1; onLoadMore stops once REQUEST_PAGE
	 * reaches it.
	 */
	private int mTotalPage = 0;
	/**
	 * One-based page of the current or next request; page 1 replaces the list, and a failed later
	 * page is rolled back by one.
	 */
	private int REQUEST_PAGE = 1;
	private String aid = "";// 酷拍活动id
	private String subject = "";
	private String url = "";
	private String banner = "";
	/**
	 * Only one fetch task is kept; a new request cancels the previous one so its reply is dropped
	 * by sendMessage.
	 */
	private GetDataAsyncTask mTask;
	/**
	 * Delivers task results and adapter clicks to this activity on the UI thread.
	 */
	private final Handler handler = new MyHandler(this);

	/**
	 * Snapshots queued for saving under "specialinfolist_" plus aid; written out by the save
	 * thread started in onDestroy.
	 */
	private ArrayList<Object> CacheList = new ArrayList<Object>();
	private int pictureQuality = 100;

	/**
	 * Counts title taps within a one-second window; two taps rebuild the adapter.
	 */
	private int click = 0;

	private KupaiAsyncHttpClient kupaiAsyncHttpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be applied before setContentView, otherwise the inflated views keep the
		// default style.
		sp = getSharedPreferences("mytheme", MODE_PRIVATE);
		theme = sp.getInt("theme", 0);
		if (0 != theme) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_kupai_activity_content);
		mContext = this;
		appState = CoolYouAppState.getInstance();

		Intent intent = getIntent();
		// Any of these extras may be absent and come back null; initView checks subject and banner
		// with StringUtil before using them.
		aid = intent.getStringExtra("kupai_special_aid");
		subject = intent.getStringExtra("kupai_special_subject");
		banner = intent.getStringExtra("kupai_banner");
		url = intent.getStringExtra("urladdress");

		// The header and footer views are inflated before initView, because initView looks up
		// their children and attaches them to the list.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		refreshingDataView = (LinearLayout) inflater.inflate(
				R.layout.coolyou_loadingdataview, null);
		loadingDataView = (LinearLayout) inflater.inflate(
				R.layout.coolyou_loadingdataview, null);
		activityHeaderView = (LinearLayout) inflater.inflate(
				R.layout.coolyou_kupai_activity_content_header, null);
		initView();
		initTitleBar();
		// Starts the first load through the cache path, so a retry tap can reuse the same entry
		// point.
		onLoadingStartView();
	}

	public void setActivityNum(int publish) {// 设置活动参与人数
		String publishCount = String.format(getResources().getString(
				R.string.coolyou_kupai_activity_publish), publish);
		activityNum.setText(publishCount);
	}

	private void initView() {
		activityParticipate = (LinearLayout) findViewById(R.id.activity_participate_bn);
		activityParticipate.setOnClickListener(onClickLayoutListener);

		// The banner image and title belong to the inflated header view, not to the activity
		// layout, so they are looked up on activityHeaderView.
		headerImage = (ScaleImageView) activityHeaderView
				.findViewById(R.id.iv_image);
		headerTitle = (TextView) activityHeaderView
				.findViewById(R.id.tv_description);
		if (!StringUtil.isNullOrEmpty(subject)) {
			headerTitle.setText(subject);
		}

		if (!StringUtil.isNullOrEmpty(banner)) {
			headerImage.setVisibility(View.VISIBLE);
			// A placeholder is shown centered while loading and after a failure; only a
			// successfully loaded bitmap switches the view to CENTER_CROP.
			appState.mBlockImages.DisplaySpecialImage(banner,
					new ImageViewAware(headerImage),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							if (view != null) {
								ScaleImageView imageView = (ScaleImageView) view;
								imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								imageView
										.setImageResource(R.drawable.coolyou_kupai_default_loading);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							if (view != null) {
								ScaleImageView imageView = (ScaleImageView) view;
								imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								imageView
										.setImageResource(R.drawable.coolyou_kupai_default_loading);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage,
								LoadedFrom loadedFrom, Drawable drawable) {
							if (view != null && loadedImage != null) {
								ScaleImageView imageView = (ScaleImageView) view;
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageView.setImageBitmap(loadedImage);
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			headerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			headerImage.setImageResource(R.drawable.coolyou_kupai_default_loading);
		}

		mAdapterView = (PullToRefreshListView) findViewById(R.id.select_content);
		mAdapterView.setXListViewListener(this);
		mAdapterView.setPullLoadEnable(true);
		// Pull-to-refresh stays off until the first result; setProgressVisible and setErrorVisible
		// turn it on.
		mAdapterView.setPullRefreshEnable(false);

		mAdapterView
				.setOnPullScrollListener(new PLA_AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(
							PLA_AbsListView mPLA_AbsListView, int mScrollState) {
						// 0: 滚动停止
						if (mScrollState == SCROLL_STATE_IDLE) {
							// The participate button is hidden during scrolling and shown again
							// once the list stops.
							activityParticipate.setVisibility(View.VISIBLE);
							// 滚动到接近最后一行
							if (mPLA_AbsListView.getLastVisiblePosition() >= mPLA_AbsListView
									.getCount() - 2) {
								onLoadMore();
							}
						} else {
							activityParticipate.setVisibility(View.GONE);
						}
					}

					@Override
					public void onScroll(PLA_AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

		activityNum = (TextView) activityHeaderView
				.findViewById(R.id.activity_num);

		mProgressLayout = (LinearLayout) findViewById(R.id.loading_dataprogress);
		mProgressLayoutFail = (LinearLayout) findViewById(R.id.loading_dataprogress_fail);
		mProgressLayoutFail.setOnClickListener(onClickLayoutListener);
		errorLayoutFail = (LinearLayout) findViewById(R.id.loading_data_error);
		errorLayoutFail.setOnClickListener(onClickLayoutListener);

		activityRule = (LinearLayout) activityHeaderView
				.findViewById(R.id.item_header);
		activityRule.setOnClickListener(onClickLayoutListener);

		mProgressBar = (ProgressBar) loadingDataView
				.findViewById(R.id.loading_datamore);
		mLoadingText = (TextView) loadingDataView
				.findViewById(R.id.loading_text);

		// The refreshing header is added first so it sits above the event header; it is removed
		// once a result or failure arrives.
		mAdapterView.addHeaderView(refreshingDataView);
		mAdapterView.addHeaderView(activityHeaderView);
		mAdapterView.addFooterView(loadingDataView);

		// The adapter shares kupaiInfoList.kupaiPostInfoList rather than a copy, so later changes
		// to that list reach the screen through notifyDataSetChanged.
		if (kupaiListAdapter == null) {
			kupaiListAdapter = new KupaiActivityContentAdapter(this,
					kupaiInfoList.kupaiPostInfoList, handler);
			mAdapterView.setAdapter(kupaiListAdapter);
		}

		if (kupaiListAdapter != null) {
			// Picture quality is read from KupaiHelper here and again on each resume, so the
			// adapter follows the current value.
			pictureQuality = KupaiHelper.getPictureQuality(this);
			kupaiListAdapter.setPictureQuality(pictureQuality);
		}
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

			@Override
			public void rightTitleBarIconOnClick() {
				// Same flow as the participate button: offline shows a dialog, a login is required
				// before opening ImageBrowserActivity, and aid and subject travel as extras.
				if (FileTypeUtil.isNetworkAvailable(KupaiActivityContentActivity.this)) {//网络可用
					if (Util.isLogin(KupaiActivityContentActivity.this)) {//非游客登录
						Intent intent = new Intent();
						intent.putExtra("fromKupai", true);// 酷拍列表点进来的
						intent.putExtra("specialtype", aid);
						intent.putExtra("specialname", subject);
						intent.setClass(KupaiActivityContentActivity.this, ImageBrowserActivity.class);
						startActivity(intent);
					} else {
						// This activity registers as the login listener, but its LoginSuccess and
						// LoginFailed callbacks do nothing, so the user has to tap again after
						// logging in.
						LoginActivity mLoginActivity = new LoginActivity(KupaiActivityContentActivity.this, false);
						mLoginActivity.setLoginListener(KupaiActivityContentActivity.this);
						mLoginActivity.Login();
					}
				} else {
					FileTypeUtil.showMsgDialog(KupaiActivityContentActivity.this, R.string.coolyou_network_connect_fail);
				}
			}

			@Override
			public void leftTitleBarIconOnClick() {
				finish();
			}

			@Override
			public void titleTextAreaOnClick() {
				// 双击标题栏时重建列表适配器
				click++;
				// A second tap within one second rebuilds the adapter on the same post list and
				// resets the counter.
				if (click >= 2) {
					kupaiListAdapter = new KupaiActivityContentAdapter(mContext, kupaiInfoList.kupaiPostInfoList, handler);
					mAdapterView.setAdapter(kupaiListAdapter);
					click = 0;
				}
				// Every tap schedules a reset after 1000 ms, so taps farther apart never reach
				// two.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						click = 0;
					}
				}, 1000);
			}
		});
		mTitleBar.setTitleText(getString(R.string.coolyou_kupai_special_detail));
	}

	protected void onResume() {
		// Clearing the last refresh time lets the first pull after returning pass the time check
		// in onRefresh.
		mRefreshTime = 0;
		if (kupaiListAdapter != null) {
			pictureQuality = KupaiHelper.getPictureQuality(this);
			kupaiListAdapter.setPictureQuality(pictureQuality);
		}
		super.onResume();
	}

	protected void onLoadingStartView() {
		LoadingViewGone();
		getKupaiList(false, true);
	}

	private void getKupaiList(boolean isRefresh, boolean isProgress) {
		// With isRefresh true, only the network is used and nothing is fetched while offline; with
		// false, the cached list is tried first and the network is used only when that list is
		// empty or the cache is stale.
		boolean isConnect = appState.isNetworkConnected();
		if (isRefresh) {
			if (isConnect) {
				if (isProgress) {
					showProgress();
				}
				// Cancelling the running task makes its sendMessage drop any late reply, so only
				// the newest request updates the list.
				if (mTask != null && !mTask.isCancelled()) {
					mTask.cancel(true);
					mTask = null;
				}
				linkErrorMode = true;
				mIsLoading = false;
				mTask = new GetDataAsyncTask();
				mTask.execute();
			}
		} else {
			// Starts a background read of the cache stored under "specialinfolist_" plus aid, the
			// same key used when saving in onDestroy.
			appState.creatCacheReadThread("specialinfolist_" + aid);

			// 等待缓存线程完成
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Object object = null;

			if (null != object && object instanceof KupaiInfoList) {
				KupaiInfoList tmp = (KupaiInfoList) object;
				kupaiInfoList.count = tmp.count;
				kupaiInfoList.userId = tmp.userId;
				kupaiInfoList.pageCount = tmp.pageCount;
				kupaiInfoList.curPageSize = tmp.curPageSize;
				if (tmp.kupaiPostInfoList != null && tmp.size() > 0) {
					kupaiInfoList.kupaiPostInfoList.addAll(tmp.kupaiPostInfoList);
				}
				kupaiInfoList.kupaiFrontcoverInfo = tmp.kupaiFrontcoverInfo;
			}

			// With no posts to show, linkErrorMode is cleared so a failure brings up the retry
			// layout; offline, setProgressVisible(false) on page 1 shows it immediately.
			if (kupaiInfoList == null
					|| kupaiInfoList.kupaiPostInfoList == null
					|| kupaiInfoList.kupaiPostInfoList.size() <= 0) {// 如果缓存无数据

				linkErrorMode = false;
				if (!isConnect) {// 网络异常的情况展示无网络视图
					setProgressVisible(false);
				} else {// 网络正常
					if (isProgress) {
						showProgress();
					}
					if (mTask != null && !mTask.isCancelled()) {
						mTask.cancel(true);
						mTask = null;
					}
					mIsLoading = false;
					mTask = new GetDataAsyncTask();
					mTask.execute();
				}
			} else {// 如果显示缓存内容

				// Passing null leaves the posts untouched and only resyncs mTotalPage and
				// REQUEST_PAGE from the list before redrawing.
				setKupaiData(null, 0);
				// 缓存过期刷新方案
				if (isConnect
						&& appState.isCacheDataFailure(
								"specialinfolist_" + aid, 1200000)) {
					if (mTask != null && !mTask.isCancelled()) {
						mTask.cancel(true);
						mTask = null;
					}
					REQUEST_PAGE = 1;
					linkErrorMode = true;
					mIsLoading = false;
					mTask = new GetDataAsyncTask();
					mTask.execute();
				} else {
					setProgressVisible(true);
				}
			}
		}
		// The offline dialog is shown on both paths, after any retry layout has been set.
		if (!isConnect) {
			FileTypeUtil.showMsgDialog(this,
					R.string.coolyou_network_connect_fail);
		}
	}

	/**
	 * Hides the list and both failure layouts so only the full-screen progress shows during a
	 * first load.
	 */
	private void showProgress() {
		LoadingViewGone();
		mAdapterView.setVisibility(View.INVISIBLE);
		errorLayoutFail.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the footer spinner and text shown during load-more.
	 */
	private void LoadingViewGone() {
		loadingDataView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The task is cancelled and queued messages removed so no result reaches this activity
		// after it is destroyed.
		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
			mTask = null;
		}
		if (kupaiListAdapter != null) {
			kupaiListAdapter.clearBitmapImage();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// CacheList is handed to the save thread under the same key the cache read uses in
		// getKupaiList.
		String fileName = "specialinfolist_" + aid;
		appState.creatCacheSaveThread(CacheList, fileName);
		super.onDestroy();
	}

	public void setKupaiData(ArrayList<KupaiPostInfo> mInfoList, int mTotal) {
		if (kupaiInfoList != null && kupaiInfoList.kupaiPostInfoList != null) {
			if (mInfoList != null) {
				// A first-page result replaces everything already shown, both in kupaiInfoList and
				// in the list view.
				if (REQUEST_PAGE == 1) {
					kupaiInfoList.clear();
					mAdapterView.clearItems();
					if (kupaiListAdapter != null) {
						kupaiListAdapter.notifyDataSetChanged();
					}
				}

				// mTotal is the count returned by KupaiInfoList.parse and is kept as the page
				// count.
				mTotalPage = Integer.valueOf(mTotal);
				kupaiInfoList.setPageCount(mTotalPage);
				int size = kupaiInfoList.size();
				// Posts are appended only when no post already shown has the same tid: with A and
				// B shown and A... wait, with A and B shown and B and C received, only C is added.
				// Only the posts present before this batch are compared.
				if (size > 0) {
					int size_ = mInfoList.size();
					for (int i = 0; i < size_; i++) {
						boolean isHasRepeat = true;
						for (int j = 0; j < size; j++) {
							if (kupaiInfoList.kupaiPostInfoList.get(j).tid
									.equals(mInfoList.get(i).tid)) {
								isHasRepeat = false;
								break;
							}
						}
						if (isHasRepeat) {
							kupaiInfoList.kupaiPostInfoList.add(mInfoList.get(i));
						}
					}
				} else {
					kupaiInfoList.kupaiPostInfoList.addAll(mInfoList);
				}
				// curPageSize stores the page just loaded, and REQUEST_PAGE is read back from it
				// below, so after a null call it matches the list.
				kupaiInfoList.curPageSize = REQUEST_PAGE;
				setKupaiPostList(kupaiInfoList, "specialinfolist_" + aid);
				setProgressVisible(true);
			}
			// These lines also run for a null list, which is how getKupaiList refreshes the view
			// from cached data.
			mTotalPage = kupaiInfoList.getPageCount();
			REQUEST_PAGE = kupaiInfoList.curPageSize;
			UpdateView();
		}
	}

	public void setKupaiPostList(KupaiInfoList list, String key) {
		// Queues the list object itself, so a later save writes whatever the list holds at that
		// time.
		if (null != list) {
			list.setCacheKey(key);
			CacheList.add(list);
		}
	}

	/**
	 * Handles code 70008: empty body, bad JSON or zero pages. Only the refreshing header is
	 * removed from the list.
	 */
	public void setErrorVisible() {// 异常视图显示
		// Marks the request finished before the layouts change, so pulls and load-more are
		// accepted again.
		mIsLoading = true;
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
		mAdapterView.setVisibility(View.GONE);
		mAdapterView.removeHeaderView(refreshingDataView);
		mAdapterView.setPullRefreshEnable(true);
		onLoadDataFinish();
		// On page 1 the error layout replaces the list; on a later page REQUEST_PAGE goes back by
		// one, e.g. a failed page 3 returns it to 2 so the next load-more asks for page 3 again.
		if (1 == REQUEST_PAGE) {
			errorLayoutFail.setVisibility(View.VISIBLE);
		} else {
			REQUEST_PAGE--;
			mAdapterView.setVisibility(View.VISIBLE);
			errorLayoutFail.setVisibility(View.GONE);
			FileTypeUtil.showMsgDialog(this, R.string.coolyou_kupai_fail_more);
		}
		if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
			loadingMoreEnd();
		} else {
			loadingDataEnd();
		}
	}

	/**
	 * true is the success path and only hides the retry layout; false is the failure path and
	 * reports according to REQUEST_PAGE and linkErrorMode.
	 */
	public void setProgressVisible(boolean isVisble) {
		mIsLoading = true;
		mProgressLayout.setVisibility(View.GONE);
		errorLayoutFail.setVisibility(View.GONE);
		mAdapterView.setVisibility(View.VISIBLE);
		mAdapterView.removeHeaderView(refreshingDataView);
		mAdapterView.setPullRefreshEnable(true);
		if (isVisble) {
			mProgressLayoutFail.setVisibility(View.GONE);
		} else {
			onLoadDataFinish();
			if (1 == REQUEST_PAGE) {
				if (linkErrorMode) {
					FileTypeUtil.showMsgDialog(this,
							R.string.coolyou_network_connect_fail);
				} else {
					mProgressLayoutFail.setVisibility(View.VISIBLE);
				}
			} else {
				// A failed later page is rolled back by one so the next load-more retries the same
				// page.
				REQUEST_PAGE--;
				FileTypeUtil.showMsgDialog(this,
						R.string.coolyou_kupai_fail_more);
			}
			if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
				loadingMoreEnd();
			} else {
				loadingDataEnd();
			}
		}
	}

	/**
	 * Ends both the pull and load-more indicators and stamps the header with the current time.
	 */
	private void onLoadDataFinish() {
		mAdapterView.stopRefresh();
		mAdapterView.stopLoadMore();
		mCurrentTime = Util.getCurrentTime();
		mAdapterView.setRefreshTime(mCurrentTime);
	}

	private void UpdateView() {
		onLoadDataFinish();
		// The adapter is created only if initView did not create one; otherwise it is handed the
		// current post list and redrawn.
		if (kupaiListAdapter == null) {
			kupaiListAdapter = new KupaiActivityContentAdapter(this,
					kupaiInfoList.kupaiPostInfoList, handler);
			mAdapterView.setAdapter(kupaiListAdapter);
		} else {
			kupaiListAdapter.setList(kupaiInfoList.kupaiPostInfoList);
			kupaiListAdapter.notifyDataSetChanged();
		}
		// More pages remain only when the server reported more than one and the last loaded page
		// is below that count.
		if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
			loadingMoreEnd();
		} else {
			loadingDataEnd();
		}
	}

	/**
	 * Shows only the footer text, with the spinner hidden.
	 */
	private void loadingMoreEnd() {
		loadingDataView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.VISIBLE);
	}

	private void loadingDataEnd() {
		loadingDataView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.VISIBLE);
	}

	@Override
	public void LoginSuccess() {
	}

	@Override
	public void LoginFailed() {
	}

	@Override
	public void onRefresh() {
		boolean isConnect = appState.isNetworkConnected();
		// Requires that no request is running and the network is up; otherwise the pull indicator
		// is stopped and an offline dialog is shown if needed.
		if (mIsLoading && isConnect
				&& System.currentTimeMillis() - mRefreshTime > 0) {
			LoadingViewGone();
			mRefreshTime = System.currentTimeMillis();

			if (kupaiInfoList != null) {
				int size = kupaiInfoList.size();
				if (size > 0) {
					kupaiList.clear();
					kupaiList.addAll(kupaiInfoList.getKupaiPostInfoList()
							.subList(
									0,
									size >= CACHE_SIZE ? CACHE_SIZE - 1 : size
											- 1));
				}
			}
			// Resetting to page 1 makes setKupaiData replace the list with the fresh first page.
			REQUEST_PAGE = 1;
			getKupaiList(true, false);
			mIsLoading = false;
		} else {
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(this,
						R.string.coolyou_network_connect_fail);
			}
		}
	}

	@Override
	public void onLoadMore() {
		boolean isConnect = appState.isNetworkConnected();
		// Requests the next page only when idle, online and below the page count, e.g. with 3
		// pages and REQUEST_PAGE at 2 it asks for page 3, and at 3 it stops.
		if (mIsLoading && REQUEST_PAGE < mTotalPage && mTotalPage != 1
				&& isConnect) {
			// The footer spinner shows until setKupaiData or a failure handler hides it.
			LoadingViewShow();
			REQUEST_PAGE++;
			getKupaiList(true, false);
			mIsLoading = false;
		} else {
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(this,
						R.string.coolyou_network_connect_fail);
			}
		}
	}

	@Override
	public void onLoadDownMore() {
	}

	private void LoadingViewShow() {
		loadingDataView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mLoadingText.setVisibility(View.VISIBLE);
		mLoadingText.setText(getString(R.string.coolyou_tip_loading));
	}

	private View.OnClickListener onClickLayoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Both failure layouts retry through the cache-then-network path used at startup.
			if (R.id.loading_data_error == id || R.id.loading_dataprogress_fail == id) {
				onLoadingStartView();
			}
			if (R.id.item_header == id) {// 活动规则
				// The rule screen opens with the url passed in the launching intent.
				KupaiHelper.StartRuleActivity(mContext, url);
			}
			if (R.id.activity_participate_bn == id) {// 参加本次活动
				if (FileTypeUtil.isNetworkAvailable(KupaiActivityContentActivity.this)) {//网络可用
					if (Util.isLogin(KupaiActivityContentActivity.this)) {//非游客登录
						Intent intent = new Intent();
						intent.putExtra("fromKupai", true);// 酷拍列表点进来的
						intent.putExtra("specialtype", aid);
						intent.putExtra("specialname", subject);
						intent.setClass(KupaiActivityContentActivity.this, ImageBrowserActivity.class);
						startActivity(intent);
					} else {
						LoginActivity mLoginActivity = new LoginActivity(KupaiActivityContentActivity.this, false);
						mLoginActivity.setLoginListener(KupaiActivityContentActivity.this);
						mLoginActivity.Login();
					}
				} else {
					FileTypeUtil.showMsgDialog(KupaiActivityContentActivity.this, R.string.coolyou_network_connect_fail);
				}
			}
		}
	};

	/**
	 * The background work only starts the HTTP call; results arrive through successListener, which
	 * reports them to the handler as messages.
	 */
	private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				if (!isCancelled()) {
					AsyncHttpGetData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		private void AsyncHttpGetData() {
			// A new client is created for each request and stored in the field, replacing any
			// earlier one.
			kupaiAsyncHttpClient = new KupaiAsyncHttpClient(false);
			kupaiAsyncHttpClient.setOnSuccessListener(new successListener());
			// The request sends the list type, event id, current REQUEST_PAGE and page size, along
			// with the stored cookies.
			kupaiAsyncHttpClient.kupaiPost(Util.addParams(KupaiHelper.REQUEST_URL),
					KupaiHelper.getReqParams("speciallist", aid, REQUEST_PAGE, REQUEST_PAGE_SIZE),
					FileTypeUtil.getCookies());
		}

		class successListener implements KupaiAsyncHttpClient.OnResultListener {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
				ArrayList<KupaiPostInfo> mdataList = new ArrayList<KupaiPostInfo>();
				String json = new String(response);
				// An empty body, a reply missing "publish", invalid JSON and a zero count from
				// parse all end in message 70008.
				if (!json.equals("")) {
					mdataList.clear();
					Message mSucMsg;
					try {
						JSONObject jsonObject = new JSONObject(json);
						String publish = jsonObject.getString("publish");
						int count = KupaiInfoList.parse(jsonObject, mdataList);
						if (count > 0) {
							// A success message carries the page count in arg1, the participant
							// count in arg2 and the parsed posts in obj.
							mSucMsg = handler.obtainMessage();
							mSucMsg.what = 70001;
							mSucMsg.arg1 = count;
							mSucMsg.arg2 = Integer.valueOf(publish);
							mSucMsg.obj = mdataList;
							sendMessage(mSucMsg);
						} else {
							Message mFailMsg = handler.obtainMessage();
							mFailMsg.what = 70008;
							sendMessage(mFailMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message mFailMsg = handler.obtainMessage();
						mFailMsg.what = 70008;
						sendMessage(mFailMsg);
					}
				} else {
					Message mFailMsg = handler.obtainMessage();
					mFailMsg.what = 70008;
					sendMessage(mFailMsg);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// A transport failure becomes message 70002, which MyHandler handles with
				// setProgressVisible(false).
				Message mFailMsg = handler.obtainMessage();
				mFailMsg.what = 70002;
				sendMessage(mFailMsg);
			}
		}

		private void sendMessage(Message msg) {
			// Replies from a cancelled task are dropped so they cannot overwrite a newer request.
			if (!isCancelled()) {
				handler.sendMessage(msg);
			}
		}
	}

	static class MyHandler extends Handler {
		/**
		 * Only a weak reference is held, so queued messages do not keep a finished activity alive;
		 * messages arriving after it is collected are ignored.
		 */
		private final WeakReference<Activity> mActivity;

		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final KupaiActivityContentActivity activity = (KupaiActivityContentActivity) mActivity
					.get();
			if (activity != null) {
				switch (msg.what) {
				case 70008:// 获取数据err
					activity.setErrorVisible();
					break;
				case 70002:// 请求失败
					activity.setProgressVisible(false);
					break;
				case 70001:// 获取数据成功
					ArrayList<KupaiPostInfo> mdataList = (ArrayList<KupaiPostInfo>) msg.obj;
					activity.setKupaiData(mdataList, msg.arg1);
					activity.setActivityNum(msg.arg2);
					break;
				case 70003:// 列表项点击
					// The adapter sends the author and tid in the Bundle and the row position in
					// arg1.
					Bundle mBundle = msg.getData();
					String author = mBundle.getString("author");// 作者
					String tid = mBundle.getString("tid");// 帖子tid
					int position = msg.arg1;
					KupaiHelper.StartTailActivity(activity, tid, position, author);
					break;
				case 70004:// 加入缓存列表
					if (activity.kupaiInfoList != null) {
						// Queues the current list for saving under this event's cache key.
						activity.setKupaiPostList(activity.kupaiInfoList,
								"specialinfolist_" + activity.aid);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 104 removes the post at kupai_position; result 101 with a non-empty recommend_add
		// marks that post. Positions outside the list are ignored.
		if (requestCode == 100 && resultCode == 104) {
			boolean save = false;
			int size = kupaiInfoList.size();
			int position = data.getIntExtra("kupai_position", -1);
			if (position >= 0 && position < size) {
				kupaiInfoList.kupaiPostInfoList.remove(position);
				save = true;
				kupaiListAdapter.notifyDataSetChanged();
			}
			// The changed list is queued again so the save in onDestroy writes the updated posts.
			if (save) {
				deleteCacheList();
				setKupaiPostList(kupaiInfoList, "specialinfolist_" + aid);
			}

		} else if (requestCode == 100 && resultCode == 101) {
			boolean save = false;
			int size = kupaiInfoList.size();
			int position = data.getIntExtra("kupai_position", -1);
			String recommend_add = data.getStringExtra("kupai_recommend_add");
			if (!StringUtil.isNullOrEmpty(recommend_add)) {
				if (position >= 0 && position < size) {
					kupaiInfoList.kupaiPostInfoList.get(position).recomment_flag = 1;
					kupaiInfoList.kupaiPostInfoList.get(position).recommend_add = recommend_add;
					save = true;
					kupaiListAdapter.notifyDataSetChanged();
				}
				if (save) {
					setKupaiPostList(kupaiInfoList, "specialinfolist_" + aid);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void deleteCacheList() {
	}
}
