/*
 * Lists saved drafts and works with a shared SelectionManager. getView binds each row in three
 * steps: intiDraftContent hides the icons and count and shows the preview only for drafts whose
 * isKupai is "false"; threadViewClick stores the position as the row's id and adds a click
 * handler; downloadThumbImage fills the texts and sets the checkbox from the manager's mode. A
 * click outside selection mode sends the draft's fields as extras to SendPostActivity or
 * KupaiSendActivity, chosen by isKupai; inside selection mode it toggles the draft.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.SelectionManager;
import com.dalrira.bbs.activity.KupaiSendActivity;
import com.dalrira.bbs.activity.SendPostActivity;
import com.dalrira.bbs.entity.SendPostInfo;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;

import java.util.ArrayList;

public class DraftListAdapter extends BaseAdapter {

	private static final String TAG = "myThreadListAdapter";

	private ArrayList<SendPostInfo> mThreadList;
	private Context mContext;
	public CoolYouAppState appState; // 保存程序全局对象
	private SelectionManager mSelectionManager;

	private String mContent;

	/**
	 * Index of the draft last opened, read back from the clicked view's id.
	 */
	private int mpostion;

	public DraftListAdapter(Context context, ArrayList<SendPostInfo> mThreadtList, SelectionManager selectionManager) {
		this.mContext = context;
		this.mThreadList = mThreadtList;
		this.mSelectionManager=selectionManager;
	}

	@Override
	public SendPostInfo getItem(int position) {
		return (mThreadList != null) ? mThreadList.get(position) : null;
	}

	public ArrayList<SendPostInfo> getThreadList() {
		return mThreadList;
	}

	public void setThreadList(ArrayList<SendPostInfo> mThreadInfos) {
		this.mThreadList = mThreadInfos;
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows.
		return getThreadList() != null ? getThreadList().size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		public TextView hotPostTitle;
		public TextView hotPostContent;
		public TextView hotPostSendPostTime;
		public TextView hotPostByCheck;
		public ImageView mImageView;
		public ImageView mCheckImageView;
		public CheckBox checkbox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();

		} else {
			viewHolder = new ViewHolder();// 新建viewHolder对象，减少不必要内存开销
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_mydraft_listitem, null);
			viewHolder.hotPostTitle = (TextView) convertView.findViewById(R.id.thread_title);
			viewHolder.hotPostContent = (TextView) convertView.findViewById(R.id.thread_content);
			viewHolder.hotPostSendPostTime = (TextView) convertView.findViewById(R.id.thread_updateTime);
			viewHolder.hotPostByCheck = (TextView) convertView.findViewById(R.id.mythread_checkNum);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.delete_button);
			viewHolder.mCheckImageView = (ImageView) convertView.findViewById(R.id.mythread_checkimg);
			viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.draft_choice);
			convertView.setTag(viewHolder);// 配置viewHolder
		}
		intiDraftContent(viewHolder, position);
		threadViewClick(convertView, viewHolder, position);
		downloadThumbImage(viewHolder, position);

		return convertView;
	}

	private void intiDraftContent(ViewHolder viewHolder, int position) {
		viewHolder.mCheckImageView.setVisibility(View.INVISIBLE);
		viewHolder.mImageView.setVisibility(View.GONE);
		viewHolder.hotPostByCheck.setVisibility(View.INVISIBLE);
		// isKupai is compared as a string: only exactly "false" shows the preview, and a null
		// value throws here.
		if(mThreadList.get(position).isKupai.equals("false")) {
			viewHolder.hotPostContent.setVisibility(View.VISIBLE);
		}else {
		    viewHolder.hotPostContent.setVisibility(View.GONE);
		}
	}

	void threadViewClick(View mThreadView, final ViewHolder viewHolder, final int position) {
		// The row's id carries the position so openSendPostActivity can find the draft from the
		// clicked view alone.
		mThreadView.setId(position);
		mThreadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mSelectionManager.inSelectionMode()) {
					openSendPostActivity(v);

				} else {
					// The manager is toggled first and then queried, so the checkbox and the
					// draft's isItemChoice both follow the manager's state after the toggle.
					mSelectionManager.toggle(mThreadList.get(position));
					boolean selected = mSelectionManager.isItemSelected(mThreadList.get(position));

					viewHolder.checkbox.setChecked(selected);
					mThreadList.get(position).isItemChoice = selected;

				}
			}
		});
	}

	private void openSendPostActivity(View view) {
		mpostion=Integer.valueOf(view.getId());
		// Any exception while reading the draft or opening the editor, such as a null isKupai or a
		// stale index, is caught and logged, and the click then does nothing.
		try {
			String mKeyId = mThreadList.get(mpostion).keyId;
			String mTitle = mThreadList.get(mpostion).postTitle;
			String mContent = mThreadList.get(mpostion).postContent;
			String mPostFid = mThreadList.get(mpostion).postfid;
			String mPostTypeid = mThreadList.get(mpostion).posttypeid;
			String mLocation = mThreadList.get(mpostion).location;
			String mPicList = mThreadList.get(mpostion).picUrlList;
			String mIsKupai = mThreadList.get(mpostion).isKupai;
			Intent intent = new Intent();
			intent.putExtra("key", mKeyId);
			intent.putExtra("title", mTitle);
			intent.putExtra("content", mContent);
			intent.putExtra("postfid", mPostFid);
			intent.putExtra("posttypeid", mPostTypeid);
			intent.putExtra("pos", mLocation);
			intent.putExtra("piclist", mPicList);
			// Uses the same "false" test as intiDraftContent, so drafts that show a preview open
			// SendPostActivity and all others open KupaiSendActivity.
			if(mIsKupai.equals("false")) {
				intent.setClass(mContext, SendPostActivity.class);
			}else{
				intent.setClass(mContext, KupaiSendActivity.class);
			}
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("out of bound", "exception");
		}
	}

	public void downloadThumbImage(ViewHolder viewHolder, int position) {
		try {
			String mHotPostTitle = mThreadList.get(position).postTitle;
			String mPostContext = mThreadList.get(position).postContent;
			String mCreatTime = mThreadList.get(position).creatTime;
			// The preview keeps only the first 20 characters before special-character handling,
			// blank replacement and expression spans; a 35-character draft shows characters 0 to
			// 19. A null postContent throws, and the catch below leaves that row's texts
			// unchanged.
			int len = mPostContext.length();
			if (len > 20)
				mPostContext = mPostContext.substring(0, 20);
			mPostContext = FileTypeUtil.dealWithSpecialChar(mPostContext);
			mPostContext = FileTypeUtil.replaceBlank(mPostContext);
			SpannableString mSpanHotContent = ExpressionUtil.getExpressionString
					(mContext, mPostContext, ExpressionUtil.mRegexExpress);
			viewHolder.hotPostTitle.setText(mHotPostTitle);
			viewHolder.hotPostContent.setText(mSpanHotContent);
			viewHolder.hotPostSendPostTime.setText(mCreatTime);
			if (mSelectionManager.inSelectionMode()) {
				viewHolder.checkbox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkbox.setVisibility(View.GONE);
			}

			// The select-all test is not paired with the else below, so in SELECT_ALL_MODE the
			// draft is added and then the else branch also sets the checkbox from isItemSelected.
			// Drafts are added or removed only as their rows are bound.
			int mSelectMode = mSelectionManager.getCurrentMode();
			// 3: 全选模式
			if(mSelectMode == SelectionManager.SELECT_ALL_MODE) {
				mSelectionManager.add(mThreadList.get(position));
				viewHolder.checkbox.setChecked(true);
			}
			// 4: 全不选模式
			if(mSelectMode == SelectionManager.LEAVE_SELECT_ALL_MODE) {
				// In LEAVE_SELECT_ALL_MODE the draft is removed and unchecked without asking the
				// manager.
				mSelectionManager.del(mThreadList.get(position));
				viewHolder.checkbox.setChecked(false);
			}else {
				boolean selected = mSelectionManager.isItemSelected(mThreadList.get(position));
				viewHolder.checkbox.setChecked(selected);
			}
		} catch (Exception e) {
			Log.d(TAG, "result of server back is failure.");
			e.printStackTrace();
		}
	}
}
