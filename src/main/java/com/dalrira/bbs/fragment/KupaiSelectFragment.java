/*
 * Shows a paged list of featured posts under a cover-post header that can be praised, and keeps
 * the list in a keyed cache between loads. Loading starts in onLoadingStartView or refreshBitmap
 * and goes through getKupaiListCache, which restores the stored list, then one of the getKupaiList
 * overloads, which may start GetDataAsyncTask. The task's listener parses the JSON and sends a
 * what-coded Message to MyHandler, which calls setKupaiData, setProgressVisible or
 * setErrorVisible. setKupaiData merges a page into kupaiInfoList, saves it and calls UpdateView to
 * draw the header and footer. REQUEST_PAGE and mIsLoading are shared by onRefresh, onLoadMore and
 * the failure paths, which roll the page back.
 */
package com.dalrira.bbs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.nostra15.universalimageloader.core.imageaware.ImageNonViewAware;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CacheOperation;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.adapter.KupaiSelectAdapter;
import com.dalrira.bbs.data.KupaiAsyncHttpClient;
import com.dalrira.bbs.entity.KupaiInfoList;
import com.dalrira.bbs.entity.KupaiPostInfo;
import com.dalrira.bbs.service.ScrollToTop;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.KupaiHelper;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;
import com.dalrira.bbs.views.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XListView.IXListViewListener so the list's gestures call onRefresh and onLoadMore,
 * and ScrollToTop so a host can reset the list by binding a fresh adapter.
 */
