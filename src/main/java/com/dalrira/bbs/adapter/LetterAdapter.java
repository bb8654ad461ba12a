package com.dalrira.bbs.adapter;

import android.app.Activity;

import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.SelectionManager;
import com.dalrira.bbs.entity.LetterItemInfo;

import java.util.ArrayList;

/**
 * Private-letter list Adapter for a fragment host (LetterListFragment). Rows, clicks and selection are those
 * of LetterListAdapter; only the avatar differs, loaded through CoolYouAppState instead of casting its
 * context to MyLetterListActivity.
 */
public class LetterAdapter extends LetterListAdapter {

	public LetterAdapter(Activity context, ArrayList<LetterItemInfo> mThreadtList,
			SelectionManager selectionManager) {
		super(context, mThreadtList, selectionManager);
	}

	@Override
	protected void displayAvatar(String url, LetterViewHolder viewHolder) {
		CoolYouAppState.getInstance().mBlockImages.SynDisplayImage(url, new ImageViewAware(viewHolder.SenderImg));
	}
}
