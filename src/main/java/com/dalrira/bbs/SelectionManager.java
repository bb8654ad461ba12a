/*
 * Tracks which Entity items a user has picked, keeping them in a hash set and reporting mode and
 * per-item changes to one optional SelectionListener. toggle flips one item, then compares the
 * selected count with the total given to setTotalCount; a match while in selection mode switches
 * to select-all through selectAll, otherwise the select-all flag is cleared. selectAll enters
 * selection mode before flagging select-all, while leaveSelectionMode and deSelectAll empty the
 * set. setTotalCount should be called before toggling, because the total stays 0 until then.
 */
package com.dalrira.bbs;

import android.app.Activity;

import com.dalrira.bbs.entity.Entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SelectionManager {
	private static final String TAG = "SelectionManager";

	public static final int ENTER_SELECTION_MODE = 1;
	public static final int LEAVE_SELECTION_MODE = 2;
	public static final int SELECT_ALL_MODE = 3;
	public static final int LEAVE_SELECT_ALL_MODE = 4;

	/**
	 * Public and writable directly, but only setEnable notifies the listener.
	 */
	public Boolean enAble=false;
	private final Activity mActivity;
	private boolean mInSelectionMode;
	private Set<Entity> mClickedSet;
	private ArrayList<Entity> mClickedList=new ArrayList<Entity>();
	/**
	 * True while in select-all mode; inSelectAllMode returns it.
	 */
	private boolean mInverseSelection;
	private int mTotal;
	private SelectionListener mListener;
	private int mCurrentMode;

	public SelectionManager(Activity activity) {
		mActivity = activity;
		mClickedSet = new HashSet<Entity>();
		mTotal = 0;
	}

	public void setSelectionListener(SelectionListener listener) {
		mListener = listener;
	}

	public int getCurrentMode() {
		return mCurrentMode;
	}

	/**
	 * 全选模式
	 */
	public void selectAll() {
		mInverseSelection = true;
		mCurrentMode = SELECT_ALL_MODE;
		// Notifies ENTER_SELECTION_MODE only if not already in selection mode, so a listener may
		// get ENTER then SELECT_ALL.
		enterSelectionMode();
		if (mListener != null)
			mListener.onSelectionModeChange(SELECT_ALL_MODE);
	}

	/**
	 * 取消全选
	 */
	public void deSelectAll() {
		mInverseSelection = false;
		mCurrentMode = LEAVE_SELECT_ALL_MODE;
		// Leaves mInSelectionMode unchanged, unlike leaveSelectionMode.
		mClickedSet.clear();
		if (mListener != null)
			mListener.onSelectionModeChange(LEAVE_SELECT_ALL_MODE);
	}

	/**
	 * 是否在全选模式下
	 */
	public boolean inSelectAllMode() {
		return mInverseSelection;
	}

	/**
	 * 是否在选择模式
	 */
	public boolean inSelectionMode() {
		return mInSelectionMode;
	}
	/**
	 * 进入选择模式
	 */
	public void enterSelectionMode() {
		if (!mInSelectionMode) {
			mInSelectionMode = true;
			if (mListener != null)
				mListener.onSelectionModeChange(ENTER_SELECTION_MODE);
		}
	}

	/**
	 * 离开选择模式
	 */
	public void leaveSelectionMode() {
		if (mInSelectionMode) {
			mInSelectionMode = false;
			mInverseSelection = false;
			mCurrentMode = LEAVE_SELECTION_MODE;
			mClickedSet.clear();
			if (mListener != null)
				mListener.onSelectionModeChange(LEAVE_SELECTION_MODE);
		}
	}

	/**
	 * 对应的Item是否被选中
	 */
	public boolean isItemSelected(Entity entity) {

		return mClickedSet.contains(entity);
	}

	/**
	 * 得到选中的数量
	 */
	public int getSelectedCount() {
		return mClickedSet.size();
	}

	/**
	 * 得到总的数量
	 */
	private int getTotalCount() {
		return mTotal;
	}

	public void setTotalCount(int count) {
		mTotal = count;
	}

	/**
	 * 得到选中的item集合
	 */
	public Set<Entity> getSelectedSet() {
		// Returns the live set, so caller edits change the selection.
		return mClickedSet;
	}
	/**
	 * Returns the same list instance on every call, refilled in HashSet iteration order.
	 */
	public ArrayList<Entity> getSelectedList(){
		mClickedList.clear();
		Iterator it = mClickedSet.iterator();
		while (it.hasNext()) {
			// mClickedList is rebuilt from the set on each call.
			mClickedList.add((Entity) it.next());
		}
		return mClickedList;
	}
	/**
	 * 保存相应的item的选择状态
	 *
	 * @param entity
	 */
	public void toggle(Entity entity) {

		if (mClickedSet.contains(entity)) {
			mClickedSet.remove(entity);
		} else {
			mClickedSet.add(entity);
		}
		int count = getSelectedCount();
		// Example: total 5, four selected, fifth toggled on in selection mode gives count 5 equal
		// to total, so selectAll runs.
		if (count == getTotalCount() && inSelectionMode()) {
			selectAll();
		} else {
			mInverseSelection = false;
			if (mListener != null)
				mListener.onSelectionModeChange(LEAVE_SELECT_ALL_MODE);
		}

		// Applied after either branch, so it replaces the SELECT_ALL_MODE that selectAll just set.
		mCurrentMode = ENTER_SELECTION_MODE;
		if (mListener != null)
			mListener.onSelectionChange(entity, isItemSelected(entity));
	}

	/**
	 * Removing first makes the given instance replace an equal entry, since HashSet.add keeps an
	 * existing equal element; no listener is notified.
	 */
	public void add(Entity entity) {

		if (mClickedSet.contains(entity)) {
			mClickedSet.remove(entity);
		}

		mClickedSet.add(entity);

	}
	public void del(Entity entity) {

		if (mClickedSet.contains(entity)) {
			mClickedSet.remove(entity);
		}

	}
	/**
	 * Modes and flags stay as they are and no listener is called.
	 */
	public void clear() {
		mClickedSet.clear();
		mClickedList.clear();
	}
	public void setEnable(Boolean enabled) {
		enAble=enabled;
		if (mListener != null) mListener.onSelectionEnableChange(enAble);
	}
	public interface SelectionListener {

		void onSelectionModeChange(int mode);

		void onSelectionChange(Entity entity, boolean selected);

		void onSelectionEnableChange(boolean enabled);
	}
}
