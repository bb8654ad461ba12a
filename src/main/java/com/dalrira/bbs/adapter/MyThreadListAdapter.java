/*
 * Binds a list of MythreadInfo records to rows that show the date, the title, the cleaned message
 * with expression spans, and the view count, and sends each row tap one of two ways depending on
 * an edit flag. getView inflates or reuses a row through a ViewHolder and shows or hides the row's
 * delete image according to isedit. It then calls threadViewClick, which stores the position as
 * the row view's id and attaches a click listener, and downloadThumbImage, which fills in the
 * text. In edit mode a tap sends the handler a message with what 4 and the position; otherwise
 * loadUrlAddress reads the position back from the view id and starts PostFinalActivity or
 * BugListDetailActivity. The list is held by reference, as passed to the constructor or to
 * setThreadList.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.BugListDetailActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.entity.MythreadInfo;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;

import java.util.ArrayList;

public class MyThreadListAdapter extends BaseAdapter {

	private static final String TAG = "myThreadListAdapter";
	private Context mContext;
	private ArrayList<MythreadInfo> mThreadList;
	private String mUrl;
	private String mTid;
	private Bitmap mLocatbitmap;
	public CoolYouAppState appState;

	private String mFid;

	private Handler rehander;
	private boolean isedit;

	public MyThreadListAdapter(Context context,
			ArrayList<MythreadInfo> mThreadtList, Handler handler) {
		this.mContext = context;
		this.mThreadList = mThreadtList;
		this.rehander = handler;
	}

	/**
	 * Returns null only when no list is set; an index outside the list still throws from
	 * ArrayList.get.
	 */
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

	public void setIsEditable(boolean isedit) {
		this.isedit = isedit;
	}


	public void setThreadList(ArrayList<MythreadInfo> threadList) {
		this.mThreadList = threadList;
	}

	/**
	 * A null list gives zero rows, so an adapter built without data shows nothing rather than
	 * failing.
	 */
	public int getCount() {
		return getThreadList() != null ? getThreadList().size() : 0;
	}

	/**
	 * Every row reports id 0; the row position travels in the view id set by threadViewClick
	 * instead.
	 */
	public long getItemId(int position) {
		return 0;
	}

	private int mpostion;

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.coolyou_mythread_listitem, null);
			holder.hotPostTitle = (TextView) convertView
					.findViewById(R.id.thread_title);
			holder.hotPostContent = (TextView) convertView
					.findViewById(R.id.thread_content);
			holder.hotPostSendPostTime = (TextView) convertView
					.findViewById(R.id.thread_updateTime);
			holder.hotPostByCheck = (TextView) convertView
					.findViewById(R.id.mythread_checkNum);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.delete_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This is checked on every bind because a recycled row may have been shown last under the
		// other mode.
		if (isedit == true) {
			holder.mImageView.setVisibility(View.VISIBLE);
		} else {
			holder.mImageView.setVisibility(View.GONE);
		}

		// 为threadview添加监听
		threadViewClick(convertView, position);
		downloadThumbImage(holder, position);

		return convertView;
	}


	/**
	 * The view id is overwritten on each bind, so a recycled row carries its latest position.
	 * isedit is read at click time, so calling setIsEditable changes how taps behave on rows
	 * already on screen.
	 */
	void threadViewClick(View mThreadView, final int position) {
		mThreadView.setId(position);
		mThreadView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isedit == true) {
					refreshDelet(position);
				} else {
					loadUrlAddress(v);
				}
			}
		});
	}

	/**
	 * The handler's owner decides what happens next; for example, tapping the third row sends what
	 * 4 with arg1 2.
	 */
	void refreshDelet(int position) {
		Message msg = new Message();
		msg.arg1 = position;
		msg.what = 4;
		rehander.sendMessage(msg);
	}
	
	
	// 点击主题Item项,获取相应的link地址，通过link查看主题内容
	private void loadUrlAddress(View v) {

		// The position is only meaningful for views whose id was set by threadViewClick.
		mpostion = Integer.valueOf(v.getId());
		// 将相应的主题交到主题内容界面动态加载。
		try {
			mUrl = mThreadList.get(mpostion).thread_url;
			mTid = mThreadList.get(mpostion).tid;

			Intent intent = new Intent();
			// Any bug_thread other than "1" opens the normal post view with an extra putPosition;
			// bug threads get authorid from uid and the action buglist instead. A null bug_thread
			// throws and is caught below, so no activity starts.
			if (!mThreadList.get(mpostion).bug_thread.equals("1")) {// 不是bug反馈帖
				intent.putExtra("urladdress", mUrl);
				intent.putExtra("tid", mTid);
				intent.putExtra("fid", mFid);
				intent.putExtra("pid", mThreadList.get(mpostion).pid);
				intent.putExtra("putPosition", mpostion);
				intent.setClass(mContext, PostFinalActivity.class);
				mContext.startActivity(intent);
			} else {// 是bug反馈帖
				intent.putExtra("urladdress", mUrl);
				intent.putExtra("tid", mTid);
				intent.putExtra("fid", mFid);
				intent.putExtra("pid", mThreadList.get(mpostion).pid);
				intent.putExtra("authorid", mThreadList.get(mpostion).uid);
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
		public TextView hotPostTitle;
		public TextView hotPostContent;
		public TextView hotPostSendPostTime;
		public TextView hotPostByCheck;
		public ImageView mImageView;
	}

	public void downloadThumbImage(ViewHolder viewHolder, final int position) {
		try {
			String mHotPostUpdate = getThreadList().get(position).dateline;
			String mHotPostTitle = getThreadList().get(position).subject;
			// Special characters are handled before blanks are replaced, and both happen before
			// the expression pattern is applied to the text.
			String mHotPostContext = getThreadList().get(position).message;
			mHotPostContext = FileTypeUtil.replaceBlank(
					FileTypeUtil.dealWithSpecialChar(mHotPostContext));

			// getExpressionString builds the spannable row text from the cleaned message using the
			// mRegexExpress pattern.
			SpannableString mSpanHotContent = ExpressionUtil
					.getExpressionString(mContext, mHotPostContext,
							ExpressionUtil.mRegexExpress);
			String postByCheck = getThreadList().get(position).views;
			mHotPostTitle = FileTypeUtil.dealWithSpecialChar(mHotPostTitle);

			viewHolder.hotPostSendPostTime.setText(mHotPostUpdate);
			viewHolder.hotPostTitle.setText(mHotPostTitle);
			viewHolder.hotPostContent.setText(mSpanHotContent);
			viewHolder.hotPostByCheck.setText(postByCheck);

		} catch (Exception e) {
			Log.d(TAG, "result of server back is failure.");
			e.printStackTrace();
		}
	}

}
