/*
 * Shows three fragments in a ViewPager under three text tabs, with an image line that slides under
 * the selected tab. Tab clicks and page swipes both go through setSelect. setSelect first switches
 * the page, and onPageSelected calls it again; that second call logs an analytics event and
 * animates the line from startX to the tab's x. The title bar's right icon opens
 * ImageBrowserActivity when the user is logged in and otherwise starts a login flow. The left icon
 * closes the activity.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.fragment.BaseFragment;
import com.dalrira.bbs.fragment.KupaiActivityFragment;
import com.dalrira.bbs.fragment.KupaiHotFragment;
import com.dalrira.bbs.fragment.KupaiSelectFragment;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The activity itself is handed to LoginActivity as the listener when the send icon is pressed
 * while logged out.
 */
public class KupaiActivity extends BaseActivity implements LoginActivity.LoginListener {
	private Context mContext;
	private Context appContext;
	
	private ViewPager viewPager;
	private KupaiSelectFragment mSelectFragment;
	private KupaiHotFragment mHotFragment;
	private KupaiActivityFragment mActivityFragment;
	private MyFragmentAdapter fragmentAdapter;
	
	private TextView mSelectText;
	private TextView mHotText;
	private TextView mActivityText;
	private ImageView mLineImage;
	private LinearLayout m_lin_top;
	private TitleBar mTitleBar;

	/**
	 * This is the current x of the line's translate animation. startAnimation starts from it and
	 * then stores the new target here.
	 */
	private float startX = 0;
	/**
	 * Added to each tab's x to form the line's target position.
	 */
	private float inteval = 0.5f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        SharedPreferences mtheme = getSharedPreferences("mytheme", 0);
		int theme = mtheme.getInt("theme", 0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		mContext = this;
		appContext = this.getApplicationContext();
		setContentView(R.layout.qiku_activity_kupai);

		initView();
		// The pager starts on page 0, so this call skips setCurrentItem and runs the page-0 branch
		// at once. For example, with startX 0 and a tab x of 0, the target is 0.5, so the line
		// animates.
		setSelect(0);
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.kupai_layout);
		ArrayList<BaseFragment> viewPagerList = new ArrayList<BaseFragment>();
		mSelectFragment = new KupaiSelectFragment();
		mHotFragment = new KupaiHotFragment();
		mActivityFragment = new KupaiActivityFragment();
		viewPagerList.add(mSelectFragment);
		viewPagerList.add(mHotFragment);
		viewPagerList.add(mActivityFragment);

		fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(),
				viewPagerList);
		viewPager.setAdapter(fragmentAdapter);
		// With three pages, a limit of 3 keeps every fragment alive, so pages that scroll out of
		// range are not destroyed.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new UseguidePageChangeListener());

		m_lin_top = (LinearLayout) findViewById(R.id.lin_top);
		mSelectText = (TextView) findViewById(R.id.kupai_jingxuan);
		mSelectText.setOnClickListener(mOnClickListener);
		mHotText = (TextView) findViewById(R.id.kupai_remen);
		mHotText.setOnClickListener(mOnClickListener);
		mActivityText = (TextView) findViewById(R.id.kupai_huodong);
		mActivityText.setOnClickListener(mOnClickListener);
		mLineImage = (ImageView) findViewById(R.id.kupai_tab_line);
		startX = 0;
		// This listener stays registered and runs on every layout pass; it moves the line only when the
		// margin changes, so a pass doesn't ask for another. It centres the line under
		// the first tab: leftMargin = container left + (tab width - line width) / 2. For example,
		// 0 + (240 - 80) / 2 = 80, using integer division.
		m_lin_top.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLineImage
								.getLayoutParams();
						int marginleft = m_lin_top.getLeft()
								+ (mSelectText.getWidth() - mLineImage.getWidth())
								/ 2;
						if (lp.leftMargin != marginleft) {
							lp.leftMargin = marginleft;
							mLineImage.setLayoutParams(lp);
						}
					}
				});
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_mkupai));
		mTitleBar.setTitleRightIcon(R.drawable.coolyou_kupai_send);
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
			@Override
			public void titleTextAreaOnClick() {
				
			}
			
			@Override
			public void rightTitleBarIconOnClick() {
				// When logged in, this records an analytics event and opens ImageBrowserActivity
				// with fromKupai set to true. When logged out, it builds a LoginActivity with this
				// activity as listener and calls Login.
				if(Util.isLogin(appContext)){
					MobclickAgent.onEvent(mContext, "sendKupai");
					Intent intent = new Intent();
					intent.putExtra("fromKupai", true);
					intent.setClass(mContext, ImageBrowserActivity.class);
					startActivity(intent);
				}else{
					LoginActivity mLoginActivity = new LoginActivity(mContext , false);
					mLoginActivity.setLoginListener(KupaiActivity.this);
					mLoginActivity.Login();
				}
			}
			
			@Override
			public void leftTitleBarIconOnClick() {
				finish();
			}
		});
	}

	private android.view.View.OnClickListener mOnClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// setSelect calls setCurrentItem, which can fire onPageSelected and call setSelect
			// again. The first call then returns early, so the tab is handled only once.
			case R.id.kupai_jingxuan:
				setSelect(0);
				break;
			case R.id.kupai_remen:
				setSelect(1);
				break;
			case R.id.kupai_huodong:
				setSelect(2);
				break;
			default:
				break;
			}
		}
	};

	private void setSelect(int select) {
		// If the pager shows another page, this only switches pages and returns. onPageSelected
		// then calls setSelect again with a matching page, and that call logs the event and
		// animates.
		if (viewPager.getCurrentItem() != select) {
			viewPager.setCurrentItem(select);
			return;
		}
		switch (select) {
		case 0:
			MobclickAgent.onEvent(mContext, "kupaiSelect");
			float toX0 = mSelectText.getX() + inteval;
			// The small tolerance skips the animation when the line already sits at the target,
			// for example when the current tab is tapped again.
			if (Math.abs(startX - toX0) < 0.000001) {

			} else {
				startAnimation(toX0, 0);
			}
			break;
		case 1:
			MobclickAgent.onEvent(mContext, "kupaiHot");
			float toX1 = mHotText.getX() + inteval;
			if (Math.abs(startX - toX1) < 0.000001) {

			} else {
				startAnimation(toX1, 0);
			}
			break;
		case 2:
			MobclickAgent.onEvent(mContext, "kupaiActivity");
			float toX2 = mActivityText.getX() + inteval;
			if (Math.abs(startX - toX2) < 0.000001) {

			} else {
				startAnimation(toX2, 0);
			}
			break;
		}
	}

	class UseguidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int pos) {
			
		}

		@Override
		public void onPageScrolled(int pos, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			// Swipes and setCurrentItem both arrive here, so clicks and swipes finish in the same
			// branch of setSelect.
			setSelect(pos);
		}
	}

	public static class MyFragmentAdapter extends FragmentPagerAdapter {
		private ArrayList<BaseFragment> list;
		private FragmentManager fm;

		public MyFragmentAdapter(FragmentManager fm,
				ArrayList<BaseFragment> list) {
			super(fm);
			this.list = list;
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int index) {
			// Returns the instance built in initView; FragmentPagerAdapter asks for it only when
			// it holds no fragment for that position.
			return list.get(index);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Removes every old fragment in one transaction and runs it at once. The manager then no
		 * longer holds them when notifyDataSetChanged rebuilds the pages from the new list.
		 */
		public void setList(ArrayList<BaseFragment> list) {
			if (this.list != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.list) {
					ft.remove(f);
				}
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
			}
			this.list = list;
			notifyDataSetChanged();
		}
	}

	private void startAnimation(float toX, float toY) {
		// Moves the line only horizontally, from startX to toX, with toY fixed. fillAfter keeps
		// the line at toX after the 100 ms run. Saving toX into startX makes the next slide begin
		// where this one ended.
		TranslateAnimation animation = new TranslateAnimation(startX, toX, toY,
				toY);
		animation.setFillAfter(true);
		animation.setDuration(100);
		mLineImage.startAnimation(animation);
		startX = toX;
	}

	@Override
	public void LoginSuccess() {
	}

	@Override
	public void LoginFailed() {
		// 登录失败，不进行操作
	}
}
