/*
 * Shows the forum's blocks as five fixed sections, each with a grid of entries. requestBlockData
 * is the single entry point and runs on resume, on a tap of the failure view, on login success and
 * on the three watched broadcasts. It shows the cached "block" list if there is one. It then
 * starts GetBlockAreaAsyncTask when the cache is stale or a refresh is forced. Results come back
 * as BlockFragmentHandler messages that call setBlockList, and setBlockList copies the categories
 * into the five fixed CategoryInfo slots, one per layout, in matching order. Three views take
 * turns: the scroll content, the loading view and the failure view.
 */
package com.dalrira.bbs.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LoginActivity;
import com.dalrira.bbs.adapter.BlockAreaAdapter;
import com.dalrira.bbs.data.BlockListQuest1;
import com.dalrira.bbs.entity.CategoryInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.BlockAreaLayout;

import java.util.ArrayList;
import java.util.List;

public class GridBlockFragment extends BaseFragment implements LoginActivity.LoginListener {
	protected static final String TAG = "GridBlockFragment";

	/**
	 * What codes this fragment's own handler handles: 4 shows a connection-failure dialog and 5
	 * shows a timeout toast.
	 */
	private final int MESSAGE_NOTCONN = 4;
	private final int MESSAGE_NETNOTCONN = 5;
	/**
	 * Static, and set again in every onCreate from Util.getServiceAddress(), so all instances
	 * share the last value built.
	 */
	private static String BLOCK_AREA_URL = "";

	/**
	 * Must match the five CategoryInfo slots and five layouts added in initBlockLayout, because
	 * the loops index both lists from 0 to numBlock-1.
	 */
	private int numBlock = 5;
	private BlockAreaLayout myBlockLayout;
	private BlockAreaLayout productBlockLayout;
	private BlockAreaLayout osBlockLayout;
	private BlockAreaLayout labBlockLayout;
	private BlockAreaLayout serviceBlockLayout;

	private ArrayList<BlockAreaLayout> blockLayoutArray;

	private String myBlockText;
	private String productBlockText;
	private String osBlockText;
	private String labBlockText;
	private String serviceBlockText;

	private CategoryInfo myCategoryInfo = null;
	private CategoryInfo productCategoryInfo = null;
	private CategoryInfo osCategoryInfo = null;
	private CategoryInfo labCategoryInfo = null;
	private CategoryInfo serviceCategoryInfo = null;

	private View mView;
	private ArrayList<CategoryInfo> CategoryInfoList = null;

	private BlockAreaAdapter myGridAdapter = null;
	private BlockAreaAdapter productGridAdapter = null;
	private BlockAreaAdapter osGridAdapter = null;
	private BlockAreaAdapter labGridAdapter = null;
	private BlockAreaAdapter serviceGridAdapter = null;

	/**
	 * The adapter fields are still null when this array is built, so every slot starts as null.
	 * setListItemData fills the slots lazily, and the named fields stay null.
	 */
	private BlockAreaAdapter[] BlockListAdapterList = { myGridAdapter,
			productGridAdapter, osGridAdapter, labGridAdapter,
			serviceGridAdapter };

	private Boolean isPayAttentionArea = false;

	/**
	 * Static and set from outside through setSendPostBlockFragmentHandler. After every list
	 * update, and on code 4, it receives message 1.
	 */
	private static BlockFragmentHandler mSendPostHandler;

	private ScrollView scrollView;
	private LinearLayout loadprogressLayout;
	private LinearLayout loadfailLayout;

	private GetBlockAreaAsyncTask mBlockAreaRequestTask;

