/*
 * Shows three pages of reply lists under a titled bar: replies, mentions and own threads, each a
 * NewsReplyFragment built with a different type string. Tab clicks and swipes both go through the
 * pager, whose listener slides the cursor and recolors the tabs. Tapping the title scrolls the
 * page on screen to its top, and the left title icon closes the activity.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.BaseFragmentAdapter;
import com.dalrira.bbs.fragment.NewsReplyFragment;
import com.dalrira.bbs.views.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyPostActivity extends TitleBaseFragmentActivity{

	private TextView newsReplyTv;
	private TextView newsMentionTv;
	private TextView newsMynewsTV;
	private ViewPager newsViewPager;
	private ImageView image; 
	private int bmpW;
	private int bmpH;
	private int offset;
	private int currIndex ;
	private ArrayList<Fragment> newsList;
	private FragmentManager fm;
	private BaseFragmentAdapter newsAdapter;
	private static String FRAGMENT_TYPE_REPLY = "reply";
	private static String FRAGMENT_TYPE_AT = "at";
	private static String FRAGMENT_TYPE_MYTHREAD = "mythread";
	private static final int NUM = 3;
	public BadgeView replybadge;
	public BadgeView atbadge;
	private static final int NEWS_REPLY_CLICK = 0;
	private static final int NEWS_MENTION_CLICK = 1;
	private static final int NEWS_NEWS_CLICK = 2;
	protected Context mContext;
	private int text_noselect;
	private int color_sel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int theme=getSharedPreferences("mytheme", 0).getInt("theme", 0);
		if(theme!=0){
			setTheme(R.style.NightTheme_main);
		}else{
			setTheme(R.style.DayTheme_main);
		}
		this.setContentView(R.layout.coolyou_mynew_mention);
		mContext = this;
		super.setTitleBar();
		
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_mypost));
		
		 fm = getSupportFragmentManager();
		// initTab calls setTextColor(0), which needs mContext to be assigned first, as it is
		// above.
		initTab();
		InitImage();
		initViewPager();
	}

	 private void initTab(){
		newsReplyTv = (TextView)findViewById(R.id.news_replly_tv);
		newsMentionTv = (TextView)findViewById(R.id.news_mention_tv);
		newsMynewsTV = (TextView)findViewById(R.id.news_news_tv);
		// Unselected tabs use white at alpha 70 of 255; the selected tab is opaque white.
		text_noselect = Color.argb(70, 255, 255, 255);
		color_sel= Color.rgb(255, 255, 255);
		setTextColor(0);
		newsReplyTv.setOnClickListener(new TabChangeListener(0));
		newsMentionTv.setOnClickListener(new TabChangeListener(1));
		newsMynewsTV.setOnClickListener(new TabChangeListener(2));
		
	}
	 
	 private void initBadge(){
		 replybadge = new BadgeView(this, newsReplyTv);
		 replybadge.setBackgroundResource(R.drawable.coolyou_info_tip);
		 replybadge.setBadgeMargin(0, 9, 13, 0);
		 atbadge = new BadgeView(this, newsMentionTv);
		 atbadge.setBackgroundResource(R.drawable.coolyou_info_tip);
		 atbadge.setBadgeMargin(0, 9, 13, 0);
	 }
	
	
	/**
	 * The cursor is a twelfth of the screen wide and starts 1.5 widths from the left. On a
	 * 720-pixel screen that is a 60-pixel cursor at x = 90.
	 */
	@SuppressLint("NewApi")
	public void InitImage() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);            
		int screenW = dm.widthPixels;
		 int bmpW = screenW/12;
		 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bmpW, FrameLayout.LayoutParams.WRAP_CONTENT,
				   Gravity.BOTTOM);
		    params.setMargins((int)(bmpW*1.5), 0, 0, 0);
		image = (ImageView)findViewById(R.id.cursor);
		image.setLayoutParams(params);
	}

	private void initViewPager(){
		newsViewPager = (ViewPager)findViewById(R.id.news_pager);
		newsList = new ArrayList<Fragment>();
		
		newsList.add(NewsReplyFragment.newInstance(FRAGMENT_TYPE_REPLY));
		newsList.add(NewsReplyFragment.newInstance(FRAGMENT_TYPE_AT));
		newsList.add(NewsReplyFragment.newInstance(FRAGMENT_TYPE_MYTHREAD));
		newsAdapter = new BaseFragmentAdapter(fm,newsList);
		newsViewPager.setAdapter(newsAdapter);
		// A limit of 2 covers both neighbours of any of the three pages, so all three stay alive.
		newsViewPager.setOffscreenPageLimit(2);
		newsViewPager.setCurrentItem(0);
		newsViewPager.setOnPageChangeListener(new NewsPageChangeListener());
	}


	class TabChangeListener implements View.OnClickListener{
		
		private int index;
		
		public TabChangeListener(int index){
			this.index = index;
		}
		@Override
		public void onClick(View arg0) {
			newsViewPager.setCurrentItem(index);

		}
	}
	
	class NewsPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {

		}
		/**
		 * Target of the previous animation, so that each new animation starts where the last one
		 * ended.
		 */
		private float positionOffset; 
		@Override
		public void onPageScrolled(int pos, float pageOffset, int arg2) {
			image.clearAnimation();
			// Four cursor widths per page step, a third of the screen. Between pages 1 and 2 at
			// offset 0.25, the target is 4 × 1.25 = 5 widths, which is 300 px on a 720-pixel
			// screen.
			final float f = 4.0F*(pos+pageOffset);
			Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, positionOffset,TranslateAnimation.RELATIVE_TO_SELF, f,
					TranslateAnimation.RELATIVE_TO_SELF, 0,TranslateAnimation.RELATIVE_TO_SELF, 0);
			positionOffset = f;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(100);
			image.startAnimation(animation);
		}

		@Override
		public void onPageSelected(int pos) {
			setTextColor(pos);
		}
	}
	
	/**
	 * Each call also logs an analytics event for the tab. Index 2, and any value other than 0 or
	 * 1, falls into the last branch and selects the own-thread tab.
	 */
	private void setTextColor(int index){
		
		if(index == 0){
			MobclickAgent.onEvent(mContext, "myReplyToMe");
			newsReplyTv.setTextColor(color_sel);
			newsMentionTv.setTextColor(text_noselect);
			newsMynewsTV.setTextColor(text_noselect);
		}else if(index == 1){
			MobclickAgent.onEvent(mContext, "myReferToMe");
			newsReplyTv.setTextColor(text_noselect);
			newsMentionTv.setTextColor(color_sel);
			newsMynewsTV.setTextColor(text_noselect);
		}else{
			MobclickAgent.onEvent(mContext, "myPostMain");
			newsReplyTv.setTextColor(text_noselect);
			newsMentionTv.setTextColor(text_noselect);
			newsMynewsTV.setTextColor(color_sel);
		}
		
	
	}



	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void leftTitleBarIconOnClick() {
		finish();
		
	}

	@Override
	public void rightTitleBarIconOnClick() {
		
		
	}
	
	/**
	 * Every page here is a NewsReplyFragment, so scrolling the current item always reaches the
	 * type check's true branch.
	 */
	@Override
    public void titleTextAreaOnClick() {
        super.titleTextAreaOnClick();
        if(newsViewPager != null){
        	scrollToNewsTop(newsViewPager.getCurrentItem());
       // 视图区域点击响应
        }
    }
	
	/**
	 * getItem returns the list entry directly. A null item or a fragment of another type is
	 * skipped.
	 */
	void scrollToNewsTop(int index) {
		Fragment newsItem = newsAdapter.getItem(index);
		if (newsItem != null && newsItem instanceof NewsReplyFragment) {
			NewsReplyFragment f = (NewsReplyFragment) newsItem;
			f.scrollToTop();
		}
	}
}
