package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ViewTreeObserver;

import com.dalrira.bbs.R;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.BadgeView;

import java.lang.ref.WeakReference;

/**
 * Message centre: the messages hub of MyNewsActivity (letters at page 0, system notices at page 1),
 * opened from the home screen, the personal centre and the news notification. While it is open,
 * NewsPullReceiver reaches it through CoolYouAppState's NewsHandler. A tab that has news and is not
 * the page shown gets a badge; the badge and its "myinfo" flag are cleared when its page is shown.
 */
public class MyNewsListActivity extends MyNewsActivity {

	public static final int MSG_NEW_LETTER = 503;
	public static final int MSG_NEW_AT = 517;
	public static final int MSG_NEW_REPLY = 519;
	public static final int MSG_NEW_SYSINFO = 521;
	public static final int MSG_NEW_RECOMMEND = 523;

	private static final int PAGE_LETTER = 0;
	private static final int PAGE_SYSLETTER = 1;

	private NewsHandler mNewsHandler;
	private SharedPreferences myinfo;
	private ViewPager mNewsPager;
	private int mShownPage = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myinfo = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		letterBadge.setBadgeMargin(0, 9, 20, 0);
		sysLetterBadge.setBadgeMargin(0, 9, 20, 0);
		mNewsPager = (ViewPager) findViewById(R.id.news_pager);
		// After a page switch, clear the badge of the page shown
		mNewsPager.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						if (mNewsPager.getCurrentItem() != mShownPage) {
							updateBadges();
						}
					}
				});
		mNewsHandler = new NewsHandler(this);
		appState.setNewsHandler(mNewsHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Util.cancelNotify(this, 8);
		updateBadges();
	}

	@Override
	protected void onDestroy() {
		if (appState.getNewsHandler() == mNewsHandler) {
			appState.setNewsHandler(null);
		}
		mNewsHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Shows each tab's badge from its "myinfo" flag, except for the page shown, whose flag is
	 * cleared.
	 */
	private void updateBadges() {
		mShownPage = mNewsPager.getCurrentItem();
		updateBadge(letterBadge, "showLetterBadge", PAGE_LETTER);
		updateBadge(sysLetterBadge, "showSysInfoBadge", PAGE_SYSLETTER);
	}

	private void updateBadge(BadgeView badge, String key, int page) {
		if (mShownPage == page) {
			if (myinfo.getBoolean(key, false)) {
				myinfo.edit().putBoolean(key, false).commit();
			}
			if (badge.isShown()) {
				badge.hide();
			}
		} else if (myinfo.getBoolean(key, false)) {
			if (!badge.isShown()) {
				badge.show();
			}
		} else if (badge.isShown()) {
			badge.hide();
		}
	}

	/**
	 * Receives NewsPullReceiver's news: 503 new letters, 521 new system notices, both shown on
	 * their tabs. 517 (@), 519 (replies) and 523 (recommendations) belong to lists this hub does not
	 * show; their flags stay in "myinfo" for those lists.
	 */
	public static class NewsHandler extends Handler {
		private WeakReference<MyNewsListActivity> outer;

		public NewsHandler(MyNewsListActivity activity) {
			outer = new WeakReference<MyNewsListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyNewsListActivity activity = outer.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MSG_NEW_LETTER:
			case MSG_NEW_SYSINFO:
				activity.updateBadges();
				break;
			case MSG_NEW_AT:
			case MSG_NEW_REPLY:
			case MSG_NEW_RECOMMEND:
			default:
				break;
			}
		}
	}
}
