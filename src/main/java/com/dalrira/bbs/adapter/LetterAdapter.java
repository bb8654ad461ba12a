package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;

import com.zalrelor.uac.android.common.util.LOG;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.SelectionManager;
import com.dalrira.bbs.entity.LetterItemInfo;
import com.dalrira.bbs.service.NetWorkImageGetter;
import com.dalrira.bbs.service.PostTagHandler;
import com.dalrira.bbs.util.Util;

import java.util.ArrayList;

/**
 * Private-letter list Adapter for a fragment host (LetterListFragment). Rows, clicks and selection are those
 * of LetterListAdapter; only the row binding differs, since it loads avatars through
 * CoolYouAppState instead of casting its context to MyLetterListActivity.
 */
public class LetterAdapter extends LetterListAdapter {

	private static final String TAG = "LetterAdapter";
	private Activity mContext;
	private ArrayList<LetterItemInfo> mLetterList;
	private final SelectionManager mSelectionManager;

	public LetterAdapter(Activity context, ArrayList<LetterItemInfo> mThreadtList,
			SelectionManager selectionManager) {
		super(context, mThreadtList, selectionManager);
		this.mContext = context;
		this.mLetterList = mThreadtList;
		this.mSelectionManager = selectionManager;
	}

	@SuppressLint("NewApi")
	@Override
	public void downloadThumbImage(LetterViewHolder viewHolder, int position) {
		try {
			String SenderImageUrl = this.mLetterList.get(position).avatarUrl;
			if (!"".equals(SenderImageUrl)) {
				CoolYouAppState.getInstance().mBlockImages.SynDisplayImage(
						SenderImageUrl, new ImageViewAware(viewHolder.SenderImg));
			} else {
				Bitmap mLocatBitmap = Util.decodeBitmap(mContext.getResources()
						.openRawResource(R.drawable.coolyou_head_default), 1);
				if (mLocatBitmap != null)
					viewHolder.SenderImg.setImageBitmap(mLocatBitmap);
			}

			viewHolder.SenderUserName.setText(this.mLetterList.get(position).CommName);
			viewHolder.LetterReplayTime.setText(this.mLetterList.get(position).dateLine);

			// Over 17 characters: keep the first 14 and append "..."
			String SendContent = this.mLetterList.get(position).content;
			if (SendContent.length() > 17) {
				SendContent = SendContent.substring(0, 14) + "...";
			}
			NetWorkImageGetter imageGetter = new NetWorkImageGetter(mContext,
					viewHolder.LetterContentTx, SendContent);
			viewHolder.LetterContentTx.setText(Html.fromHtml(SendContent,
					imageGetter, new PostTagHandler(mContext)));

			// Unread letters show the unread mark and colour
			if (this.mLetterList.get(position).unreadnum != 0) {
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

			if (mSelectionManager.inSelectionMode()) {
				viewHolder.checkbox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkbox.setVisibility(View.GONE);
			}
			// 3: select all, 4: deselect all
			int mSelectMode = mSelectionManager.getCurrentMode();
			if (mSelectMode == 3) {
				mSelectionManager.add(mLetterList.get(position));
				viewHolder.checkbox.setChecked(true);
			} else if (mSelectMode == 4) {
				mSelectionManager.del(mLetterList.get(position));
				viewHolder.checkbox.setChecked(false);
			} else {
				viewHolder.checkbox.setChecked(mSelectionManager
						.isItemSelected(mLetterList.get(position)));
			}
		} catch (Exception e) {
			LOG.d(TAG, "LetterAdapter Exception=" + e);
			e.printStackTrace();
		}
	}

	@Override
	public void setThreadList(ArrayList<LetterItemInfo> mThreadInfos) {
		super.setThreadList(mThreadInfos);
		this.mLetterList = mThreadInfos;
	}
}