	private BlockFragmentHandler mBlockHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBlockHandler = new BlockFragmentHandler();
		// The URL is built before the receiver is registered and before any request can run.
		BLOCK_AREA_URL = Util.getServiceAddress()
				+ "apkapi/blockforums.php?mod=newblockforum";
		registerLogStateChangeReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cache-first: a network request runs only if the cache is stale, not as a forced refresh.
		requestBlockData(false);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.coolyou_block_activity, container,false);

		scrollView = (ScrollView) view.findViewById(R.id.block_scroll);
		loadprogressLayout = (LinearLayout) view.findViewById(R.id.loading_dataprogress);
		loadfailLayout = (LinearLayout) view.findViewById(R.id.loading_dataprogress_fail);
		
		initBlockLayout(view);
		// 加载失败点击屏幕重新加载
		loadfailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				requestBlockData(false);
			}
		});

		return view;
	}

	/**
	 * Any of the three watched actions forces a server refresh, whatever the cache age.
	 */
	private BroadcastReceiver mLogStateChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.zenlalio.android.coolyou.newsalarm")
					|| intent.getAction().equals(
							"com.zenlalio.android.coolyou.canclenewsalarm")
					|| intent.getAction().equals(
							"com.zenlalio.android.coolyou.newsalarmchange")) {
				requestBlockData(true);
			}
		}

	};

	/**
	 * With cached data, shows it at once. Without a cache but with a connection, shows the loading
	 * view and replaces any running request. Otherwise it shows the failure view.
	 */
	private void getCacheData(Boolean isConnect) {
		Object object;
		if ((object = appState.readObject("block")) != null) {
			// 如果有缓存数据。
			datafinshView();
			// The stored cache object is cast unchecked to a list of categories.
			ArrayList<CategoryInfo> blockList = ((ArrayList<CategoryInfo>) object);
			setBlockList(blockList);
		} else if (isConnect) {

			dataprogressView();
			if (mBlockAreaRequestTask != null
					&& !mBlockAreaRequestTask.isCancelled()) {
				mBlockAreaRequestTask.cancel(true);
				mBlockAreaRequestTask = null;
			}
			mBlockAreaRequestTask = new GetBlockAreaAsyncTask();
			mBlockAreaRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

		} else {
			datafailView();
		}
	}

	public void updateBlcokListView(ArrayList<CategoryInfo> mArrayList) {
		setBlockList(mArrayList);
	}

	void setBlockList(ArrayList<CategoryInfo> mArrayList) {
		// An empty result leaves the current display untouched. A null CategoryInfoList means the
		// view was never built or onDestroy has run.
		if (mArrayList.size() == 0 || CategoryInfoList == null) {
			return;
		}

		datafinshView();

		// Clears all five slots first, so a section missing from the new data ends up empty and is
		// hidden below.
		for (int i = 0; i < numBlock; i++) {
			CategoryInfoList.get(i).name = "";
			CategoryInfoList.get(i).blockInfoList.clear();
		}

		
		// Copies entry i of the new list into slot i in place. Each slot keeps the same
		// blockInfoList object, which any adapter that already exists is bound to.
		for (int i = 0; i < mArrayList.size(); i++) {
			CategoryInfoList.get(i).name = mArrayList.get(i).name;
			CategoryInfoList.get(i).fidcommon = mArrayList.get(i).fidcommon;
			CategoryInfoList.get(i).blockInfoList.addAll(mArrayList.get(i).blockInfoList);
		}

		myBlockText = CategoryInfoList.get(0).name;
		productBlockText = CategoryInfoList.get(1).name;
		osBlockText = CategoryInfoList.get(2).name;
		labBlockText = CategoryInfoList.get(3).name;
		serviceBlockText = CategoryInfoList.get(4).name;
		// 分别为各个版块设置名称
		myBlockLayout.setAreaNameText(myBlockText);
		productBlockLayout.setAreaNameText(productBlockText);
		osBlockLayout.setAreaNameText(osBlockText);
		labBlockLayout.setAreaNameText(labBlockText);
		serviceBlockLayout.setAreaNameText(serviceBlockText);

		// A section with entries gets its grid filled and is shown; an empty one is set to GONE.
		if (CategoryInfoList.size() != 0) {
			for (int i = 0; i < numBlock; i++) {
				if (CategoryInfoList.get(i).blockInfoList.size() != 0) {
					setListItemData(i);
					blockLayoutArray.get(i).setVisibility(View.VISIBLE);
				} else {
					blockLayoutArray.get(i).setVisibility(View.GONE);
				}
			}

		}
		if (mSendPostHandler != null) {
			Message msg = mSendPostHandler.obtainMessage(1);
			mSendPostHandler.sendMessage(msg);
		}
	}

	/**
	 * Each of the three view helpers makes exactly one of content, loading and failure visible.
	 */
	void dataprogressView() {
		scrollView.setVisibility(View.GONE);
		loadprogressLayout.setVisibility(View.VISIBLE);
		loadfailLayout.setVisibility(View.GONE);
	}

	void datafailView() {
		scrollView.setVisibility(View.GONE);
		loadprogressLayout.setVisibility(View.GONE);
		loadfailLayout.setVisibility(View.VISIBLE);
	}

	void datafinshView() {
		scrollView.setVisibility(View.VISIBLE);
		loadprogressLayout.setVisibility(View.GONE);
		loadfailLayout.setVisibility(View.GONE);
	}

	/**
	 * The order of the five additions matters: index i in CategoryInfoList belongs to index i in
	 * blockLayoutArray.
	 */
	private void initBlockLayout(View v) {
		// 初始化所有板块数据
		myCategoryInfo = new CategoryInfo();
		productCategoryInfo = new CategoryInfo();
		osCategoryInfo = new CategoryInfo();
		labCategoryInfo = new CategoryInfo();
		serviceCategoryInfo = new CategoryInfo();

		CategoryInfoList = new ArrayList<CategoryInfo>();

		CategoryInfoList.add(myCategoryInfo);
		CategoryInfoList.add(productCategoryInfo);
		CategoryInfoList.add(osCategoryInfo);
		CategoryInfoList.add(labCategoryInfo);
		CategoryInfoList.add(serviceCategoryInfo);

		blockLayoutArray = new ArrayList<BlockAreaLayout>();
		myBlockLayout = (BlockAreaLayout) v.findViewById(R.id.my_block_layout);
		productBlockLayout = (BlockAreaLayout) v
				.findViewById(R.id.product_block_layout);
		osBlockLayout = (BlockAreaLayout) v.findViewById(R.id.os_block_layout);
		labBlockLayout = (BlockAreaLayout) v.findViewById(R.id.lab_block_layout);
		serviceBlockLayout = (BlockAreaLayout) v.findViewById(R.id.service_block_layout);

		blockLayoutArray.add(myBlockLayout);
		blockLayoutArray.add(productBlockLayout);
		blockLayoutArray.add(osBlockLayout);
		blockLayoutArray.add(labBlockLayout);
		blockLayoutArray.add(serviceBlockLayout);
	}

	public static void setSendPostBlockFragmentHandler(BlockFragmentHandler mHandler) {
		mSendPostHandler = mHandler;
	}

	@Override
	public void onDestroy() {
		if (CategoryInfoList != null) {
			CategoryInfoList = null;
		}
		if (mBlockAreaRequestTask != null
				&& !mBlockAreaRequestTask.isCancelled()) {
			mBlockAreaRequestTask.cancel(true);
			mBlockAreaRequestTask = null;
		}
		unRegisterLoginReceiver();
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	public class BlockFragmentHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// 552 forces a fresh reload, 553 shows the failure view and 10008 carries a ready
			// category list.
			switch (msg.what) {

			case 552:
				freshBlockList((String) msg.obj);
				break;
			case 553:
				loadfailBlockList();
				break;
			case 10008:
				updateBlcokListView((ArrayList<CategoryInfo>) msg.obj);
				break;
			// After the dialog, the outside handler still gets message 1, the same signal
			// setBlockList sends.
			case MESSAGE_NOTCONN:
				FileTypeUtil.showMsgDialog(mContext,
						R.string.coolyou_network_connect_fail);
				if (mSendPostHandler != null) {
					Message msg1 = mSendPostHandler.obtainMessage(1);
					mSendPostHandler.sendMessage(msg1);
				}
				break;
			case MESSAGE_NETNOTCONN:
				Log.d(TAG, "yangzongweiMESSAGE_NETNOTCONN");
				Toast.makeText(
						mContext,
						mContext.getString(R.string.coolyou_youmeng_update_outtime),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void scrollToTop() {
		Log.d("BlockActivityNew", "onReturnTop");
		scrollView.scrollTo(0, 0);
		// 更新版块后自动返回时滚动到头部
	}

	private void setListItemData(int pos) {
		// A fidcommon value of 1 marks the section as a followed area; any other value does not.
		isPayAttentionArea = CategoryInfoList.get(pos).fidcommon == 1 ? true : false;
		// The first fill creates the adapter over the slot's own blockInfoList and attaches it.
		// Later fills only notify, because setBlockList refills that same list in place.
		if (BlockListAdapterList[pos] == null) {
			BlockListAdapterList[pos] = new BlockAreaAdapter(mContext, CategoryInfoList.get(pos).blockInfoList, mBlockHandler, isPayAttentionArea);
			blockLayoutArray.get(pos).setListAdapter(BlockListAdapterList[pos]);
		} else {
			BlockListAdapterList[pos].setIsPayAttentionArea(isPayAttentionArea);
			BlockListAdapterList[pos].notifyDataSetChanged();
		}
		int totalHeight = getListHeight(blockLayoutArray.get(pos).getListView());
		// 设置GridLayout高度和ScrollView高度保持一致
		blockLayoutArray.get(pos).setListMaxHeight(totalHeight);
	}

	// 用于设置GridLayout高度和ScrollView高度保持一致
	public int getListHeight(GridView gridView) { // gridView是要设置的GridLayouT
		ListAdapter mAdapter = gridView.getAdapter();
		if (mAdapter == null) {
			return 0;
		}
		// Two columns are assumed. With 5 items, rows = ceil(5/2) = 3.
		int colNum = 2;
		int rows = (int) Math.ceil((double) mAdapter.getCount() / colNum);
		// Only item 0 is measured, and its height is used for every row. The view it builds is
		// kept in the mView field.
		mView = mAdapter.getView(0, null, gridView);
		if (mView == null) {
			return 0;
		}
		mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 获取子元素布局参数
		// Each row adds a 0.5dp gap. Taking item height 100px and the gap as 1px, 3 rows give 300
		// + 3 = 303px.
		return mView.getMeasuredHeight() * rows + Util.dip2px(mContext, 0.5f) * rows;
	}

	public void freshBlockList(String msgResult) {
		// msgResult is ignored, and every 552 message forces a server request.
		requestBlockData(true);
	}

	@Override
	public void LoginSuccess() {

		requestBlockData(true);

	}

	@Override
	public void LoginFailed() {

	}

	public void loadfailBlockList() {
		datafailView();
	}

	private void registerLogStateChangeReceiver() {

		// Registered on appContext with three actions. It must be removed in onDestroy through
		// unRegisterLoginReceiver.
		if (mLogStateChangeReceiver != null) {
			IntentFilter intentFilter = new IntentFilter();
			if (intentFilter != null) {
				intentFilter.addAction("com.zenlalio.android.coolyou.newsalarm");
				intentFilter.addAction("com.zenlalio.android.coolyou.canclenewsalarm");
				intentFilter.addAction("com.zenlalio.android.coolyou.newsalarmchange");
				appContext.registerReceiver(mLogStateChangeReceiver,intentFilter);
			}
		}
	}

	private void unRegisterLoginReceiver() {
		if (mLogStateChangeReceiver != null) {
			// Setting the field to null stops a second unregister call from running.
			appContext.unregisterReceiver(mLogStateChangeReceiver);
			mLogStateChangeReceiver = null;
		}

	}

	/**
	 * Synchronized on the fragment, so two callers cannot replace mBlockAreaRequestTask at the
	 * same time.
	 */
	synchronized void requestBlockData(Boolean refreshing) {

		boolean isConnect = appState.isNetworkConnected();

		if (!isConnect) {
			// The dialog only warns. getCacheData still runs, so cached data is shown even when
			// offline.
			FileTypeUtil.showMsgDialog(mContext,R.string.coolyou_network_connect_fail);
		}
		getCacheData(isConnect);
		
		if (isConnect) {
			// 3 * 60 * 1000 = 180000 ms is passed as the cache age limit. If getCacheData has just
			// started a task, this branch cancels it and starts a new one.
			if (appState.isCacheDataFailure("block", 3 * 60 * 1000) || refreshing) {
				// 缓存过期或强制刷新时向服务器请求
				
				if (mBlockAreaRequestTask != null
						&& !mBlockAreaRequestTask.isCancelled()) {
					mBlockAreaRequestTask.cancel(true);
					mBlockAreaRequestTask = null;
				}
				mBlockAreaRequestTask = new GetBlockAreaAsyncTask();
				mBlockAreaRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

			}
		}
	}
	
	/**
	 * doInBackground always returns null and no onPostExecute is defined. Outcomes reach the
	 * fragment only as messages on mBlockHandler.
	 */
	class GetBlockAreaAsyncTask extends AsyncTask<Void, Void, List<CategoryInfo>> {
		private BlockListQuest1 mBlockListParseData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected List<CategoryInfo> doInBackground(Void... arg0) {

			try {
				mBlockListParseData = new BlockListQuest1(mContext,mBlockHandler, false);
				// The request is tagged with code 550, and the add-parameters helper is applied to
				// the shared URL.
				mBlockListParseData.sendPostData(Util.addParams(BLOCK_AREA_URL),550);
			} catch (Exception e) {
				// Any exception while building or sending the request becomes code 5, which shows
				// the timeout toast on the UI thread.
				mBlockHandler.sendMessage(mBlockHandler.obtainMessage(MESSAGE_NETNOTCONN));
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * Switches the image toggle on the adapter of each non-empty section, then redraws that
	 * adapter.
	 */
	public void isEdit(boolean isEdit) {
		for (int i = 0; i < numBlock; i++) {

			if (CategoryInfoList.get(i).blockInfoList.size() != 0) {
				if (isEdit) {
					BlockListAdapterList[i].setImgVisibility(true);
					BlockListAdapterList[i].notifyDataSetChanged();
				} else {
					BlockListAdapterList[i].setImgVisibility(false);
					BlockListAdapterList[i].notifyDataSetChanged();
				}

			}

		}

	}
	
	
}
