/*
 * Lets the user choose one of four news push intervals, stored as the codes "0" to "3" under
 * "newsIntervalType" in the "myinfo" preferences. onCreate applies the saved theme, reads the
 * stored code (default "3") and highlights the matching option. A tap on a row highlights its
 * image and sets the static newsIntervalType. onDestroy writes that code if one is set and
 * broadcasts one action for "0" and another for any other code.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;

/**
 * Set the news push interval.
 */
public class NewsIntervalSetActivity extends TiTleBaseActivity {

	private RelativeLayout newsIntervalClose;
	private RelativeLayout newsIntervalFive;
	private RelativeLayout newsIntervalFifteen;
	private RelativeLayout newsIntervalThirty;
	private SharedPreferences.Editor editor;
	/**
	 * Being static, a choice made in an earlier instance stays set, and a later instance's
	 * onDestroy saves and broadcasts it again even without a tap.
	 */
	public static String newsIntervalType = null;
	public static String PREF_NAME = "myinfo";
	/**
	 * Image ids in the same order as the codes "0" to "3"; updateTypeButtonStatus walks this
	 * array.
	 */
	private int[] mTypeButtonID = {
			R.id.userset_news_closeimg,
			R.id.userset_news_fiveimg,
			R.id.userset_news_fifteenimg,
			R.id.userset_news_thirtyimg};
	/**
	 * The application context sends the broadcasts in onDestroy.
	 */
	private Context appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences themePrefs = getSharedPreferences("mytheme",MODE_PRIVATE);
		int theme = themePrefs.getInt("theme",0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_activity_newsinterval);
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_user_automaticpush));
		appContext = CoolYouAppState.getApplicationContext();
		SharedPreferences preferences = getSharedPreferences(PREF_NAME, android.content.Context.MODE_PRIVATE);
		// The editor is kept in a field so that onDestroy can write the choice.
		editor = preferences.edit();

		newsIntervalClose = (RelativeLayout) findViewById(R.id.userset_news_close);
		newsIntervalFive = (RelativeLayout) findViewById(R.id.userset_news_five);
		newsIntervalFifteen = (RelativeLayout) findViewById(R.id.userset_news_fifteen);
		newsIntervalThirty = (RelativeLayout) findViewById(R.id.userset_news_thirty);
		newsIntervalClose.setOnClickListener(onClickImageListener);
		newsIntervalFive.setOnClickListener(onClickImageListener);
		newsIntervalFifteen.setOnClickListener(onClickImageListener);
		newsIntervalThirty.setOnClickListener(onClickImageListener);
		// With nothing saved the last option is highlighted; a stored value outside "0" to "3"
		// highlights none.
		String newIntervalType = preferences.getString("newsIntervalType", "3");
		if (newIntervalType.equals("0")) {
			updateTypeButtonStatus(R.id.userset_news_closeimg);
		}
		if (newIntervalType.equals("1")) {
			updateTypeButtonStatus(R.id.userset_news_fiveimg);
		}
		if (newIntervalType.equals("2")) {
			updateTypeButtonStatus(R.id.userset_news_fifteenimg);
		}
		if (newIntervalType.equals("3")) {
			updateTypeButtonStatus(R.id.userset_news_thirtyimg);
		}
	}

	private View.OnClickListener onClickImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			// Each row id maps to its image id and its code.
			if (R.id.userset_news_close == id) {
				updateTypeButtonStatus(R.id.userset_news_closeimg);
				newsIntervalType = "0";
			} else if (R.id.userset_news_five == id) {
				updateTypeButtonStatus(R.id.userset_news_fiveimg);
				newsIntervalType = "1";
			} else if (R.id.userset_news_fifteen == id) {
				updateTypeButtonStatus(R.id.userset_news_fifteenimg);
				newsIntervalType = "2";
			} else if (R.id.userset_news_thirty == id) {
				updateTypeButtonStatus(R.id.userset_news_thirtyimg);
				newsIntervalType = "3";
			}
		}
	};

	/**
	 * Marks the given image enabled and every other one disabled; an id not in mTypeButtonID
	 * leaves all four disabled.
	 */
	public void updateTypeButtonStatus(int tvId) {
		for (int i = 0; i < mTypeButtonID.length; i++) {
			ImageView mTmpView = (ImageView) findViewById(mTypeButtonID[i]);
			if (tvId == mTypeButtonID[i]) {
				mTmpView.setBackgroundResource(R.drawable.coolyou_yl_select_enable);
			} else {
				mTmpView.setBackgroundResource(R.drawable.coolyou_yl_select_disenable);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Only a chosen code is saved; commit writes it synchronously before the broadcast is
		// sent.
		if (newsIntervalType != null) {
			editor.putString("newsIntervalType", newsIntervalType);
			editor.commit();
			String newsChangeAction;
			if (newsIntervalType.equals("0")) {
				newsChangeAction = "com.zenlalio.android.coolyou.canclenewsalarm";
				Intent intent= new Intent(newsChangeAction);
				appContext.sendBroadcast(intent);
			} else {
				newsChangeAction = "com.zenlalio.android.coolyou.newsalarmchange";
				Intent intent= new Intent(newsChangeAction);
				appContext.sendBroadcast(intent);
			}
		}
		super.onDestroy();
	}

}