public class KupaiSelectFragment extends BaseFragment implements XListView.IXListViewListener,
		ScrollToTop {
	protected static final String TAG = "FragmentSelection";
	/**
	 * Sent as the page size in every list request made by GetDataAsyncTask.
	 */
	private static int REQUEST_PAGE_SIZE = 20;// 一次的请求数量
	/**
	 * Upper bound on how many posts readCache and onRefresh copy into kupaiList; a 73-post list
	 * copies subList(0, 50), a 12-post list copies all 12.
	 */
	private static int CACHE_SIZE = 50;// 缓存数量

	private Context mContext;
	private CoolYouAppState appState;
	private XListView mAdapterView;
	private LinearLayout mProgressLayout;// 进度条
	private LinearLayout mProgressLayoutFail;// 失败时显示
	private LinearLayout errorLayoutFail;// 服务异常时显示
	private ProgressBar mProgressBar;
	private TextView mLoadingText;
	private LinearLayout mNoimgLayout;// 无图模式的显示布局

	/**
	 * Backing list for the adapter, which is built on its kupaiPostInfoList; this class mutates it
	 * in place (clear, addAll, add, remove) and never reassigns the field, so the adapter stays
	 * bound to it.
	 */
	private KupaiInfoList kupaiInfoList = new KupaiInfoList(); // 酷拍精选主列表
	/**
	 * Filled by readCache and onRefresh with at most CACHE_SIZE posts.
	 */
	private ArrayList<KupaiPostInfo> kupaiList = new ArrayList<KupaiPostInfo>(); // 酷拍精选缓存列表

	/**
	 * Works as a gate: onRefresh and onLoadMore only start a request while it is true, the request
	 * paths set it false, and setProgressVisible or setErrorVisible set it true again once a
	 * result is handled.
	 */
	private boolean mIsLoading = true; // 是否在加载数据
	private GetDataAsyncTask mTask; // 异步任务
	/**
	 * Page count from the last response or the restored cache; with REQUEST_PAGE it decides the
	 * footer, e.g. page 2 of 5 shows the more-text, page 5 of 5 shows an empty footer.
	 */
	private int mTotalPage = 0; // 列表总页数
	/**
	 * 1-based page sent in the next request; onLoadMore raises it before fetching and the failure
	 * paths lower it again for pages above 1, so a failed page is requested again on the next
	 * load.
	 */
	private int REQUEST_PAGE = 1; // 请求列表页
	private KupaiAsyncHttpClient kupaiAsyncHttpClient;
	private String mCurrentTime = null;
	/**
	 * Time of the last accepted refresh; onResume resets it to 0 and onRefresh only requires the
	 * clock to have moved past it.
	 */
	private long mRefreshTime;
	/**
	 * Chooses how setProgressVisible(false) reports a page-1 failure: true shows a network-failure
	 * dialog, false shows the tap-to-retry fail layout.
	 */
	private boolean linkErrorMode;

	private LinearLayout loadingDataView;
	private LinearLayout refreshingDataView;

	private String myUserID; // 我的ID

	private FrameLayout mFengmianLayout; // 封面和点赞部分
	/**
	 * Cover post drawn in the header; set by the network listener when a response has a non-empty
	 * frontcover object, re-read from kupaiInfoList in UpdateView, and changed in place by the
	 * praise click and resultListener.
	 */
	private KupaiPostInfo kupaiFrontcoverInfo = null;
	private KupaiSelectAdapter kupaiListAdapter;
	private ImageView fmImageView; // 封面图片
	private FrameLayout praiseLayout; // 点赞布局
	private TextView fmPraiseText; // 点赞数
	private RoundImageView fmUserNameInImg; // 用户图片
	private TextView fmUserNameText; // 用户名称
	private TextView fmUserFansText; // 用户粉丝数
	private TextView fmUserGradeText; // 用户等级
	private TextView fmUserVipText; // 用户级别名称

	/**
	 * Passed to the adapter and into the cover thumbnail URL; re-read from KupaiHelper in initView
	 * and onResume.
	 */
	private int pictureQuality = 100; // 图片质量

	/**
	 * Receives the task's result messages on the main thread; it holds this fragment only weakly.
	 */
	private final MyHandler handler = new MyHandler(this);

	/**
	 * Image display setting from the myinfo preferences; the value "3" shows the no-image layout
	 * and skips loading.
	 */
	private String bitmapType = ""; // 获取设置中图片设置
	/**
	 * Handed to appState's cache save thread; setKupaiPostList adds the list to it before each
	 * save.
	 */
	private ArrayList<Object> CacheList = new ArrayList<Object>();
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The loading views and the cover layout are inflated without a parent because initView
		// adds them to the list as header and footer rows.
		View view = inflater.inflate(R.layout.coolyou_kupai_select, container, false);
		refreshingDataView = (LinearLayout) inflater.inflate(R.layout.coolyou_loadingdataview, null);
		loadingDataView = (LinearLayout) inflater.inflate(R.layout.coolyou_loadingdataview, null);
		mFengmianLayout = (FrameLayout) inflater.inflate(R.layout.coolyou_kupai_fengmian_layout, null);
		mNoimgLayout = (LinearLayout) view.findViewById(R.id.kupai_noimg_layout);
		getResources().getColor(R.color.coolyou_kupai_text_p_color);
		// Must run before the check below, since initView is where bitmapType is read from
		// preferences.
		initView(view);

		// In no-image mode nothing is loaded; otherwise loading starts with the stored list
		// allowed.
		if ("3".equals(bitmapType)) {
			mNoimgLayout.setVisibility(View.VISIBLE);
		} else {
			mAdapterView.setVisibility(View.VISIBLE);
			mNoimgLayout.setVisibility(View.GONE);
			onLoadingStartView(true);
		}
		return view;
	}

	@Override  
	public void onCreate(Bundle savedInstanceState)
	{
	   super.onCreate(savedInstanceState);
	   // mContext and appState are set here, before onCreateView runs, because initView reads
	   // preferences through mContext and the load paths use appState.
	   appState = CoolYouAppState.getInstance();	
	   mContext = getActivity();	   
	}

	private void initView(View view) {
		SharedPreferences mSharePrefs = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		// 获取我的ID
		myUserID = mSharePrefs.getString("uid", "unLogin");
		// 图片显示设置
		bitmapType = mSharePrefs.getString("bitmapType", "0");

		mAdapterView = (XListView) view.findViewById(R.id.select_content);
		mAdapterView.setXListViewListener(this);
		// Pull-to-load is on but its footer hidden, since paging is driven by the scroll listener
		// and the own loadingDataView footer; pull-to-refresh stays off until setProgressVisible
		// or setErrorVisible enables it after the first load.
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.hidePullLoad(true);
		mAdapterView.setPullRefreshEnable(false);

		mAdapterView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (kupaiListAdapter != null) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// When scrolling stops within 5 rows of the end (headers and footer
						// counted), the next page is asked for and onLoadMore checks whether one
						// is left; with 2 headers, 20 posts and 1 footer the count is 23, so
						// stopping at position 18 or later triggers it.
						if (view.getLastVisiblePosition() >= (view.getCount() - 5)) {
							onLoadMore();
						}
					}
					// The adapter is told about flings; when any other state is reached the flag
					// is cleared and the rows are redrawn.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						kupaiListAdapter.setStateFling(true);
					} else {
						kupaiListAdapter.setStateFling(false);
						kupaiListAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mProgressLayout = (LinearLayout) view.findViewById(R.id.loading_dataprogress);
		mProgressLayoutFail = (LinearLayout) view.findViewById(R.id.loading_dataprogress_fail);
		mProgressLayoutFail.setOnClickListener(onClickLayoutListener);
		errorLayoutFail = (LinearLayout) view.findViewById(R.id.loading_data_error);
		errorLayoutFail.setOnClickListener(onClickLayoutListener);
		mProgressBar = (ProgressBar) loadingDataView.findViewById(R.id.loading_datamore);
		mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);

		// 封面和点赞部分
		fmImageView = (ImageView) mFengmianLayout.findViewById(R.id.iv_fengmian);
		praiseLayout = (FrameLayout) mFengmianLayout.findViewById(R.id.text_praise_layout);
		fmPraiseText = (TextView) mFengmianLayout.findViewById(R.id.tv_text_praise);
		fmUserNameInImg = (RoundImageView) mFengmianLayout.findViewById(R.id.user_name_in_img);
		fmUserNameInImg.setOnClickListener(onClickLayoutListener);
		fmUserNameText = (TextView) mFengmianLayout.findViewById(R.id.user_name_text);
		fmUserFansText = (TextView) mFengmianLayout.findViewById(R.id.user_fans_text);
		fmUserGradeText = (TextView) mFengmianLayout.findViewById(R.id.user_grade_text);
		fmUserVipText = (TextView) mFengmianLayout.findViewById(R.id.user_vip_text);

		// The refreshing view is the first header, so removing it later leaves the cover as the
		// top row; the headers and footer are added before setAdapter below.
		mAdapterView.addHeaderView(refreshingDataView);
		mAdapterView.addHeaderView(mFengmianLayout);
		mAdapterView.addFooterView(loadingDataView);

		// 赞
		praiseLayout.setOnClickListener(new View.OnClickListener() {

			private TextView mExcellentTextView;

			@Override
			public void onClick(View v) {
				// Praise is applied before the server answers: when logged in, not the author and
				// not yet praised, the text and flag change at once and resultListener undoes them
				// if the request fails.
				if (kupaiFrontcoverInfo == null) {
					return;
				}
				if (Util.isLogin(appContext)) {
					if (!myUserID.equals(kupaiFrontcoverInfo.uid)) {
						if (kupaiFrontcoverInfo.recomment_flag == 0) {
							mExcellentTextView = fmPraiseText;

							HashMap<String, String> map = new HashMap<String, String>();
							map.put(getResources().getString(R.string.coolyou_postid), kupaiFrontcoverInfo.tid);
							// Analytics event keyed by the post id.
							MobclickAgent.onEvent(mContext, "kupaiMainFmExc", map);

							String mTid = kupaiFrontcoverInfo.tid;
							KupaiAsyncHttpClient mExcellentQuest = new KupaiAsyncHttpClient(true);
							mExcellentQuest.setOnSuccessListener(new resultListener());
							mExcellentQuest.kupaiPost(KupaiHelper.REQUEST_URL,
									KupaiHelper.getPraiseReqParams("laud", mTid), FileTypeUtil.getCookies());

							mExcellentTextView.setBackgroundResource(R.drawable.coolyou_kupai_praise_sel);
							// Shows recommend_add plus one without storing it, e.g. "12" displays
							// 13 while recommend_add stays "12" until setExcellentNum commits it;
							// parseInt throws on a non-numeric count.
							String recommsum = String.valueOf((Integer.parseInt(kupaiFrontcoverInfo.recommend_add) + 1));
							mExcellentTextView.setText(recommsum);

							// The popup is placed at the praise text's screen position and a
							// Handler on the current thread dismisses it after 1000 ms.
							int location[] = new int[2];
							mExcellentTextView.getLocationOnScreen(location);
							LinearLayout favoriteLayout = (LinearLayout) LayoutInflater.from(mContext)
									.inflate(R.layout.coolyou_kupai_excellent, null);
							final PopupWindow window = new PopupWindow(favoriteLayout,
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							window.setAnimationStyle(R.style.AnimationExcllent_kupai);
							window.setFocusable(false);
							window.update();
							window.showAtLocation(mExcellentTextView, Gravity.NO_GRAVITY, location[0], location[1]);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									window.dismiss();
								}
							}, 1000);
							// Set at once so a second tap before the response shows the
							// already-praised dialog instead of sending another request.
							kupaiFrontcoverInfo.recomment_flag = 1;
						} else {
							FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_have_praise);
						}
					} else {
						// 给自己的帖子点赞(不能赞)
						FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_no_praise);
					}
				} else {
					// 未登录
					FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_reply_notlogin);
				}
			}
		});

		// 封面
		fmImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the post with position -1, the value onActivityResult treats as the cover
				// when a praise count comes back.
				if (kupaiFrontcoverInfo != null && !StringUtil.isNullOrEmpty(kupaiFrontcoverInfo.tid)) {
					String tid = kupaiFrontcoverInfo.tid;
					String author = kupaiFrontcoverInfo.author;
					KupaiHelper.StartTailActivity(getActivity(), tid, -1, author);
				}
			}
		});

		// onDestroyView nulls the adapter, so a recreated view builds a new one on the same
		// backing list.
		if (kupaiListAdapter == null) {
			kupaiListAdapter = new KupaiSelectAdapter(mContext, kupaiInfoList.kupaiPostInfoList, handler);
			mAdapterView.setAdapter(kupaiListAdapter);
		}

		if (mContext != null && kupaiListAdapter != null) {
			pictureQuality = KupaiHelper.getPictureQuality(appContext);
			kupaiListAdapter.setPictureQuality(pictureQuality);
		}
	}
	// /*************************精选列表相关*************************/

	/**
	 * 酷拍精选开始加载
	 */
	private void onLoadingStartView(boolean isCache) {
		// Always a non-refresh load that may show the progress layout; isCache decides whether the
		// stored list is restored first.
		getKupaiListCache(false, isCache, true);// 获取列表
	}

	/** 填充数据 */
	private void setKupaiData(ArrayList<KupaiPostInfo> mInfoList, int count, KupaiPostInfo kupaiFrontcoverInfo) {
		// With mInfoList null (the cache-restore path) only the counters are read back from
		// kupaiInfoList and the view redrawn.
		if (kupaiInfoList == null || kupaiInfoList.kupaiPostInfoList == null)
			return;

		if (kupaiFrontcoverInfo != null) {
			kupaiInfoList.kupaiFrontcoverInfo = kupaiFrontcoverInfo;
		}

		if (mInfoList != null) {
			// Page 1 replaces the list; later pages are appended.
			if (REQUEST_PAGE == 1) {
				kupaiInfoList.clear();
				if (kupaiListAdapter != null) {
					kupaiListAdapter.notifyDataSetChanged();
				}
			}
			mTotalPage = count;
			kupaiInfoList.setPageCount(mTotalPage);
			int size = kupaiInfoList.size();
			if (size > 0) {
				int newSize = mInfoList.size();
				for (int i = 0; i < newSize; i++) {
					// A new post is added only when none of the posts present before this merge
					// has its tid, so overlapping pages don't repeat rows; existing tids {a, b}
					// with incoming {b, c} add only c.
					boolean isHasRepeat = true;
					for (int j = 0; j < size; j++) {
						if (kupaiInfoList.kupaiPostInfoList.get(j).tid.equals(mInfoList.get(i).tid)) {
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

			// curPageSize holds the current page number, which is saved with the list and restored
			// by getKupaiListCache.
			kupaiInfoList.curPageSize = REQUEST_PAGE;
			// 保存到缓存
			setKupaiPostList(kupaiInfoList, "selectlist");
			setProgressVisible(true);
		}
		// Reading the counters back keeps mTotalPage and REQUEST_PAGE in step with kupaiInfoList
		// on both the network and cache paths.
		mTotalPage = kupaiInfoList.getPageCount();
		REQUEST_PAGE = kupaiInfoList.curPageSize;
		UpdateView();// 更新界面
	}

	private void UpdateView() {

		// Redraws the cover header from kupaiInfoList, updates or creates the adapter and sets the
		// footer; onResume calls it too.
		onLoadDataFinish();
		KupaiPostInfo info = kupaiInfoList.kupaiFrontcoverInfo;
		kupaiFrontcoverInfo = kupaiInfoList.kupaiFrontcoverInfo;

		// UI
		if (info != null) {
			if (!"".equals(info.imgurl)) {
				int width = info.width;
				int height = info.height;
				// Thumbnail size is scaled by 3/4, then by 4/5 until both sides are at most 720:
				// 1080x1920 becomes 810x1440, 648x1152, 518x921, 414x736, then 331x588.
				width = width * 3 / 4;
				height = height * 3 / 4;
				// 缩小到720以内
				while (width > 720 || height > 720) {
					width = width * 4 / 5;
					height = height * 4 / 5;
				}
				String url = KupaiHelper.KuyunCreateBreviary(appContext, info.imgurl, width, height, pictureQuality,true); // 缓存中的图片
				// Loaded without a target view; the listener sets a placeholder while loading or
				// on failure and the center-cropped bitmap on success.
				appState.mBlockImages.DisplaySpecialImage(url, new ImageNonViewAware(new ImageSize(width, height), ViewScaleType.CROP), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (fmImageView != null) {
							fmImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							fmImageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (fmImageView != null) {
							fmImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							fmImageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom, Drawable bitmapDrawable) {
						if (fmImageView != null) {
							if (loadedImage != null) {
								fmImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								fmImageView.setImageBitmap(loadedImage);
							}
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			} else {
				fmImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				fmImageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
			}

			if (!StringUtil.isNullOrEmpty(info.recommend_add)) {
				fmPraiseText.setText(info.recommend_add);
				// Flag 1 shows the selected background and 0 the normal one; any other value
				// leaves the current look.
				if (info.recomment_flag == 1) {
					fmPraiseText.setSelected(true);
					fmPraiseText.setBackgroundResource(R.drawable.coolyou_kupai_praise_sel);
				} else if (info.recomment_flag == 0) {
					fmPraiseText.setSelected(false);
					fmPraiseText.setBackgroundResource(R.drawable.coolyou_kupai_praise_n);
				}
			}
			String SenderImageUrl = info.headerImgUrl;
			if (!"".equals(SenderImageUrl)) {
				appState.mBlockImages.SynDisplayImage(SenderImageUrl, new ImageViewAware(fmUserNameInImg));
			} else {
				Bitmap mLocatbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coolyou_head_default);
				if (mLocatbitmap != null)
					fmUserNameInImg.setImageBitmap(mLocatbitmap);
			}

			fmUserNameText.setText(info.author);

			String strFansNum = "";
			// The literal string "null" counts as missing; any other non-numeric value makes
			// parseInt throw.
			if ((info.fansNum != null) && (!"null".equals(info.fansNum))) {
				int fanNum = Integer.parseInt(info.fansNum);
				strFansNum = Util.convertNum(fanNum);
			}

			String userFansText = mContext.getResources().getString(R.string.coolyou_kupai_fans, strFansNum);
			fmUserFansText.setText(userFansText);
			String userGradeText = mContext.getResources().getString(R.string.coolyou_kupai_grade, info.userGrade);
			fmUserGradeText.setText(userGradeText);
			fmUserVipText.setText(info.groupType);
		}

		if (kupaiListAdapter == null) {
			kupaiListAdapter = new KupaiSelectAdapter(mContext, kupaiInfoList.kupaiPostInfoList, handler);
			mAdapterView.setAdapter(kupaiListAdapter);
		} else {
			kupaiListAdapter.notifyDataSetChanged();
		}

		// The more-text appears only when there is more than one page and the current page is not
		// the last.
		if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
			loadingMoreEnd();
		} else {
			loadingDataEnd();
		}

	}

	/** 加载完成后处理 */
	private void loadingMoreEnd() {
		// Footer when another page exists: spinner hidden, more-text shown; the try covers
		// getString, which throws when the fragment is not attached.
		try {
			if (loadingDataView != null)
				loadingDataView.setVisibility(View.VISIBLE);
			if (mProgressBar != null)
				mProgressBar.setVisibility(View.GONE);
			if (mLoadingText != null) {
				mLoadingText.setVisibility(View.VISIBLE);
				String strMore = getString(R.string.coolyou_xlistview_footer_more);
				if (strMore != null)
					mLoadingText.setText(strMore);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadingDataEnd() {
		// Footer when no page is left: visible but empty.
		try {
			if (loadingDataView != null)
				loadingDataView.setVisibility(View.VISIBLE);

			if (mProgressBar != null)
				mProgressBar.setVisibility(View.GONE);

			if (mLoadingText != null)
				mLoadingText.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 设置LoadingView进度条显示 */
	private void LoadingViewShow() {
		// Footer while a next page loads: spinner and loading text.
		if (loadingDataView != null)
			loadingDataView.setVisibility(View.VISIBLE);
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
		if (mLoadingText != null) {
			mLoadingText.setVisibility(View.VISIBLE);
			String strTip = getString(R.string.coolyou_tip_loading);
			if (strTip != null)
				mLoadingText.setText(strTip);
		}
	}

	/** 设置LoadingView进度条隐藏 */
	private void LoadingViewGone() {
		// Unlike the footer methods above it has no null checks, so initView must have run.
		loadingDataView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
	}

	/** 正在加载数据，显示进度条 */
	private void showProgress() {
		// Full-screen progress for a first load; the list is made INVISIBLE rather than GONE and
		// both failure layouts are hidden.
		LoadingViewGone();
		mAdapterView.setVisibility(View.INVISIBLE);
		mProgressLayoutFail.setVisibility(View.GONE);
		errorLayoutFail.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
	}

	/** 设置服务异常等显示页面 **/
	private void setErrorVisible() {
		// Handles an empty, unparsable or zero-count response: reopens the gate, drops the
		// refreshing header and enables pull-to-refresh.
		mIsLoading = true;
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
		mAdapterView.setVisibility(1 == REQUEST_PAGE ? View.GONE : View.VISIBLE);
		mAdapterView.removeHeaderView(refreshingDataView);
		mAdapterView.setPullRefreshEnable(true);
		onLoadDataFinish();

		// A page-1 failure shows the error layout in place of the list; a later page is rolled
		// back, e.g. failing page 3 leaves REQUEST_PAGE at 2 so onLoadMore asks for 3 again.
		if ((1 == REQUEST_PAGE)) {
			errorLayoutFail.setVisibility(View.VISIBLE);
		} else {
			REQUEST_PAGE--;
			errorLayoutFail.setVisibility(View.GONE);
			FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_fail_more);
		}

		if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
			// 有下一页
			loadingMoreEnd();
		} else {
			// 没有下一页
			loadingDataEnd();
		}
	}

	/**
	 * 设置列表显示布局
	 * 
	 * @param IsVisble
	 *            是否有数据
	 */
	private void setProgressVisible(boolean IsVisble) {
		// true follows a successful merge or a load that needs no fetch; false follows a request
		// failure, or no stored posts while offline.
		mIsLoading = true;
		mProgressLayout.setVisibility(View.GONE);
		errorLayoutFail.setVisibility(View.GONE);
		mAdapterView.setVisibility(View.VISIBLE);
		mAdapterView.removeHeaderView(refreshingDataView);
		mAdapterView.setPullRefreshEnable(true);
		if (IsVisble) {
			mProgressLayoutFail.setVisibility(View.GONE);
		} else {
			onLoadDataFinish();
			// The same page-1 versus later-page split as setErrorVisible, with linkErrorMode
			// choosing dialog or fail layout for page 1.
			if (1 == REQUEST_PAGE) {
				if (linkErrorMode) {
					FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
				} else {
					mProgressLayoutFail.setVisibility(View.VISIBLE);
				}
			} else {
				REQUEST_PAGE--;
				FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_fail_more);
			}
			if (mTotalPage > 1 && REQUEST_PAGE < mTotalPage) {
				// 有下一页
				loadingMoreEnd();// 加载下一页完毕
			} else {
				// 没有下一页
				loadingDataEnd();
			}
		}
	}

	/**
	 * 列表加载完成..
	 */
	private void onLoadDataFinish() {
		// Stops both pull indicators and stamps the current time as the refresh time.
		mAdapterView.stopRefresh();
		mAdapterView.stopLoadMore();
		mCurrentTime = Util.getCurrentTime();
		mAdapterView.setRefreshTime(mCurrentTime);
	}

	/**
	 * 列表保存..
	 */
	private void setKupaiPostList(KupaiInfoList list, final String key) {
		// The save thread is always given "selectlist"; the key argument only reaches the list
		// through setCacheKey.
		if (list != null) {
			list.setCacheKey(key);
			CacheList.add(list);
			appState.creatCacheSaveThread(CacheList, "selectlist");
		}
	}

	/**
	 * 读取精选列表缓存..
	 */
	private void readCache() {
		// Copies the stored cover into kupaiInfoList and up to CACHE_SIZE stored posts into
		// kupaiList; the posts in kupaiInfoList stay as they are.
		CacheOperation.CacheThread cacheThread = appState.creatCacheReadThread("selectlist");
		try {
			// After 100 ms, getReadSer waits for the read thread to end and returns its result.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Serializable list = cacheThread.getReadSer();
		KupaiInfoList tmp = null;
		// instanceof is false for null, so the null test adds nothing but clarity.
		if (list != null && list instanceof KupaiInfoList) { // 判断读取到的不为空
			tmp = (KupaiInfoList) list;
		}
		if (tmp != null && tmp.kupaiPostInfoList != null && tmp.size() > 0) {
			if (kupaiList != null) {
				kupaiInfoList.kupaiFrontcoverInfo = tmp.kupaiFrontcoverInfo;
				int size = tmp.size();
				if (size > 0) {
					kupaiList.clear();
					kupaiList.addAll(tmp.getKupaiPostInfoList().subList(0, size >= CACHE_SIZE ? CACHE_SIZE : size));
				}
			}
		}
	}

	/**
	 * @param isConnect 是否已连接
	 * @param isCache 是否读取缓存
	 */
	private void getKupaiList(boolean isRefresh, boolean isConnect, boolean isCache) {

		// Fetches only when connected and either appState reports the stored "selectlist" stale
		// for the 1200000 argument or this is a refresh; otherwise it only reads the stored list.
		if (isConnect && (appState.isCacheDataFailure("selectlist", 1200000) || isRefresh)) {
			mIsLoading = false;
			if (!isRefresh && isCache) {
				// 从缓存中拿数据
				readCache();
			}

			// Any running task is cancelled first, and sendMessage drops messages from a cancelled
			// task, so only the newest request reaches the handler.
			if (mTask != null && !mTask.isCancelled()) {
				mTask.cancel(true);
				mTask = null;
			}
			mTask = new GetDataAsyncTask();
			mTask.execute();
		} else {
			// 取缓存
			readCache();
		}
	} 

	/**
	 * Used after the stored list is shown: fetches page 1 when online and stale, otherwise keeps
	 * the shown list and settles the layouts through setProgressVisible(true).
	 */
	private void getKupaiList(boolean isConnect, boolean isCache) {

		if (isConnect && appState.isCacheDataFailure("selectlist", 1200000)) {
			REQUEST_PAGE = 1;
			mIsLoading = false;
			if (isCache) {
				// 从缓存中拿数据
				readCache();
			}

			if (mTask != null && !mTask.isCancelled()) {
				mTask.cancel(true);
				mTask = null;
			}
			mTask = new GetDataAsyncTask();
			mTask.execute();
		} else {
			setProgressVisible(true);
		}
	}

	/**
	 * Entry point for every load. isRefresh true (refresh and load-more) goes straight to the
	 * three-argument getKupaiList with the current REQUEST_PAGE; false first restores the stored
	 * list.
	 */
	private void getKupaiListCache(boolean isRefresh, boolean isCache, boolean isProgress) {
		boolean isConnect = appState.isNetworkConnected();
		if (isRefresh) {
			if (isProgress) {
				showProgress();// 加载框加载进度条
			}
			linkErrorMode = true;
			getKupaiList(isRefresh, isConnect, isCache);// 取列表
		} else {
			// With isRefresh and isCache both false nothing is loaded; only the offline dialog
			// below can appear.
			if (isCache) {
				Serializable list = appState.readObject("selectlist");
				if (list != null && list instanceof KupaiInfoList) { // 判断读取到的不为空
					KupaiInfoList tmp = (KupaiInfoList) list;
					// Values are copied into the existing kupaiInfoList rather than replacing it,
					// because the adapter holds its post list.
					kupaiInfoList.count = tmp.count;
					kupaiInfoList.userId = tmp.userId;
					kupaiInfoList.pageCount = tmp.pageCount;
					kupaiInfoList.curPageSize = tmp.curPageSize;
					if (tmp.kupaiPostInfoList != null && tmp.size() > 0) {
						kupaiInfoList.kupaiPostInfoList.clear();
						kupaiInfoList.kupaiPostInfoList.addAll(tmp.kupaiPostInfoList);
					}
					kupaiInfoList.kupaiFrontcoverInfo = tmp.kupaiFrontcoverInfo;
				}

				// With stored posts they are shown at once and page 1 is fetched only if stale;
				// without them, offline shows the fail state and online fetches behind the
				// progress layout.
				if (kupaiInfoList != null && kupaiInfoList.kupaiPostInfoList != null && kupaiInfoList.kupaiPostInfoList.size() > 0) {
					setKupaiData(null, 0, null);
					linkErrorMode = true;
					getKupaiList(isConnect, isCache);// 取列表
				} else {
					linkErrorMode = false;
					if (!isConnect) {
						setProgressVisible(false);
					} else {
						if (isProgress) {
							showProgress();// 加载框加载进度条
						}
						// isRefresh is false in this branch, so this passes true, forcing a fetch
						// whatever the staleness check says and skipping readCache.
						getKupaiList(isRefresh ? false : true, isConnect, isCache);// 取列表
					}
				}
			}
		}

		// Shown whenever offline, on top of any failure state set above.
		if (!isConnect) {
			FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
		}
	}

	@Override
	public void onResume() {
		// Resets the refresh throttle and re-reads the picture quality, redrawing the list and
		// header; skipped until the adapter exists.
		mRefreshTime = 0;

		if (mContext != null && kupaiListAdapter != null) {
			pictureQuality = KupaiHelper.getPictureQuality(appContext);
			kupaiListAdapter.setPictureQuality(pictureQuality);
			kupaiListAdapter.notifyDataSetChanged();
			UpdateView();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Cancels the task and drops queued messages so no result reaches the destroyed views; the
		// adapter is released so initView builds a new one.
		super.onDestroyView();
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (kupaiListAdapter != null) {
			kupaiListAdapter.clearBitmapImage();
			kupaiListAdapter = null;
		}
	}

	@Override
	public void onRefresh() {
		boolean isConnect = appState.isNetworkConnected();

		// Runs only with the gate open, a connection, and the clock past the last refresh; it
		// hides the footer, resets to page 1 and fetches without the progress layout.
		if (mIsLoading && isConnect && System.currentTimeMillis() - mRefreshTime > 0) {
			LoadingViewGone();
			mRefreshTime = System.currentTimeMillis();
			if (kupaiInfoList != null) {
				int size = kupaiInfoList.size();
				if (size > 0) {
					kupaiList.clear();
					kupaiList.addAll(kupaiInfoList.getKupaiPostInfoList().subList(0, size >= CACHE_SIZE ? CACHE_SIZE : size));
				}
			}
			REQUEST_PAGE = 1;
			getKupaiListCache(true, false, false);// 取列表
			// The result arrives later through the handler, which reopens the gate.
			mIsLoading = false;
		} else {
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
			}
		}
	}

	@Override
	public void onLoadMore() {
		boolean isConnect = appState.isNetworkConnected();
		// Needs an open gate, a next page and a connection; page 2 of 5 requests page 3, while
		// page 5 of 5 only stops the indicators.
		if (mIsLoading && REQUEST_PAGE < mTotalPage && mTotalPage != 1 && isConnect) {
			LoadingViewShow();
			REQUEST_PAGE++;
			getKupaiListCache(true, false, false);// 取列表
			mIsLoading = false;
		} else {
			onLoadDataFinish();
			if (!isConnect) {
				FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
			}
		}
	}

	@Override
	public void onLoadDownMore() {

	}

	/**
	 * Shared by both failure layouts, which restart a load from the stored list, and the cover
	 * avatar, which opens the author's profile when online and the uid is not empty.
	 */
	private View.OnClickListener onClickLayoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.loading_data_error:
			case R.id.loading_dataprogress_fail:
				onLoadingStartView(true);
				break;
			case R.id.user_name_in_img:
				KupaiPostInfo info = kupaiInfoList.kupaiFrontcoverInfo;
				if (info == null)
					break;
				String uid = info.uid;
				if (!FileTypeUtil.isNetworkAvailable(appContext)) {
					Toast toast = Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT);
					toast.show();
				} else {
					if (uid != null && !uid.equals("")) {
						Intent intent = new Intent();
						intent.setClass(mContext, FansInfoActivity.class);
						intent.putExtra("uid", uid);
						mContext.startActivity(intent);
					}
				}
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 104 removes the post at the returned position; a missing extra gives -1 and,
		// like any out-of-range value, changes nothing.
		if (requestCode == 100 && resultCode == 104) {
			boolean isChange = false;
			int size = kupaiInfoList.size();
			int position = data.getIntExtra("kupai_position", -1);
			if (position >= 0 && position < size) {
				kupaiInfoList.kupaiPostInfoList.remove(position);
				isChange = true;
				kupaiListAdapter.notifyDataSetChanged();
			}

			if (isChange) {
				// Clears the "mykupailist" file cache, then saves the shortened list under
				// "selectlist".
				deleteCacheList();
				setKupaiPostList(kupaiInfoList, "selectlist");
			}

		} else if (requestCode == 100 && resultCode == 101) {

			// Result code 101 with a non-empty count marks a post praised: a position in range
			// updates that list post, -1 updates the cover, and the default -2 does nothing.
			boolean isChange = false;
			int size = kupaiInfoList.size();

			int position = data.getIntExtra("kupai_position", -2);
			String recommend_add = data.getStringExtra("kupai_recommend_add");
			if (!StringUtil.isNullOrEmpty(recommend_add)) {
				if (position >= 0 && position < size) {
					kupaiInfoList.kupaiPostInfoList.get(position).recomment_flag = 1;
					kupaiInfoList.kupaiPostInfoList.get(position).recommend_add = recommend_add;
					isChange = true;
					kupaiListAdapter.notifyDataSetChanged();
				} else if (position == -1) {
					kupaiFrontcoverInfo.recomment_flag = 1;
					kupaiFrontcoverInfo.recommend_add = recommend_add;
					isChange = true;
				}
				if (isChange) {
					setKupaiPostList(kupaiInfoList, "selectlist");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void deleteCacheList() {
		final String key = "mykupailist";
		appState.clearFileCache(key);
	}

	/**
	 * Server answer to the cover praise sent by the praise click.
	 */
	class resultListener implements KupaiAsyncHttpClient.OnResultListener {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			// A failed request undoes the early praise: flag back to 0, stored count shown, normal
			// background.
			if (kupaiFrontcoverInfo != null) {
				kupaiFrontcoverInfo.recomment_flag = 0;
				fmPraiseText.setText(kupaiFrontcoverInfo.recommend_add);
				fmPraiseText.setBackgroundResource(R.drawable.coolyou_kupai_praise_n);
			}
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] mByte) {
			String excellentInfo = new String(mByte);
			if (!excellentInfo.equals("")) {
				try {
					JSONObject jsonObj = new JSONObject(excellentInfo);
					String message = jsonObj.optString("message");
					String result = jsonObj.optString("result");
					Log.d(TAG, message);
					if (result.equals("0"))// 在指定帖子上已赞过，重复赞直接返回所有的赞数
					{
						FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_have_praise);
						// Already praised on the server: the text is marked selected without
						// adding to the count, unless it is already selected.
						if (!fmPraiseText.isSelected()) {
							setExcellentNum(false);
						}
					} else if (result.equals("1"))// 发表赞
					{
						// Result 1 commits the increment that the click only displayed.
						if (setExcellentNum(true))
							;
					} else if (result.equals("2"))// 自己不要赞自己
					{
						FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_no_praise);
					} else {
						// Any other result shows the server's own message.
						FileTypeUtil.showMsgDialogBottom(mContext, message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * With isChange true it stores and shows recommend_add plus one ("12" becomes "13"); either
	 * way it marks the text selected and saves the list. Returns false when there is no cover, tid
	 * or text view.
	 */
	private boolean setExcellentNum(boolean isChange) {
		boolean ret = false;
		if (kupaiFrontcoverInfo != null && !StringUtil.isNullOrEmpty(kupaiFrontcoverInfo.tid)) {
			int excelNum = Integer.valueOf(kupaiFrontcoverInfo.recommend_add) + 1;
			if (fmPraiseText != null) {
				if (isChange) {
					fmPraiseText.setText("" + excelNum);
					kupaiFrontcoverInfo.recommend_add = String.valueOf(excelNum);
				}
				fmPraiseText.setSelected(true);

				setKupaiPostList(kupaiInfoList, "selectlist");
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * The background step only issues the request; results are delivered through successListener,
	 * which posts Messages to handler, and onPostExecute adds nothing.
	 */
	private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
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

		/** 异步post请求 **/
		private void AsyncHttpGetData() {
			// A new client per request; the page sent is REQUEST_PAGE as it stands when this runs.
			kupaiAsyncHttpClient = new KupaiAsyncHttpClient(false);
			kupaiAsyncHttpClient.setOnSuccessListener(new successListener());
			kupaiAsyncHttpClient.kupaiPost(Util.addParams(KupaiHelper.REQUEST_URL), KupaiHelper.getReqParams("populecoolpy", REQUEST_PAGE, REQUEST_PAGE_SIZE),
					FileTypeUtil.getCookies());
		}

		/**
		 * Drops the message once the task is cancelled, as after a newer request or onDestroyView.
		 */
		private void sendMessage(Message msg) {
			if (!isCancelled()) {
				handler.sendMessage(msg);
			}
		}

		class successListener implements KupaiAsyncHttpClient.OnResultListener {
			@Override
			public void onSuccess(int statuCode, Header[] headers, byte[] mByte) {
				// count from parseMain goes out as arg1 and becomes mTotalPage in setKupaiData, so
				// a response with count 0 is handled as an error.
				int count = 0;
				ArrayList<KupaiPostInfo> mdataList = new ArrayList<KupaiPostInfo>();
				String json = new String(mByte);
				if (!json.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						JSONObject popule = jsonObject.getJSONObject("popule");

						count = KupaiInfoList.parseMain(popule, mdataList);

						// 封面
						if (jsonObject.has("frontcover")) {
							JSONObject frontcover = jsonObject.getJSONObject("frontcover");
							if (frontcover.length() != 0) {
								// Stored straight into the fragment field; the handler passes that
								// field on to setKupaiData.
								kupaiFrontcoverInfo = KupaiPostInfo.parse(frontcover);
							}
						}

						if (count > 0) {
							Message mSucMsg = handler.obtainMessage();
							mSucMsg.what = 70001;
							mSucMsg.arg1 = count;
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
			public void onFailure(int statuCode, Header[] headers, byte[] mByte, Throwable arg3) {
				// A transport failure sends 70002, which MyHandler turns into
				// setProgressVisible(false).
				Message mFailMsg = handler.obtainMessage();
				mFailMsg.what = 70002;
				sendMessage(mFailMsg);
			}
		}
	}

	/**
	 * Holds the fragment weakly so queued messages do not keep it alive; messages that arrive
	 * after it is collected are ignored.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<BaseFragment> mFragment;

		public MyHandler(BaseFragment fragment) {
			mFragment = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			KupaiSelectFragment fragment = (KupaiSelectFragment) mFragment.get();
			if (fragment != null) {
				switch (msg.what) {
				case 70001:
					@SuppressWarnings("unchecked")
					ArrayList<KupaiPostInfo> mdataList = (ArrayList<KupaiPostInfo>) msg.obj;
					fragment.setKupaiData(mdataList, msg.arg1, fragment.kupaiFrontcoverInfo);
					break;
				case 70002:
					fragment.setProgressVisible(false);
					break;
				case 70008:
					fragment.setErrorVisible();// 显示异常布局
					break;
				// Carries tid and author in the message's Bundle and the list position in arg1,
				// and opens that post with this fragment.
				case 70003:
					Bundle mBundle = msg.getData();
					String author = mBundle.getString("author");
					String tid = mBundle.getString("tid");
					int position = msg.arg1;
					KupaiHelper.StartTailActivity(fragment, tid, position, author);
					break;
				// Saves the current list under "selectlist".
				case 70004:
					if (fragment.kupaiInfoList != null) {
						fragment.setKupaiPostList(fragment.kupaiInfoList, "selectlist");
					}
					break;
				}
			}
		}
	}

	@Override
	public void scrollToTop() {
		// Binds a new adapter on the same post list, which puts the list back at its first row.
		kupaiListAdapter = new KupaiSelectAdapter(mContext, kupaiInfoList.kupaiPostInfoList, handler);
		mAdapterView.setAdapter(kupaiListAdapter);
	}

	/**
	 * 不显示图片模式
	 */
	public void refreshBitmap(String type) {
		// "3" hides the list and every loading and failure layout; any other value shows the list
		// and restarts a load from the stored list.
		bitmapType = type;
		if ("3".equals(type)) {
			mNoimgLayout.setVisibility(View.VISIBLE);
			mAdapterView.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.GONE);
			loadingDataView.setVisibility(View.GONE);
			errorLayoutFail.setVisibility(View.GONE);
			mProgressLayout.setVisibility(View.GONE);
		} else {
			mAdapterView.setVisibility(View.VISIBLE);
			mNoimgLayout.setVisibility(View.GONE);
			onLoadingStartView(true);
		}
	}
}
