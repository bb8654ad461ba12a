/*
 * Shows a two-page pager of private letters and system letters, with a sliding cursor under the
 * tabs and a title bar that can switch the letter list into multi-select editing. onCreate builds
 * the tabs, the cursor, the pager and then the SelectionManager, in that order, because the
 * manager is handed to mCurrentFragment, which initViewPager sets. Tab clicks and swipes both go
 * through the pager. Its page listener moves the cursor, recolors the tabs and picks which
 * fragment receives title-bar actions. Title-bar clicks drive the SelectionManager and the current
 * fragment together, and updateButtonStatus keeps the visible buttons in step with the mode.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.SelectionManager;
import com.dalrira.bbs.entity.Entity;
import com.dalrira.bbs.fragment.BaseFragment;
import com.dalrira.bbs.fragment.LetterListFragment;
import com.dalrira.bbs.fragment.NewsReplyFragment;
import com.dalrira.bbs.fragment.SysLetterFragment;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyNewsActivity extends BaseFragmentActivity {

	public CoolYouAppState appState = CoolYouAppState.getInstance();
	private TextView letterTv;
	private TextView sysLetterTv;
	private FrameLayout backImag;
	private FrameLayout selectall;
	private FrameLayout disselectall;
	private FrameLayout contentEdit;
	private FrameLayout contentDisEdit;
	private ViewPager newsViewPager;
	private BaseFragment mCurrentFragment;
	private ImageView image; 
	private int bmpW;
	private int offset;
	private int currIndex ;
	private ArrayList<Fragment> newsList;
	private FragmentManager fm;
	private BaseFragmentAdapter newsAdapter;
	private static String FRAGMENT_TYPE_LETTER = "letter";
	private static String FRAGMENT_TYPE_SYSLETTER = "sysletter";
	private static final int NUM = 2;
	public BadgeView letterbadge;
	public BadgeView sysbadge;
	private Context mContext;
	private SelectionManager mSelectionManager;
	private Boolean isInselectionMode=false;
	private static final int NEWS_LETTER_CLICK = 0;
	private static final int NEWS_SYSLETTER_CLICK = 1;
	private LetterListFragment mFrag1 = null;
	private SysLetterFragment mFrag2 = null;
	private int text_noselect;
	private int color_sel;
	public BadgeView letterBadge;
	public BadgeView sysLetterBadge;
	private LinearLayout bottomEditLayout;
	private ImageView unReadLayout,deletLayout;
	private FrameLayout contentRight;
	private LinearLayout titleBar;

	/**
	 * LetterListFragment receives this handler in initViewPager and uses it to switch selection
	 * off or on: a message whose what is 0 disables the SelectionManager, 1 enables it, and other
	 * values are ignored.
	 */
	private Handler mHomeHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case NEWS_LETTER_CLICK:
				mSelectionManager.setEnable(false);
				break;
			case NEWS_SYSLETTER_CLICK:
				mSelectionManager.setEnable(true);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored: initViewPager makes the pager's pages, which the title
		// bar's actions go to.
		super.onCreate(null);
		mContext = this;
		// Must run before setContentView below, since a window rejects feature requests once its
		// content is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏应用标题
		// Any stored nonzero theme value selects the night style; a missing preference reads as 0
		// and gives the day style.
		int theme=getSharedPreferences("mytheme", 0).getInt("theme", 0);
		if(theme!=0){
			setTheme(R.style.NightTheme_main);
		}else{
			setTheme(R.style.DayTheme_main);
		}
		this.setContentView(R.layout.coolyou_activity_mynews);
		
		titleBar = (LinearLayout) findViewById(R.id.title_bar);
		Util.setStatusBarTransparent(this, titleBar);
		 fm = getSupportFragmentManager();
		// initTab comes first because its setTextColor(0) call uses the tab views and mContext.
		// initSelectonManager must follow initViewPager, which assigns the mCurrentFragment it
		// dereferences.
		initTab();
		InitImage();
		initViewPager();
		initSelectonManager();
	}

	 private void initTab(){
		letterTv = (TextView)findViewById(R.id.news_letter_tv);
		sysLetterTv = (TextView)findViewById(R.id.news_sysletter_tv);
		contentRight = (FrameLayout)findViewById(R.id.right_icon);
		backImag =(FrameLayout)findViewById(R.id.content_index_goback);
		backImag.setOnClickListener(titleBarListener);
		
		selectall = (FrameLayout)findViewById(R.id.content_selectall);
		selectall.setOnClickListener(titleBarListener);
		disselectall = (FrameLayout)findViewById(R.id.content_disselectall);
		disselectall.setOnClickListener(titleBarListener);
		contentEdit = (FrameLayout)findViewById(R.id.content_edit);
		contentEdit.setOnClickListener(titleBarListener);
		contentDisEdit = (FrameLayout)findViewById(R.id.content_disedit);
		contentDisEdit.setOnClickListener(titleBarListener);
		bottomEditLayout = (LinearLayout)findViewById(R.id.lettereditoperate);
		unReadLayout = (ImageView) findViewById(R.id.unreadimage);
		deletLayout = (ImageView) findViewById(R.id.deleteimage);
        unReadLayout.setOnClickListener(titleBarListener);
        deletLayout.setOnClickListener(titleBarListener);
		letterBadge = new BadgeView(this, letterTv);
		letterBadge.setBackgroundResource(R.drawable.coolyou_info_tip);
		sysLetterBadge = new BadgeView(this, sysLetterTv);
		sysLetterBadge.setBackgroundResource(R.drawable.coolyou_info_tip);
		// Unselected tabs use white at alpha 70 of 255, about 27% opaque; the selected tab is
		// opaque white.
		text_noselect = Color.argb(70, 255, 255, 255);
		color_sel= Color.rgb(255, 255, 255);
		// Marks the first tab as selected to match the pager's starting page; this also sends the
		// first tab's analytics event and shows the right icon.
		setTextColor(0);
		letterTv.setOnClickListener(new TabChangeListener(0));
		sysLetterTv.setOnClickListener(new TabChangeListener(1));
		
	}
	 
	
	 
	 private void initBadge(){
		 letterbadge = new BadgeView(this, letterTv);
		 letterbadge.setBackgroundResource(R.drawable.coolyou_info_tip);
		 letterbadge.setBadgeMargin(0, 9, 20, 0);
		 sysbadge = new BadgeView(this, sysLetterTv);
		 sysbadge.setBackgroundResource(R.drawable.coolyou_info_tip);
		 sysbadge.setBadgeMargin(0, 9, 20, 0);
	 }
	
	
	private void initSelectonManager() {
		mSelectionManager = new SelectionManager(this);
		mSelectionManager
				.setSelectionListener(new SelectionManager.SelectionListener() {
					@Override
					public void onSelectionEnableChange(boolean enabled) {
						// do nothing
					}

					@Override
					public void onSelectionChange(Entity item, boolean enabled) {
						// do nothing
					}

					@Override
					public void onSelectionModeChange(int mode) {
						// Leaving selection restores the normal title bar, the same as
						// updateButtonStatus(false, false). The select-all modes only swap between
						// select-all and deselect-all. Other modes change nothing.
						switch (mode) {
						case SelectionManager.LEAVE_SELECTION_MODE:
							bottomEditLayout.setVisibility(View.GONE);
							backImag.setVisibility(View.VISIBLE);
							selectall.setVisibility(View.GONE);
							disselectall.setVisibility(View.GONE);
							contentEdit.setVisibility(View.VISIBLE);
							contentDisEdit.setVisibility(View.GONE);
							break;
						case SelectionManager.SELECT_ALL_MODE:
							selectall.setVisibility(View.GONE);
							disselectall.setVisibility(View.VISIBLE);
							break;
						case SelectionManager.LEAVE_SELECT_ALL_MODE:
							selectall.setVisibility(View.VISIBLE);
							disselectall.setVisibility(View.GONE);
							break;
						}
					}
				});
		// Needs mCurrentFragment to be non-null, so this must run after initViewPager; at this
		// point that is the letter fragment.
		mCurrentFragment.setSelectionManager(mSelectionManager);
	}

	/**
	 * Sizes the tab cursor to a twelfth of the screen width and places it 2.5 of those widths from
	 * the left. On a 1080-pixel screen that is a 90-pixel cursor at x = 225. The slide animation
	 * measures in these same cursor widths.
	 */
	public void InitImage() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);            
		int screenW = dm.widthPixels;
		 int bmpW = screenW/12;
		 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bmpW, FrameLayout.LayoutParams.WRAP_CONTENT,
				   Gravity.BOTTOM);
		    params.setMargins((int)(bmpW*2.5), 0, 0, 0);
		image = (ImageView)findViewById(R.id.cursor);
		image.setLayoutParams(params);
	}

	private void initViewPager(){
		newsViewPager = (ViewPager)findViewById(R.id.news_pager);
		newsList = new ArrayList<Fragment>();
		// The letter fragment gets mHomeHandler so that it can post the enable and disable
		// messages.
		mFrag1 = LetterListFragment.newInstance(FRAGMENT_TYPE_LETTER,mHomeHandler);
		mFrag2 = SysLetterFragment.newInstance(FRAGMENT_TYPE_SYSLETTER);
		
		newsList.add(mFrag1);
		newsList.add(mFrag2);
		// Matches setCurrentItem(0) below; the page listener reassigns it on every page change.
		mCurrentFragment = mFrag1;
		
		newsAdapter = new BaseFragmentAdapter(fm,newsList);
		newsViewPager.setAdapter(newsAdapter);
		// With two pages, a limit of 2 keeps the off-screen page alive as well.
		newsViewPager.setOffscreenPageLimit(NUM);
		newsViewPager.setCurrentItem(0);
		newsViewPager.setOnPageChangeListener(new NewsPageChangeListener());
	}

	/**
	 * Serves pages straight from the given list. With the one-argument constructor the list is
	 * null, which gives zero pages and null items.
	 */
	private class BaseFragmentAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFgList;

		public BaseFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public BaseFragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			mFgList = list;
		}
		
		
		@Override
		public int getCount() {
			return mFgList != null ? mFgList.size() : 0;
		}
		
		@Override
		public int getItemPosition(Object object){
			return super.getItemPosition(object);
		}

		@Override
		public Fragment getItem(int pos) {
			// FragmentPagerAdapter calls this only when no fragment for the position is already
			// attached, so the list entries are the fragments the pager shows.
			return mFgList != null ? mFgList.get(pos) : null;
		}
	}

	/**
	 * Tab clicks only change the pager's page. The page listener then does the recoloring and the
	 * fragment switch, so clicks and swipes share one path.
	 */
	class TabChangeListener implements View.OnClickListener{
		
		private int index;
		
		public TabChangeListener(int index){
			this.index=index;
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
		 * End point of the previous cursor animation, in cursor widths, so that each new animation
		 * starts where the last one stopped.
		 */
		private float positionOffset; 
		@Override
		public void onPageScrolled(int pos, float pageOffset, int arg2) {
			// Stops the running animation so the new one replaces it.
			image.clearAnimation();
			// Target offset in cursor widths. Six widths is half the screen, one page step.
			// Halfway from page 0 to page 1 gives 6 × 0.5 = 3 widths, which is 270 px on a
			// 1080-pixel screen.
			final float f = 6.0F*(pos+pageOffset);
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

		// On the letter page, selection is reset and re-enabled only when the list has entries. An
		// empty list leaves the manager's enabled state as it was.
		if (pos == 0) {
			mCurrentFragment = mFrag1;
			mCurrentFragment.leaveSelectionMode();
			if (mFrag1.size() > 0) {
				mSelectionManager.setEnable(true);
			}
		} else {
			// The system page has no selection, so the manager is disabled and the title bar goes
			// back to its normal buttons.
			mCurrentFragment = mFrag2;
			mSelectionManager.setEnable(false);
			updateButtonStatus(false, false);
		}
		}
	
}
	
	
	/**
	 * Recolors the tabs, logs an analytics event for the chosen tab, and shows the right icon only
	 * on the letter tab. Indexes other than 0 and 1 change nothing.
	 */
	private void setTextColor(int index){
		
		if (index == 0) {
			MobclickAgent.onEvent(mContext, "myLetter");
			contentRight.setVisibility(View.VISIBLE);
			letterTv.setTextColor(color_sel);
			sysLetterTv.setTextColor(text_noselect);
		} else if (index == 1) {
			MobclickAgent.onEvent(mContext, "mySysInfo");
			contentRight.setVisibility(View.INVISIBLE);
			letterTv.setTextColor(text_noselect);
			sysLetterTv.setTextColor(color_sel);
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


	/**
	 * Scrolls the page at index to its top, but only when that page is a NewsReplyFragment. A null
	 * item or any other fragment type is left alone.
	 */
	void scrollToNewsTop(int index) {
		Fragment newsItem = newsAdapter.getItem(index);
		if (newsItem != null && newsItem instanceof NewsReplyFragment) {
			NewsReplyFragment f = (NewsReplyFragment) newsItem;
			f.scrollToTop();
		}

	}


		/**
		 * Dispatches title-bar and bottom-bar clicks by view id. Network state is read on every
		 * click, but only the edit button uses it.
		 */
		private View.OnClickListener titleBarListener = new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    boolean isConnect =appState.isNetworkConnected();
			int id = v.getId();
			
			if (id == R.id.content_index_goback) {
			    MyNewsActivity.this.finish();
			}

			// Entering selection needs a connection. When offline, a failure dialog appears and
			// the mode stays unchanged.
			if (id == R.id.content_edit) {// 点击多选按钮
				if (!isConnect) {
				FileTypeUtil
				.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
				} else {
				    // The flag lets onBackPressed leave selection instead of closing the screen.
				    isInselectionMode = true;
				    mSelectionManager.enterSelectionMode();
				    mCurrentFragment.enterySelectionMode();
				    updateButtonStatus(true, false);
				}

			} else if (id == R.id.content_disedit) {// 点击取消多选按钮
			    isInselectionMode = false;
			    mSelectionManager.leaveSelectionMode();
			    mCurrentFragment.leaveSelectionMode();
			    updateButtonStatus(false, false);
			} else if (id == R.id.content_selectall) {// 全选
			    // Select-all and deselect-all update the manager, the fragment and the buttons
			    // together. The buttons stay in selection mode in both cases.
			    mSelectionManager.selectAll();
			    mCurrentFragment.selectAllItems();
			    updateButtonStatus(true, true);
			} else if (id == R.id.content_disselectall) {// 取消全选
			    mSelectionManager.deSelectAll();
			    mCurrentFragment.cancelSelectAllItems();
			    updateButtonStatus(true, false);
			} else if (id == R.id.unreadimage) {// 标记
			    // Mark and delete act only on the current fragment and leave the title bar
			    // unchanged.
			    mCurrentFragment.mark();
			} else if (id == R.id.deleteimage) {// 删除
			    mCurrentFragment.delete();
			}
		    }
		};
		
		
		/**
		 * Sets the title and bottom bars from two flags. In selection mode, the bottom bar and the
		 * cancel button replace back and edit, and the second flag picks whether select-all or
		 * deselect-all shows. Outside selection mode, the second flag is ignored.
		 */
		private void updateButtonStatus( Boolean isInselectionMode, Boolean isInselecAllMode) {
		    if (isInselectionMode) {
			bottomEditLayout.setVisibility(View.VISIBLE);
			backImag.setVisibility(View.GONE);
			contentEdit.setVisibility(View.GONE);
			contentDisEdit.setVisibility(View.VISIBLE);
			
			if (isInselecAllMode) {
			    selectall.setVisibility(View.GONE);
			    disselectall.setVisibility(View.VISIBLE);
			} else {
			    selectall.setVisibility(View.VISIBLE);
			    disselectall.setVisibility(View.GONE);
			}
		    } else {
			bottomEditLayout.setVisibility(View.GONE);
			backImag.setVisibility(View.VISIBLE);
			selectall.setVisibility(View.GONE);
			disselectall.setVisibility(View.GONE);
			contentEdit.setVisibility(View.VISIBLE);
			contentDisEdit.setVisibility(View.GONE);
		    }
		}

		/**
		 * While selecting, back only leaves selection on the current fragment and restores the
		 * buttons. A further press closes the activity.
		 */
		@Override
		public void onBackPressed() {
		    if (isInselectionMode) {
			    isInselectionMode = false;
			    mCurrentFragment.leaveSelectionMode();
			    updateButtonStatus(false, false);
		    } else {
		    	super.onBackPressed();
		    }
		}
		
		
		
}
