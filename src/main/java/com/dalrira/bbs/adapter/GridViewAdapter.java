package com.dalrira.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.util.Util;

/**
 * Adapter of the doodle brush colour menu. The cells follow the order TuyaActivity's item click expects: black,
 * purple, red, azure, blue, green, orange, white; each cell shows the brush icon of its colour.
 */
public class GridViewAdapter extends BaseAdapter {

	private static final int[] BRUSH_IMAGES = new int[] {
			R.drawable.coolyou_brush_black, R.drawable.coolyou_brush_purple,
			R.drawable.coolyou_brush_red, R.drawable.coolyou_brush_azure,
			R.drawable.coolyou_brush_blue, R.drawable.coolyou_brush_green,
			R.drawable.coolyou_brush_orange, R.drawable.coolyou_selector_tuya };

	private Context mContext;
	private int mCellHeight;

	public GridViewAdapter(Context context) {
		this.mContext = context;
		mCellHeight = Util.dip2px(context, 48);
	}

	@Override
	public int getCount() {
		return BRUSH_IMAGES.length;
	}

	@Override
	public Object getItem(int position) {
		return BRUSH_IMAGES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mCellHeight));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(BRUSH_IMAGES[position]);
		return imageView;
	}
}
