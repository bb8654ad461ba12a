/*
 * A titled area that inflates coolyou_block_area_layout into itself: an area name above a grid of
 * blocks. Callers fill the grid through setListAdapter and size, show or hide it. A tap on the
 * name text is passed to the blockIconLister, if one is set.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalrira.bbs.R;

public class BlockAreaLayout extends LinearLayout {
	private TextView areaNameText;
	private GridView blockGridView;
	private blockIconLister mBlockLister;

	public interface blockIconLister {
		public void blockLayoutOnClick();
	}

	public void setBlockIconLister(blockIconLister listener) {
		mBlockLister = listener;
	}

	public BlockAreaLayout(Context context) {
		this(context, null);
	}

	public BlockAreaLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BlockAreaLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With attachToRoot true, the inflated views become children of this layout, so
		// findViewById in initLayout can find them.
		LayoutInflater.from(context).inflate(R.layout.coolyou_block_area_layout, this, true);
		initLayout(context);
	}

	private void initLayout(Context context) {
		areaNameText = (TextView) findViewById(R.id.area_name_text);
		blockGridView = (GridView) findViewById(R.id.block_list);
		areaNameText.setOnClickListener(blockIconListener);
	}

	public void setAreaNameText(String name) {
		areaNameText.setText(name);
	}

	public void setListVisible(int visibility) {
		blockGridView.setVisibility(visibility);
	}

	public int getListVisible() {
		return blockGridView.getVisibility();
	}

	public void setListAdapter(ListAdapter blockAreaAdapter) {
		blockGridView.setAdapter(blockAreaAdapter);
	}

	/**
	 * The grid's layout params come from the inflated XML; the height is in pixels and replaces
	 * whatever height the XML set.
	 */
	public void setListMaxHeight(int height) {
		ViewGroup.LayoutParams params = blockGridView.getLayoutParams();
		params.height = height;
		blockGridView.setLayoutParams(params);
	}

	public GridView getListView() {
		return blockGridView;
	}

	private OnClickListener blockIconListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.area_name_text:
				// A tap with no listener set does nothing.
				if (mBlockLister != null) {
					mBlockLister.blockLayoutOnClick();
				}
				break;
			}

		}
	};
}
