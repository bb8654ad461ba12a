/*
 * Binds the list of message conversations, one row per LetterItemInfo, showing avatar, name, time,
 * a shortened HTML preview, an unread badge and a selection checkbox. Row behaviour follows the
 * shared SelectionManager. Outside selection mode, a tap marks the conversation read and opens
 * LetterContentActivity with the partner's and the user's own ids; inside it, a tap toggles the
 * item's selection. downloadThumbImage also applies the manager's select-all and leave-select-all
 * modes while binding, adding or removing each bound item. Avatar URLs go through the image loader
 * of the hosting MyLetterListActivity.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrelor.uac.android.common.util.LOG;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.R;
import com.dalrira.bbs.SelectionManager;
import com.dalrira.bbs.activity.LetterContentActivity;
import com.dalrira.bbs.activity.MyLetterListActivity;
import com.dalrira.bbs.entity.LetterItemInfo;
import com.dalrira.bbs.service.NetWorkImageGetter;
import com.dalrira.bbs.service.PostTagHandler;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;

import java.util.ArrayList;

/**
 * 消息的列表的Adapter
 */

public class LetterListAdapter extends BaseAdapter {

	private static final String TAG = "LetterListAadapter";
	private Context mContext;

	private ArrayList<LetterItemInfo> mLetterList = null;
	private NetWorkImageGetter imageGetter;
	private ArrayList<LetterItemInfo> LetterItemSelect = new ArrayList<LetterItemInfo>();
    /**
     * Shared with the hosting screen; it holds which items are selected and the current mode.
     */
    private final SelectionManager mSelectionManager;

	public LetterListAdapter(Context context,
			ArrayList<LetterItemInfo> mThreadtList, SelectionManager selectionManager) {
		this.mContext = context;
		this.mLetterList = mThreadtList;
        this.mSelectionManager = selectionManager;
		if (LetterItemSelect.size() > 0) {
			LetterItemSelect.clear();
		}
	}

	public int getCount() {
		return mLetterList.size();
	}

	public Object getItem(int index) {
		return mLetterList.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View ThreadInfoView, ViewGroup parent) {
		View itemView = null;
		LetterViewHolder holder;
		// rows are always inflated anew; recycled views are not reused
		if (true) {
			itemView = LayoutInflater.from(mContext).inflate(
					R.layout.coolyou_letterlistitem, null);
			holder = new LetterViewHolder();
			holder.SenderImg = (RoundImageView) itemView
					.findViewById(R.id.SenderImg);
			holder.badgeImage = (TextView) itemView.findViewById(R.id.BadgeImg);
			holder.SenderUserName = (TextView) itemView
					.findViewById(R.id.SenderUserName);
			holder.LetterReplayTime = (TextView) itemView
					.findViewById(R.id.LetterReplayTime);
			holder.LetterContentTx = (TextView) itemView
					.findViewById(R.id.LetterContentTx);
			holder.checkbox = (CheckBox) itemView
					.findViewById(R.id.letterchoice);

			itemView.setTag(holder);
		} else {
			holder = (LetterViewHolder) itemView.getTag();
		}
		// The click listener captures this index and holder, so each fresh row gets its own
		// listener.
		threadViewClick(itemView, holder, index);
		downloadThumbImage(holder, index); // 加载缩略图
		return itemView;

	}

