/*
 * onCreate applies the stored theme, reads the extras to choose the picture source and page count,
 * clamps the start page and keeps the screen size as the decode limit. The pager adapter builds
 * one ImageView per page, decoding file pictures scaled down to that limit. Each page change
 * stores the position and rewrites the title.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrira.bbs.FansDef;
import com.dalrira.bbs.R;
import com.dalrira.bbs.views.TitleBar;

import java.util.ArrayList;

/**
 * Picture preview. Pages through the pictures of "preReadList" (file paths), or with "background" through
 * the profile backgrounds of FansDef.backgrounds, starting at "postion". The title shows the page
 * number; with "all" the pictures come from the whole album and the album name is shown with it.
 */
public class PhotoImgeBrowserActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private ViewPager mViewPager;
	private ArrayList<String> mPathList;
	private boolean isBackground;
	private boolean isAll;
	private int mPosition;
	private int mTotal;
	private int mMaxWidth;
	private int mMaxHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mSharedPreferences = getSharedPreferences("mytheme",
				Context.MODE_PRIVATE);
		int theme = mSharedPreferences.getInt("theme", 0);
		// Any nonzero stored theme picks the night style; it is set before setContentView so the
		// layout inflates with it.
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_photo_scan);

		mPathList = getIntent().getStringArrayListExtra("preReadList");
		isBackground = getIntent().getBooleanExtra("background", false);
		isAll = getIntent().getBooleanExtra("all", false);
		mPosition = getIntent().getIntExtra("postion", 0);
		// In background mode the path list is ignored; without a path list there are zero pages.
		if (isBackground) {
			mTotal = FansDef.backgrounds.length;
		} else {
			mTotal = mPathList != null ? mPathList.size() : 0;
		}
		// An out-of-range start, e.g. postion 5 with 3 pictures, falls back to the first page.
		if (mPosition < 0 || mPosition >= mTotal) {
			mPosition = 0;
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		mMaxWidth = dm.widthPixels;
		mMaxHeight = dm.heightPixels;

		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
			@Override
			public void leftTitleBarIconOnClick() {
				finish();
			}

			@Override
			public void rightTitleBarIconOnClick() {
			}

			@Override
			public void titleTextAreaOnClick() {
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new PhotoPagerAdapter());
		mViewPager.setCurrentItem(mPosition);
		// Set after setCurrentItem, so the starting page is titled by the call below, not by
		// onPageSelected.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mPosition = position;
				setTitleText();
			}
		});
		setTitleText();
	}

	private void setTitleText() {
		// Page numbers are 1-based, e.g. position 2 of 10 shows 3/10; with no pages the number is
		// empty.
		String num = mTotal > 0 ? (mPosition + 1) + "/" + mTotal : "";
		if (isBackground) {
			mTitleBar.setTitleText(getString(R.string.change_background_text) + " " + num);
		} else if (isAll) {
			mTitleBar.setTitleText(getString(R.string.coolyou_all_photo) + " " + num);
		} else {
			mTitleBar.setTitleText(num);
		}
	}

	/**
	 * Decodes a picture file at a sample size that keeps it within the screen.
	 */
	private Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles while another halving would still reach the screen in either dimension: a
		// 4000x3000 picture on a 1080x1920 screen stops at 2, since 4000/4 is under 1080 and
		// 3000/4 under 1920, and decodes at 2000x1500.
		while (options.outWidth / (sample * 2) >= mMaxWidth
				|| options.outHeight / (sample * 2) >= mMaxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mTotal;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page's ImageView is also its key object, matched by identity in
			// isViewFromObject and removed in destroyItem.
			ImageView imageView = new ImageView(PhotoImgeBrowserActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (isBackground) {
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(FansDef.backgrounds[position]);
			} else {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Bitmap bitmap = decodeFile(mPathList.get(position));
				// A null bitmap, as from a file that cannot be decoded, shows the default loading
				// picture.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
				}
			}
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
