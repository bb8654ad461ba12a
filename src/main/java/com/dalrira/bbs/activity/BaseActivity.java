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

	// 滚动到顶部
	public void scrollToTop() {
	}

	// 进入多选
	public void enterySelectionMode() {
	}

	// 退出多选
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

	// 全选
	public void selectAllItems() {
	}

	// 取消全选
	public void cancelSelectAllItems() {
	}

	// 删除
	public void delete() {
	}

	// 标记
	public void mark() {
	}
}
