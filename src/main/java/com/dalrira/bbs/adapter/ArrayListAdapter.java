package com.dalrira.bbs.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base adapter over an ArrayList. Subclasses bind the rows; setList only swaps the list, so the
 * caller calls notifyDataSetChanged.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected ArrayList<T> mList;

	public ArrayListAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<T> getList() {
		return mList;
	}

	public void setList(ArrayList<T> list) {
		this.mList = list;
	}
}
