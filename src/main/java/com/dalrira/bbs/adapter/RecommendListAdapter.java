/*
 * Shows MythreadInfo records as notification-style rows with user name, a fixed tip string,
 * subject and time, and marks unread items in red on the replyCheck view. getView inflates or
 * reuses a row, threadViewClick stores the position as the id of both the row and replyCheck and
 * attaches a listener, and downloadThumbImage fills in the text. A tap opens the thread through
 * loadUrlAddress and reports a "mypoststatistics" event with the post and thread ids to
 * MobclickAgent. It then sets isnew to "0" on the item in the list and greys the text at once.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.BugListDetailActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.entity.MythreadInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendListAdapter extends BaseAdapter {

	private static final String TAG = "RecommendListAdapter";
	private Context mContext;
	private ArrayList<MythreadInfo> mThreadList;
	private String mUrl;
	private String mTid;
	private String mPid;
	public CoolYouAppState appState;

	private String mFid;

	public RecommendListAdapter(Context context,
			ArrayList<MythreadInfo> mThreadtList) {
		this.mContext = context;
		this.mThreadList = mThreadtList;
	}

	/**
	 * A null list yields zero rows instead of an exception.
	 */
	public int getCount() {
		return getThreadList() != null ? getThreadList().size() : 0;
	}

	public MythreadInfo getItem(int index) {
		if (mThreadList != null) {
			return mThreadList.get(index);
		} else {
			return null;
		}
	}

	public ArrayList<MythreadInfo> getThreadList() {
		return this.mThreadList;
	}

	public void setThreadList(ArrayList<MythreadInfo> mThreadInfos) {
		this.mThreadList = mThreadInfos;
	}

	/**
	 * All rows share id 0; positions are carried by view ids.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * This is overwritten on every click and only read inside loadUrlAddress.
	 */
	private int mpostion;

	// 实现数据与视图界面相关连
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.coolyou_news_myreply, null);

			holder.replyUserName = (TextView) convertView
					.findViewById(R.id.myreply_tip_username);
			holder.replyTip = (TextView) convertView
					.findViewById(R.id.myreply_tip_reply);
			holder.replySubject = (TextView) convertView
					.findViewById(R.id.myreply_tip_subject);
			holder.replyCheck = (TextView) convertView
					.findViewById(R.id.myreply_check);
			holder.replyTime = (TextView) convertView
					.findViewById(R.id.myreply_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 为threadview添加监听
		threadViewClick(convertView, holder.replyCheck, position);
		// Text and colour are refreshed after the listener is attached, on every bind, including
		// for recycled rows.
		downloadThumbImage(holder, position);

		return convertView;
	}

	void threadViewClick(View mThreadView, final TextView replyCheck,
			final int position) {
		// Each bind installs a fresh listener capturing the current position, replacing the one
		// left from the row's earlier item.
		mThreadView.setId(position);
		replyCheck.setId(position);
		mThreadView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 动态加载主题内容
				loadUrlAddress(v);
				// This runs whether or not navigation started, because loadUrlAddress catches its
				// own failures. The map keys come from string resources and the values are the
				// item's pid and tid.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(mContext.getResources().getString(
						R.string.coolyou_postid), mThreadList.get(position).pid);
				map.put(mContext.getResources().getString(
						R.string.coolyou_titleid), mThreadList.get(position).tid);
				MobclickAgent.onEvent(mContext, "mypoststatistics", map);
				// 设置为非新通知
				mThreadList.get(position).isnew = "0";
				// Because isnew is now "0", later binds keep this grey, as downloadThumbImage reds
				// only "1".
				replyCheck.setTextColor(0xff7c7c7c);
			}
		});
	}

	// 点击主题Item项,获取相应的link地址，通过link查看主题内容
	private void loadUrlAddress(View v) {
		mpostion = Integer.valueOf(v.getId());
		// 将相应的主题交到主题内容界面动态加载。
		try {
			mUrl = mThreadList.get(mpostion).thread_url;
			mTid = mThreadList.get(mpostion).tid;
			mPid = mThreadList.get(mpostion).pid;
			Log.d(TAG, "mTid=" + mTid + "mFid=" + mFid + "mUrl=" + mUrl);
			Intent intent = new Intent();
			// Both branches pass the same four extras; only the target activity and the buglist
			// action differ.
			if (!mThreadList.get(mpostion).bug_thread.equals("1")) {// 不是bug反馈帖
				intent.putExtra("urladdress", mUrl);
				intent.putExtra("tid", mTid);
				intent.putExtra("fid", mFid);
				intent.putExtra("pid", mPid);
				intent.setClass(mContext, PostFinalActivity.class);
				mContext.startActivity(intent);
			} else {// 是bug帖子
				intent.putExtra("urladdress", mUrl);
				intent.putExtra("tid", mTid);
				intent.putExtra("fid", mFid);
				intent.putExtra("pid", mPid);
				intent.setClass(mContext, BugListDetailActivity.class);

				intent.setAction("buglist");
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("out of bound", "exception");
		}
	}

	static class ViewHolder {
		public TextView replyUserName;
		public TextView replyTip;
		public TextView replySubject;
		public TextView replyCheck;
		public TextView replyTime;
	}

	// 获取推荐主题信息
	public void downloadThumbImage(ViewHolder viewHolder, final int position) {
		// Every field is read from the current list, so changes made by setThreadList or by a
		// click show on the next bind.
		try {
			String mHotPostName = getThreadList().get(position).username;
			String mHotPostUpdate = getThreadList().get(position).dateline;
			String mHotPostTitle = getThreadList().get(position).subject;
			String mNewsIsread = getThreadList().get(position).isnew;
			String mNewsTip = mContext.getResources().getString(
					R.string.qiku_myrecommend_tip);
			mHotPostTitle = FileTypeUtil.dealWithSpecialChar(mHotPostTitle);

			viewHolder.replyUserName.setText(mHotPostName);
			viewHolder.replyTip.setText(mNewsTip);
			viewHolder.replySubject.setText(mHotPostTitle);
			viewHolder.replyTime.setText(mHotPostUpdate);
			// Only an exact "1" is red; any other value, such as "0", is grey. A null isnew throws
			// after the four texts are already set, so the colour stays as the recycled row had
			// it.
			if (mNewsIsread.equals("1")) {
				viewHolder.replyCheck.setTextColor(0xffff0000);
			} else {
				viewHolder.replyCheck.setTextColor(0xff7c7c7c);
			}
		} catch (Exception e) {
			Log.d(TAG, "result of server back is failure.");
			e.printStackTrace();
		}
	}
}