	private void threadViewClick(View mThreadView,
			final LetterViewHolder viewHolder, final int index) {

		// Read at bind time, so a tap opens the conversation that was at this index when the row
		// was drawn.
		final String strCommUserID = mLetterList.get(index).CommUserID;
		final String strCommName = mLetterList.get(index).CommName;

		mThreadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Outside selection mode the row is shown as read at once, and the item's
                // unreadnum is zeroed so later binds keep it read.
                if (!mSelectionManager.inSelectionMode()) {
                    viewHolder.badgeImage.setVisibility(View.INVISIBLE);
                    mLetterList.get(index).unreadnum = 0;
                    viewHolder.LetterContentTx.setTextColor(mContext.getResources().getColor(R.color.coolyou_letter_read));
                    SharedPreferences myinfo = mContext.getSharedPreferences("myinfo",
                            Context.MODE_PRIVATE);
                    String myUserID = myinfo.getString("uid", "1");
                    // Here a missing value defaults to "1" for both keys.
                    String myheadurl = myinfo.getString("myheadurl", "1");

                    Bundle mBundle = new Bundle();
                    mBundle.putString("CommUserID", strCommUserID);
                    mBundle.putString("CommName", strCommName);
                    mBundle.putString("myUserID", myUserID);
                    mBundle.putString("myheadurl", myheadurl);
                    Intent intent = new Intent(mContext,
                            LetterContentActivity.class);
                    intent.putExtras(mBundle);
                    mContext.startActivity(intent);
                } else {
                    // Toggles the item in the manager, then copies the result into the checkbox
                    // and the item's isLetterItemChoice flag.
                    mSelectionManager.toggle(mLetterList.get(index));
                    boolean checked = mSelectionManager.isItemSelected(mLetterList.get(index));
                    viewHolder.checkbox.setChecked(checked);
                    mLetterList.get(index).isLetterItemChoice = checked;
                }
			}
		});
	}

	@SuppressLint("NewApi")
	public void downloadThumbImage(LetterViewHolder viewHolder, int position) {
		try {
			
			String SenderImageUrl = this.mLetterList.get(position).avatarUrl;
			// A null avatarUrl counts as non-empty and goes to displayAvatar. If mContext is not a
			// MyLetterListActivity, the cast there throws and the catch below leaves the rest of
			// the row unbound.
			if (!"".equals(SenderImageUrl)) {
				displayAvatar(SenderImageUrl, viewHolder);
			} else {
				Bitmap	mLocatBitmap = Util.decodeBitmap(mContext.getResources()
						.openRawResource(R.drawable.coolyou_head_default), 1);
				if (mLocatBitmap != null)
					viewHolder.SenderImg.setImageBitmap(mLocatBitmap);
			}

			String CommName = this.mLetterList.get(position).CommName;
			viewHolder.SenderUserName.setText(CommName);

			String SendTime = this.mLetterList.get(position).dateLine;

			viewHolder.LetterReplayTime.setText(SendTime);
			String SendContent = this.mLetterList.get(position).content;

            // Example: a 20-char body becomes its first 14 chars plus "...", 17 chars in all,
            // while bodies of up to 17 chars stay whole. The cut is made on the HTML source before
            // it is parsed.
            if (SendContent.length() > 17) {
				SendContent = SendContent.substring(0, 14) + "...";
			}

            imageGetter = new NetWorkImageGetter(mContext,
                    viewHolder.LetterContentTx, SendContent);

			viewHolder.LetterContentTx.setText(Html.fromHtml(
                    SendContent, imageGetter, new PostTagHandler(mContext)));

			int unreadletternum = this.mLetterList.get(position).unreadnum;
			// Any non-zero count shows the badge with a fixed label rather than the number, and
			// uses the unread colour.
			if (unreadletternum != 0) {
				viewHolder.LetterContentTx.setTextColor(mContext.getResources()
						.getColor(R.color.coolyou_letter_unread));
				viewHolder.badgeImage.setVisibility(View.VISIBLE);
				viewHolder.badgeImage.setText(mContext.getResources().getString(
						R.string.coolyou_newletter));
			} else {
				viewHolder.LetterContentTx.setTextColor(mContext.getResources()
						.getColor(R.color.coolyou_letter_read));
				viewHolder.badgeImage.setVisibility(View.INVISIBLE);
			}
            // The checkbox is visible only in selection mode, but its checked state is still set
            // below in every mode.
            if (mSelectionManager.inSelectionMode()) {
                viewHolder.checkbox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkbox.setVisibility(View.GONE);
            }
            int mSelectMode = mSelectionManager.getCurrentMode();
            // 3: all selected, 4: all unselected
            if (mSelectMode == SelectionManager.SELECT_ALL_MODE) {
                // Adds each item to the manager as its row is bound.
                mSelectionManager.add(mLetterList.get(position));
                viewHolder.checkbox.setChecked(true);
            }
            // Not an else-if: in select-all mode the else branch also runs and sets the box from
            // isItemSelected after the add.
            if (mSelectMode == SelectionManager.LEAVE_SELECT_ALL_MODE) {
                mSelectionManager.del(mLetterList.get(position));
                viewHolder.checkbox.setChecked(false);
            } else {
                boolean checked = mSelectionManager.isItemSelected(mLetterList.get(position));
                viewHolder.checkbox.setChecked(checked);
            }
		} catch (Exception e) {
			LOG.d(TAG, "LetterListAdapter Exception=" + e);
			e.printStackTrace();
		}
	}

	/**
	 * The sender's avatar, through the image loader of the MyLetterListActivity this list is in.
	 */
	protected void displayAvatar(String url, LetterViewHolder viewHolder) {
		((MyLetterListActivity) mContext).appState.mBlockImages
				.SynDisplayImage(url, new ImageViewAware(viewHolder.SenderImg));
	}

	/**
	 * Swaps the backing list and clears LetterItemSelect; the caller must notify the list for rows
	 * to change.
	 */
	public void setThreadList(ArrayList<LetterItemInfo> mThreadInfos) {

		this.mLetterList = mThreadInfos;
		if (LetterItemSelect.size() > 0) {
			LetterItemSelect.clear();
		}
	}

	/**
	 * Row cache stored as the view tag; getView assigns only its six view fields.
	 */
	public static class LetterViewHolder {
		public RoundImageView SenderImg;
		public String CommName;
		public TextView SenderUserName;
		public TextView LetterContentTx;
		public TextView LetterReplayTime;
		public TextView badgeImage;
		public CheckBox checkbox;
		public Boolean ifHasNews;
		public Boolean isDeleteLetter;
		public Boolean isChoiceItem;
		public Boolean isChoiceVisible;
	}
}
