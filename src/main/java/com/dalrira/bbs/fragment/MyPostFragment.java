/*
 * Shows a pull-to-refresh list of posts whose data and paging are driven by the host through
 * setList. The host passes a post list and a Handler. Refresh and load-more requests are sent to
 * that Handler as messages, and the host answers by calling setList again. setList rebinds the
 * adapter and hides the loading footer. setList may run before the view exists, because
 * onCreateView replays it with the stored fields.
 */
package com.dalrira.bbs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.HotPostListAdapter;
import com.dalrira.bbs.entity.HotPostInfoList;
import com.dalrira.bbs.service.BlockHandler;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.XListView;

public class MyPostFragment extends BaseFragment implements XListView.IXListViewListener {
	
    private XListView mHotPostListView;
	private HotPostListAdapter mHotPostAdapter;
	private TextView mLoadingText;
    private ProgressBar mProgressBar;
	private LinearLayout loadingDataView;
	private LinearLayout mProgressLayoutNodata;
	/**
	 * Set once by the first setList call that finds it null; every paging request is sent here.
	 */
	private Handler mhandler;
    private BlockHandler mHotPostViewHandler;
    private HotPostInfoList hotPostInfoList;
    private Context mContext;
	
    /**
     * Message codes the host Handler uses to tell a load-more request from a refresh.
     */
    private static final int MESSAGE_LOAD_MORE = 12001;
    private static final int MESSAGE_LOAD_REFRESH = 12002;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mHotPostViewHandler = new BlockHandler(mContext);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qiku_mypost_fragment, container, false);
        
        mProgressLayoutNodata = (LinearLayout) view.findViewById(R.id.loading_dataprogress_nodata);
        mHotPostListView = (XListView) view.findViewById(R.id.myfansinfo_list);
        // Built-in pull loading is off; more pages come from the scroll listener below and the
        // footer view.
        mHotPostListView.setPullLoadEnable(false);
        mHotPostListView.setXListViewListener(this);
        
        loadingDataView = (LinearLayout)inflater.inflate(R.layout.coolyou_loadingdataview, null);
        mProgressBar = (ProgressBar)loadingDataView.findViewById(R.id.loading_datamore);
        mLoadingText = (TextView)loadingDataView.findViewById(R.id.loading_text);
        mHotPostListView.addFooterView(loadingDataView);


        // getCount includes header and footer rows. With 30 rows, stopping with the last visible
        // position at 25 or more (25 >= 30 - 5) triggers a load.
        mHotPostListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once scrolling stops near the end of the list
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 5) {
					onLoadMore();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
		// Applies any list and handler passed before the view existed, since setList skips binding
		// while mHotPostListView is null.
		setList(hotPostInfoList, mhandler);
		
        return view;
	}


	public void setList(HotPostInfoList list, Handler handler) {
		this.hotPostInfoList = list;
		// A later handler argument is ignored once one is stored.
		if (mhandler == null) {
			this.mhandler = handler;
		}
		// An empty or null list, or a missing view, shows the no-data layout instead, when that
		// layout exists.
		if (hotPostInfoList != null && hotPostInfoList.hotPostInfoList.size() > 0 && mHotPostListView != null) {
			if (mHotPostAdapter == null) {
				mHotPostAdapter = new HotPostListAdapter(mContext, hotPostInfoList.hotPostInfoList, mHotPostViewHandler);
				mHotPostListView.setAdapter(mHotPostAdapter);
			} else {
				mHotPostAdapter.setHotPostList(hotPostInfoList.hotPostInfoList);
				mHotPostAdapter.notifyDataSetChanged();
				// Reattaches the adapter if the list view was recreated while the adapter
				// survived.
				if (mHotPostListView.getAdapter() == null) {
					mHotPostListView.setAdapter(mHotPostAdapter);
				}
			}
			mProgressLayoutNodata.setVisibility(View.GONE);
			onLoadDataFinish();
		} else if (mProgressLayoutNodata != null){
			mProgressLayoutNodata.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onRefresh() {
		Message refreshMsg = new Message();
		refreshMsg.what = MESSAGE_LOAD_REFRESH;
		mhandler.sendMessage(refreshMsg);
		
		// Empties the stored list in place, which the adapter may be showing, so the next setList
		// starts from fresh data.
		if(hotPostInfoList != null && hotPostInfoList.getHotPostInfoList() != null) {
			hotPostInfoList.hotPostInfoList.clear();
		}
		mHotPostListView.stopPullLoadingText();
	}

	@Override
	public void onLoadMore() {
		// Shows the footer before the request so the user sees progress until onLoadDataFinish
		// hides it.
		LoadingViewShow();
		Message message = new Message();
		message.what = MESSAGE_LOAD_MORE;
		mhandler.sendMessage(message);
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
	
	/**
	 * Ends both the refresh and load-more states and stamps the header with the current time.
	 */
	public void onLoadDataFinish() {
		loadingDataView.setVisibility(View.GONE);
		mHotPostListView.stopRefresh();
		mHotPostListView.stopLoadMore();
		String mCurrentTime = Util.getCurrentTime();
		mHotPostListView.setRefreshTime(mCurrentTime);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mHotPostAdapter != null) {
			mHotPostAdapter.clearBitmapImage();
			mHotPostAdapter = null;
		}
		if (hotPostInfoList != null && hotPostInfoList.hotPostInfoList != null) {
			hotPostInfoList.hotPostInfoList.clear();
		}

		if (mHotPostViewHandler != null) {
			// A null token removes every pending callback and message, so nothing queued runs
			// after the fragment is gone.
			mHotPostViewHandler.removeCallbacksAndMessages(null);
			mHotPostViewHandler.clear();
		}
	}
}
