/*
 * Lists block names for the posting screen and marks a single selected row, mPosition, by showing
 * its select icon. The starting selection comes from the constructor, and setIconPosition moves
 * it; the new mark appears only when rows are bound again.
 */
package com.dalrira.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.BlockInfo;

import java.util.ArrayList;

/**
 * 发帖界面中的板块列表适配器
 * 
 * 
 */
public class BlockItemAdapter extends BaseAdapter {

	private ArrayList<BlockInfo> mBloclist;
	private Context mContext;
	/**
	 * Index of the selected row; no row is marked if it lies outside the list range.
	 */
	private int mPosition = 0;

	public BlockItemAdapter(Context context, ArrayList<BlockInfo> blockInfos,
			int selectPos) {
		this.mContext = context;
		mBloclist = blockInfos;
		mPosition = selectPos;
	}

	@Override
	public int getCount() {
		return mBloclist.size();
	}

	@Override
	public BlockInfo getItem(int position) {
		return mBloclist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mBlockView = null;
		ViewHolder holder = null;
		if (mBlockView == null) {
			holder = new ViewHolder();
			mBlockView = LayoutInflater.from(mContext).inflate(
					R.layout.coolyou_mblock_item, null);
			holder.mBlockName = (TextView) mBlockView
					.findViewById(R.id.blockname);
			holder.mBlockIcon = (TextView) mBlockView
					.findViewById(R.id.select_iamge);
			mBlockView.setTag(holder);
		} else {
			holder = (ViewHolder) mBlockView.getTag();
		}
		// The holder is read back from the tag inside mblockShow, so the tag must be set before
		// this call.
		mblockShow(mBlockView, holder.mBlockName, position);
		return mBlockView;
	}
	
	/**
	 * 发帖界面板块显示
	 * @param mBlockView
	 * @param mTextView
	 * @param position
	 */
	private void mblockShow(View mBlockView, TextView mTextView, int position) {
		// Binds the block name and shows the select icon only on the selected row.
		String mblockname = mBloclist.get(position).name;
		mTextView.setText(mblockname);
		TextView mIcon = ((ViewHolder) mBlockView.getTag()).mBlockIcon;
		// INVISIBLE keeps the icon's space, so names stay aligned; with selectPos 2, only row 2
		// shows the icon.
		mIcon.setVisibility(position == mPosition ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 用户选中板块的set方法
	 * 
	 * @param position
	 */
	public void setIconPosition(int position) {
		// Only stores the index; the list is redrawn only when its rows are bound again.
		mPosition = position;
	}

	class ViewHolder {
		public TextView mBlockName;
		public TextView mBlockIcon;
	}

}
