package com.dalrira.bbs.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.SelectionManager;

/**
 * Base of the app's fragments. mContext, appContext and appState are set in onAttach, before the
 * subclass's onCreate. isVisible follows the pager's user-visible hint. The selection hooks are
 * driven by the host's title bar.
 */
public class BaseFragment extends Fragment {

	protected Context mContext;
	protected Context appContext;
	protected CoolYouAppState appState;
	protected boolean isVisible = false;
	protected SelectionManager mSelectionManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		appContext = activity.getApplicationContext();
		appState = CoolYouAppState.getInstance();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
	}

	// Scroll to top
	public void scrollToTop() {
	}

	public void setSelectionManager(SelectionManager selectionManager) {
		mSelectionManager = selectionManager;
	}

	// Enter multi-select mode
	public void enterySelectionMode() {
	}

	// Exit multi-select mode
	public void leaveSelectionMode() {
	}

	public boolean inSelectionMode() {
		return mSelectionManager != null && mSelectionManager.inSelectionMode();
	}

	public int getListCount() {
		return 0;
	}

	public int getCheckedItemCount() {
		return mSelectionManager != null ? mSelectionManager.getSelectedCount() : 0;
	}

	// Select all
	public void selectAllItems() {
	}

	// Deselect all
	public void cancelSelectAllItems() {
	}

	// Delete
	public void delete() {
	}

	// Mark
	public void mark() {
	}
}
