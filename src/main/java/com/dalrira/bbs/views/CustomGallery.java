/*
 * A horizontal strip of images built from custom_gallery. setDatas sizes the cells from the screen
 * width, inflates the layout into this view and gives the grid one column per URL. The grid is set
 * as wide as all its columns together, so the cells sit side by side in one row. Images load
 * through ImageLoader with a loading drawable chosen by isVertical. setDatas must run before
 * getGridView returns anything but null.
 */
package com.dalrira.bbs.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra15.universalimageloader.core.DisplayImageOptions;
import com.nostra15.universalimageloader.core.ImageLoader;
import com.nostra15.universalimageloader.core.assist.ImageScaleType;
import com.dalrira.bbs.R;
import com.dalrira.bbs.util.Util;

public class CustomGallery extends LinearLayout {
	private GridView mGridView;
	private Context mContext;
	private HorizontalScrollView mHorizontalScrollView;
	private int mCount;
	/**
	 * These defaults are in pixels and stay in use until setDatas replaces them with values from
	 * the screen width.
	 */
	private float cWidth = 178f;
	private float hSpacing = 10f;
	private View mView;
	private Drawable loadingDrawable;

	public CustomGallery(Context context) {
		this(context, null);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@SuppressLint("NewApi")
	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is ignored, and 0 is passed to the superclass.
		super(context, attrs, 0);
		mContext = context;
	}

	private void setAdapter(BaseAdapter adapter) {
		mGridView.setAdapter(adapter);
		mCount = adapter.getCount();
		// The width is count × (cell + spacing), with both values truncated to int first. For 4
		// URLs with 540 px cells and 36 px spacing it is 4 × 576 = 2304 px.
		int gridWidth = adapter.getCount() * ((int) cWidth + (int) hSpacing);
		LayoutParams params = new LinearLayout.LayoutParams(gridWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mGridView.setLayoutParams(params);
		mGridView.setColumnWidth((int) cWidth);
		mGridView.setHorizontalSpacing((int) hSpacing);
		mGridView.setNumColumns(mCount);
		mHorizontalScrollView.setVisibility(View.VISIBLE);
	}

	public GridView getGridView() {
		return mGridView;
	}

	static class ViewHolder {
		public ImageView image;
		public TextView type;
		public TextView name;
	}

	@SuppressWarnings("deprecation")
	public void setDatas(String[] mDatas, boolean isVertical) {
		if (isVertical) {
			// When isVertical is true a cell is half the screen width; otherwise it is the screen
			// width less 50 dp.
			cWidth = Util.getDeviceWidth(mContext) / 2;
		} else {
			cWidth = Util.getDeviceWidth(mContext) - Util.dip2px(mContext, 50);
		}
		hSpacing = Util.dip2px(mContext, 12);
		mView = LayoutInflater.from(mContext).inflate(R.layout.custom_gallery,
				null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(mView, params);
		mGridView = (GridView) findViewById(R.id.ad_mGridView);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.ad_gallery);
		// A transparent selector hides the grid's press highlight.
		mGridView.setSelector(new ColorDrawable(0));
		if (isVertical) {
			loadingDrawable = mContext.getResources().getDrawable(
					R.drawable.recommend_loading);
		} else {
			loadingDrawable = mContext.getResources().getDrawable(
					R.drawable.coolyou_kupai_default_loading);
		}
		setAdapter(new GalleryAdapter(mContext, mDatas));
	}

	private class GalleryAdapter extends BaseAdapter {
		private Context mContext;
		private final int imageId = 2222;
		String[] urls;

		public GalleryAdapter(Context context, String[] urls) {
			mContext = context;
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls != null ? urls.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = null;
			// A recycled cell already holds its ImageView under imageId, so the view is looked up
			// by that id instead of being built again.
			if (convertView != null) {
				imageView = (ImageView) convertView.findViewById(imageId);
			} else {
				convertView = new RelativeLayout(mContext);
				imageView = new ImageView(mContext);
				imageView.setId(imageId);
				RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
						(int) cWidth, LayoutParams.WRAP_CONTENT);
				contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				((RelativeLayout) convertView).addView(imageView,
						contentLayoutParams);
			}
			imageView.getWidth();
			imageView.getHeight();
			try {
				// EXACTLY_STRETCHED scales the image to fill the view's bounds, and the loading
				// drawable shows until the image arrives.
				ImageLoader.getInstance().displayImage(
						urls[position],
						imageView,
						new DisplayImageOptions.Builder()
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
								.showImageOnLoading(loadingDrawable)
								.considerExifParams(true).build(), null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

}
