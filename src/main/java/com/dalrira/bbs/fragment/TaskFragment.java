/*
 * Displays a task list plus loading, failure and no-data layouts, and switches among them as
 * results arrive. The host creates it through newInstance, fetches the tasks itself and pushes the
 * outcome in through setTaskData, setNodataVisible or setNoNetworkView. Tapping the failure layout
 * shows loading again and, when the host is a MyTaskActivity, asks it to request the data again.
 * Views are assigned in onCreateView, so the public setters need it to have run first.
 */
package com.dalrira.bbs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MyTaskActivity;
import com.dalrira.bbs.adapter.MyTaskAdapter;
import com.dalrira.bbs.entity.TaskDataInfo;

import java.util.List;

public class TaskFragment extends Fragment{
	private Context mContext;
	private ListView mTaskList;
	/**
	 * mHandler belongs to this instance and holds the handler passed to newInstance; each
	 * adapter built in setTaskData gets that one.
	 */
	private Handler mHandler = null;
	private LinearLayout loadingDataView;
	private LinearLayout mProgressLayout;
	private LinearLayout mProgressLayoutFail;
	private LinearLayout mProgressLayoutNodata;
	private MyTaskAdapter mAdapter;

    /**
     * Stores the handler directly on the new instance; it is not put into the arguments bundle.
     */
    public static TaskFragment newInstance(Handler handler) {
        TaskFragment fragment = new TaskFragment();
        fragment.mHandler = handler;
        return fragment;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.qiku_fragment_task, null);
		mTaskList = (ListView) view.findViewById(R.id.task_list);
		// The footer is inflated on its own, added to the list below and hidden at once, so no
		// loading row shows while the progress layout is visible.
		loadingDataView = (LinearLayout) inflater.inflate(R.layout.coolyou_loadingdataview, null);
		mProgressLayout = (LinearLayout) view.findViewById(R.id.loading_dataprogress);
		mProgressLayoutFail = (LinearLayout) view.findViewById(R.id.loading_dataprogress_fail);
		mProgressLayoutNodata = (LinearLayout) view.findViewById(R.id.loading_dataprogress_nodata);
		mProgressLayoutNodata.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
		});
		
		mProgressLayoutFail.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onLoadingStartView();
				if(mContext instanceof MyTaskActivity){
					((MyTaskActivity)mContext).requestTaskData();
				}
			}
		});
		
		mTaskList.addFooterView(loadingDataView);
		LoadingViewGone();
		onLoadingStartView();
		
		return view;
	}

	private void onLoadingStartView() {
		mProgressLayoutFail.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);					
	}
	
	private void LoadingViewGone(){
		loadingDataView.setVisibility(View.GONE);		
	}
	
	public void setProgressInvisible() {
		if(mProgressLayout!=null){
			mProgressLayout.setVisibility(View.GONE);
		}	
		mProgressLayoutFail.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
	}
	
	public void setNodataVisible(){
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.VISIBLE);
	}
	public void setNoNetworkView() {
		mProgressLayout.setVisibility(View.GONE);
		mProgressLayoutNodata.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.VISIBLE);
	}
	
	public void setTaskData(List<TaskDataInfo> taskData){
		// Null, an empty list or a null first entry all count as no data; for example an empty
		// list shows the no-data layout and leaves any earlier adapter in place.
		if(taskData == null || taskData.size() <= 0 || taskData.get(0) == null){
			setNodataVisible();
			return;
		}
		setProgressInvisible();
		// A fresh adapter is built on every call and replaces the previous one, so notifyAdapter
		// afterwards refreshes only the latest data set.
		mAdapter = new MyTaskAdapter(mContext, taskData, mHandler);
		mTaskList.setAdapter(mAdapter);
	}
	
	public void notifyAdapter(){
		// Does nothing until setTaskData has installed an adapter at least once.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
}
