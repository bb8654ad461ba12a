/*
 * Binds a list of LocalActivityInfo items to rows showing an image, subject, message, city line
 * and reply and view counts, and opens PostFinalActivity when a row is tapped. getView takes a row
 * from viewMap or inflates one, initView fills its ViewHolder, and onViewClick attaches a listener
 * that records an analytics event and then calls loadUrlAddress. The list is held by reference in
 * mList. getCount, getItem, binding and clicks all read it through getList, so a list given to
 * setList is what every later call sees.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.entity.LocalActivityInfo;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalActivityListAdapter extends ArrayListAdapter<LocalActivityInfo> {
	private static final String TAG="LocalActivityListAdapter";
	private CoolYouAppState appState;
	private Context mContext;
	private ArrayList<LocalActivityInfo> mList;
	private Handler mHandler;
	private  String mFid;
	private  String mTid;
	// item views are kept per position instead of being recycled
	private HashMap<Integer, View> viewMap=new HashMap<Integer, View>();
	private  String mUrl;
	private  String mBlockName;
	private int mpostion;
	
	public LocalActivityListAdapter(Context context,
			ArrayList<LocalActivityInfo> mList, Handler mHandler) {
		super(context);
		this.mContext = context;
		this.mHandler = mHandler;
		this.mList = mList;
		appState = CoolYouAppState.getInstance();
	}

	@Override
	public LocalActivityInfo getItem(int index) {
		return mList!=null?mList.get(index):null;
	}

	@Override
	public ArrayList<LocalActivityInfo> getList() {
		return mList;
	}

	@Override
	public void setList(ArrayList<LocalActivityInfo> list) {
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		return getList()!=null?getList().size():0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder ;
		// Nothing in this class removes entries from viewMap, and setList keeps them. After a list
		// swap, position 0 gets back its earlier row and holder, and initView rebinds it to the
		// new item. The convertView passed in by the ListView is ignored.
		if (viewMap.containsKey(position)&&viewMap.get(position)!=null)
		{
			  convertView = viewMap.get(position);
			  viewHolder= (ViewHolder)convertView.getTag();
		}else
		{
			viewHolder=new ViewHolder();   
			convertView=LayoutInflater.from(mContext).inflate(R.layout.qiku_local_activity_item, null);
			viewHolder.localActivity_Img = (ImageView )convertView.findViewById(R.id.local_activity_img);
			viewHolder.localActivity_Subject = (TextView)convertView.findViewById(R.id.local_activity_subject);
			viewHolder.localActivity_Content = (TextView)convertView.findViewById(R.id.local_activity_content);
			viewHolder.localActivity_from = (TextView)convertView.findViewById(R.id.local_activity_from);
			viewHolder.localActivity_CommentNum = (TextView)convertView.findViewById(R.id.localcomment_num);
			viewHolder.localActivity_CheckNum = (TextView)convertView.findViewById(R.id.localcheck_num);
			convertView.setTag(viewHolder);
			viewMap.put(position, convertView);
			}
		// Binding and the click listener are redone on every call, cached or not, so the row shows
		// the item now at this position and opens that item.
		initView(viewHolder, position);
		onViewClick(convertView, position);
		return convertView;
	}
	
	void onViewClick(View convertView,final int position) {
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The item is read when the tap happens, not when the row was bound. The event
				// value joins fid and tid with an underscore: fid "7" and tid "1024" give
				// "7_1024", stored under the coolyou_postid string resource as key.
				LocalActivityInfo mLocalActivityInfo=getList().get(position);
				mFid = mLocalActivityInfo.fid;
				mTid = mLocalActivityInfo.tid;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(mContext.getResources().getString(
				R.string.coolyou_postid), mFid+"_"+mTid);
				MobclickAgent.onEvent(mContext, "LocalActivityContent", map);
				loadUrlAddress(view, position, mTid, mFid);

			}
		});
	
	}
	
	/**
	 * The parameters mTid and mFid shadow the fields of the same names, so the intent gets the
	 * values passed in, while url and subject are read again from the list. When position is not
	 * below the list size nothing starts. An exception while building or starting the intent is
	 * printed and logged.
	 */
	private void loadUrlAddress(View view,int position,String mTid,String mFid) {
		if( getList() != null && getList().size() > position)
		{
			try {
				LocalActivityInfo mLocalActivityInfo = getList().get(position);
				mUrl =  mLocalActivityInfo.thread_url;
				mBlockName = mLocalActivityInfo.subject;
				Intent intent = new Intent();
				intent.putExtra("urladdress", mUrl);
				intent.putExtra("blockname", mBlockName);
				intent.putExtra("tid", mTid);
				intent.putExtra("fid", mFid);
				intent.setClass(mContext, PostFinalActivity.class);
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("out of bound", "exception");
			}
			return;
		}
	}
	private void initView(ViewHolder viewHolder,int position ) {
		
		try {
			LocalActivityInfo mLocalActivityInfo=getList().get(position);
			String imgUrl = mLocalActivityInfo.b_attachmentimg_1;
			String subject = mLocalActivityInfo.subject;
			String content = mLocalActivityInfo.message;
			String cityFrom = mLocalActivityInfo.city_name;
			String applyUsers = mLocalActivityInfo.apply_users;
			// City_name is substituted into the qiku_localactivity_cityfrom format string to build
			// the row's "from" line.
			String strCityName = String.format(mContext.getResources().getString(R.string.qiku_localactivity_cityfrom), cityFrom);
			String mViewNum = mLocalActivityInfo.views;
			String mCommentNum = mLocalActivityInfo.replies;
			Util.getDeviceWidth(mContext);
			Util.dip2px(mContext, 120);
			// For a non-empty URL, Volley's listener shows qiku_localactivity_default while the
			// request runs and again if it fails. An empty URL gets the same drawable directly,
			// and both paths stretch the image with FIT_XY.
			if (! StringUtil.isNullOrEmpty(imgUrl)) {
					viewHolder.localActivity_Img.setVisibility(View.VISIBLE);
					ImageLoader imageLoader = appState.getImageLoader();
					ImageLoader.ImageListener listener =  ImageLoader.getImageListener(
							viewHolder.localActivity_Img, R.drawable.qiku_localactivity_default,
							R.drawable.qiku_localactivity_default);
					imageLoader.get(imgUrl, listener);
					viewHolder.localActivity_Img.setScaleType(ImageView.ScaleType.FIT_XY);
			}else
			{   viewHolder.localActivity_Img.setScaleType(ImageView.ScaleType.FIT_XY);
				viewHolder.localActivity_Img.setImageResource(R.drawable.qiku_localactivity_default);
			}
			viewHolder.localActivity_Subject.setText(subject);
			viewHolder.localActivity_Content.setText(content);
			viewHolder.localActivity_from.setText(strCityName);
			viewHolder.localActivity_CommentNum.setText(Util.handleData(mCommentNum));
			viewHolder.localActivity_CheckNum.setText(Util.handleData(mViewNum));
			
		} catch (Exception e) {
			Log.d(TAG, "result of server back is failure.");
			e.printStackTrace();
		}
	}
	   
	/**
	 * Child views are looked up once at inflation and stored as the row's tag, so a cached row is
	 * rebound without findViewById.
	 */
	static class ViewHolder {
		ImageView  localActivity_Img;
		TextView localActivity_Subject;
		TextView localActivity_Content;
		TextView localActivity_from;
		TextView localActivity_CommentNum;
		TextView localActivity_CheckNum;
	}
}
