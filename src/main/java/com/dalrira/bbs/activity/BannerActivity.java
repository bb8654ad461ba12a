/*
 * Shows a grid of banner entries passed in the starting intent and opens the matching board when
 * one is tapped. The title and the list stored under bannerList both come from the intent, and the
 * adapter is set only when that list exists. A tap logs an analytics event, then starts either
 * SubBlockActivity with the entry's fields or SubBlockBugActivity with no extras, depending on
 * isbugforum.
 */
package com.dalrira.bbs.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.BannerAdapter;
import com.dalrira.bbs.entity.BlockInfo;
import com.dalrira.bbs.entity.ModelInfo;
import com.dalrira.bbs.views.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BannerActivity extends BaseActivity {
	private TitleBar mTitleBar;
	private BannerAdapter mAdapter;
	private GridView mBannerGrid;
	private CoolYouAppState appState;
    /**
     * Stored theme value; a nonzero value picks the night styles, and it must be applied before
     * setContentView.
     */
    private int theme = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = getSharedPreferences("mytheme", 0);
		theme = preferences.getInt("theme", 0);
		if (theme!=0) {
		    this.setTheme(R.style.NightTheme_send);
		} else {
			this.setTheme(R.style.DayTheme_send);
		}
		setContentView(R.layout.coolyou_activity_banner);
		appState = CoolYouAppState.getInstance();
		Intent intent = getIntent();
		if (intent!=null){
			String title = intent.getStringExtra("title");
			initTitleBar(title);
			// The cast is unchecked, and the extra is expected to hold ModelInfo objects.
			List<ModelInfo> list = (List<ModelInfo>) intent.getExtras().getSerializable("bannerList");
			mBannerGrid = (GridView) findViewById(R.id.banner_grid);
			if (list!=null){
				mAdapter = new BannerAdapter(BannerActivity.this, list);
				mBannerGrid.setAdapter(mAdapter);
			}	
			mBannerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				    // Event names count from 1, so the first cell logs banner1-1.
				    MobclickAgent.onEvent(BannerActivity.this, "banner1-"+(position+1));
					ModelInfo info = (ModelInfo)mAdapter.getItem(position);
					Intent intent = new Intent();
					// Only an isbugforum of exactly "0" opens the normal board; any other value,
					// null included, opens the bug board.
					if ("0".equals(info.isbugforum)){
					    Bundle mBundle = new Bundle();
					    mBundle.putString("strID", info.fid);
					    mBundle.putString("strTitle",info.title);
					    mBundle.putString("pcicon", info.icon);
					    mBundle.putBoolean("comeBanner", true);
					    // The entry's block is passed as a one-item list under bannerSubList.
					    List<BlockInfo> list = new ArrayList<BlockInfo>();
					    list.add(info.block);
					    mBundle.putSerializable("bannerSubList", (Serializable)list);
					    intent.putExtras(mBundle);
					    intent.setClass(BannerActivity.this, SubBlockActivity.class);
					}else{
					     intent.setClass(BannerActivity.this, SubBlockBugActivity.class);
					}
					startActivity(intent);
				}
			});
		}
	}
	/**
	 * Sets the given title; only the left icon acts, and it closes the screen.
	 */
	private void initTitleBar(String title)
	{
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText(title);
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister(){
			@Override
			public void titleTextAreaOnClick()
			{
			}
			@Override
			public void rightTitleBarIconOnClick()
			{
			}
			@Override
			public void leftTitleBarIconOnClick()
			{
				finish();
			}
        });
	}
}
