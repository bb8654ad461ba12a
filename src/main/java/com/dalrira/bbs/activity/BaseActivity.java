package com.dalrira.bbs.activity;

import android.support.v4.app.FragmentActivity;

import com.dalrira.bbs.SelectionManager;

/**
 * Base of the app's screens. It adds the multi-select hooks that list screens override; a screen
 * hands its SelectionManager over with setSelectionManager and answers the title-bar actions.
 */
public class BaseActivity extends FragmentActivity {

	protected SelectionManager mSelectionManager;

	public void setSelectionManager(SelectionManager selectionManager) {
		mSelectionManager = selectionManager;
	}

	// Scroll to top
	public void scrollToTop() {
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
