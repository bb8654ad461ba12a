/*
 * Shows the About Us screen, picking the night style when the "theme" int in "mytheme" preferences
 * is nonzero, else day, before inflating the layout and titling the bar.
 */
package com.dalrira.bbs.activity;

import android.os.Bundle;

import com.dalrira.bbs.R;

public class AboutUsActivity extends TiTleBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int theme = getSharedPreferences("mytheme", MODE_PRIVATE).getInt("theme", 0);
		if(theme != 0){
			setTheme(R.style.NightTheme_main);
		}else{
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_about_us);
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_user_about));
	}

}
