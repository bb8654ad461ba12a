/*
 * Lets the user choose a background from the fixed FansDef.backgrounds grid and stores the chosen
 * index. The grid adapter reports the selection to MyHandler as message 1, carrying an int[] of
 * positions in obj and a count in arg1. The handler stores that array and enables or disables the
 * confirm icon. Tapping a cell opens PhotoImgeBrowserActivity on that position. Confirm writes the
 * first selected position to the "myreply" preferences under "personBackground", returns result
 * code 1 and finishes.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalrira.bbs.FansDef;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.SelectBackgroundAdapter;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;

import java.lang.ref.WeakReference;

public class SelectBackgroundActivity extends BaseActivity {

	private SelectBackgroundAdapter mAdapter;

	private int[] list = FansDef.backgrounds;

	/**
	 * Latest selection from the adapter; it stays null until the first message, and confirm does
	 * nothing while it is null or empty.
	 */
	private int[] selecteds;

	private GridView mGridView;

	private Context mContext;

	private TitleBar mTitleBar;

	private SharedPreferences backgroundSP = null;

	private Handler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mSharedPreferences = this.getSharedPreferences(
				"mytheme", Context.MODE_PRIVATE);
		int theme = mSharedPreferences.getInt("theme", 0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.activity_select_background);
		mContext = this;

		Point p = new Point();
		getWindowManager().getDefaultDisplay().getSize(p);
		int mScreenWidth = p.x;
		// Three columns share the width left after five 5 dp gaps. Example: a 1080 px width with
		// dip2px returning 15 gives (1080 - 75) / 3 = 335 px per cell.
		int mSize = (mScreenWidth - Util.dip2px(this, 5.0F) * 5) / 3;
		mAdapter = new SelectBackgroundAdapter(mContext, list, mHandler, mSize);
		backgroundSP = mContext.getSharedPreferences(
				"myreply", Context.MODE_PRIVATE);
		mGridView = (GridView) findViewById(R.id.background_grid_view);

		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mAdapter != null){		
					Intent intent = new Intent();
					// Keys as they stand ("postion" included); the browser receives the tapped
					// position and the background flag.
					intent.putExtra("postion", position);
					intent.putExtra("background", true);
					intent.setClass(mContext, PhotoImgeBrowserActivity.class);
					startActivity(intent);
				}				
			}
		});

		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleRightIcon(getResources().getDrawable(
				R.drawable.coolyou_selecte_confirm));
		// The icon starts enabled before any selection arrives; the guard in
		// rightTitleBarIconOnClick covers that case.
		mTitleBar.getRightTitleIcon().setEnabled(true);
		mTitleBar.setTitleText(getResources().getString(
				R.string.change_background_text));
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
			@Override
			public void titleTextAreaOnClick() {
			}

			@Override
			public void rightTitleBarIconOnClick() {
				if (selecteds != null && selecteds.length > 0) {
					int position = selecteds[0];
					// Only the first selected position is kept, and commit writes synchronously
					// before the result is set and the screen closes.
					backgroundSP.edit()
							.putInt("personBackground",
									position).commit();
					setResult(1);
					SelectBackgroundActivity.this.finish();
				}
			}

			@Override
			public void leftTitleBarIconOnClick() {
				SelectBackgroundActivity.this.finish();
			}
		});
	}
	
	/**
	 * Weakly referenced, so adapter messages that arrive after the activity is collected are
	 * dropped.
	 */
	private static class  MyHandler extends Handler{
		WeakReference<SelectBackgroundActivity> outer;
		public MyHandler(SelectBackgroundActivity activity){
			outer = new WeakReference<SelectBackgroundActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			SelectBackgroundActivity activity = outer.get();
			if(activity!=null){
				switch (msg.what) {
				case 1:
					activity.selecteds = (int[]) msg.obj;
					int count = msg.arg1;
					// arg1 carries the selection count: any positive count enables confirm, and 0
					// disables it.
					if (count > 0) {
						activity.mTitleBar.getRightTitleIcon().setEnabled(true);
					} else {
						activity.mTitleBar.getRightTitleIcon().setEnabled(false);
					}
					break;
				default:
					break;
				}
			}			
		}
	}
}
