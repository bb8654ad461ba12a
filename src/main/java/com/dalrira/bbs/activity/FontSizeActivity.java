/*
 * Lets the user pick one of four font-size options, saved as the strings "0" to "3" under
 * "fontSizeSelect" in the "myinfo" preferences. onCreate applies the day or night theme, connects
 * four rows to one click listener and marks the stored choice. Clicks move the marker and change
 * the static fontSizeSelect. onPause and onDestroy write that value back through the editor
 * created in onCreate.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrira.bbs.R;

public class FontSizeActivity extends TiTleBaseActivity {

	/**
	 * Public and static, so the latest choice belongs to the class rather than to one activity
	 * instance; onCreate loads it before any click can change it.
	 */
	public static String fontSizeSelect = null;
	private RelativeLayout fontSizeSma;
	private RelativeLayout fontSizeMid;
	private RelativeLayout fontSizeBig;
	private RelativeLayout fontSizeSet;
	public static String PREF_NAME="myinfo";
	private SharedPreferences.Editor editor;
	
	/**
	 * These image views show the selection marker, and updateTypeButtonStatus walks all four of
	 * them.
	 */
	private int[] mTypeButtonID = new int[] {
			R.id.userset_size_set,
			R.id.userset_size_one,
			R.id.userset_size_two,
			R.id.userset_size_three,
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        SharedPreferences mtheme = getSharedPreferences("mytheme", 0);
		int theme = mtheme.getInt("theme", 0);
		// Any non-zero stored theme picks night; the theme is set before setContentView so the
		// inflated layout uses it.
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_font_size_select);
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_user_font_size));
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		fontSizeSma = (RelativeLayout) findViewById(R.id.userset_font_size_one);
		fontSizeMid = (RelativeLayout) findViewById(R.id.userset_font_size_two);
		fontSizeBig = (RelativeLayout) findViewById(R.id.userset_font_size_three);
		fontSizeSet = (RelativeLayout) findViewById(R.id.userset_font_size_set);
		fontSizeSma.setOnClickListener(onClickImageListener);
		fontSizeMid.setOnClickListener(onClickImageListener);
		fontSizeBig.setOnClickListener(onClickImageListener);
		fontSizeSet.setOnClickListener(onClickImageListener);
		
		// A missing key defaults to "3". A stored value outside "0" to "3" matches no branch, so
		// no marker is changed and the layout's own backgrounds stay.
		fontSizeSelect = sharedPreferences.getString("fontSizeSelect", "3");
		if (fontSizeSelect.equals("3")) {
			updateTypeButtonStatus(R.id.userset_size_set);
		}else if (fontSizeSelect.equals("0")) {
			updateTypeButtonStatus(R.id.userset_size_one);
		}else if (fontSizeSelect.equals("1")) {
			updateTypeButtonStatus(R.id.userset_size_two);
		}else if (fontSizeSelect.equals("2")) {
			updateTypeButtonStatus(R.id.userset_size_three);
		}
	}
	
	/**
	 * Gives the enabled background to the view whose id equals tvId and the disabled one to the
	 * rest, so exactly one marker shows; an id not in mTypeButtonID leaves all four disabled.
	 */
	public void updateTypeButtonStatus(int tvId) {
		for (int i=0; i< mTypeButtonID.length; i++) {
			ImageView mTmpView = (ImageView)findViewById(mTypeButtonID[i]);
			if ( tvId == mTypeButtonID[i]) {
				mTmpView.setBackgroundResource(R.drawable.coolyou_yl_select_enable);
			} else {
				mTmpView.setBackgroundResource(R.drawable.coolyou_yl_select_disenable);
			}
		}
	}

	/**
	 * Clicks only update the in-memory choice. It is written to preferences in onPause and onDestroy.
	 */
	private View.OnClickListener onClickImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Row ids map to marker ids and codes: userset_font_size_one gives userset_size_one
			// and "0", two gives "1", three gives "2", set gives "3"; other ids are ignored.
			int id = v.getId();
			if (R.id.userset_font_size_one == id) {
				updateTypeButtonStatus(R.id.userset_size_one);
				fontSizeSelect = "0";
			} 
			else if(R.id.userset_font_size_two == id){
				updateTypeButtonStatus(R.id.userset_size_two);
				fontSizeSelect = "1";
			}
			else if(R.id.userset_font_size_three == id){
				updateTypeButtonStatus(R.id.userset_size_three);
				fontSizeSelect = "2";
			}
			else if(R.id.userset_font_size_set == id) {
				updateTypeButtonStatus(R.id.userset_size_set);
				fontSizeSelect = "3";
			} 
		}
	};

	 @Override
     protected void onPause() {
       // commit() blocks until the write finishes, so the choice is stored before pausing
       // continues.
       editor.putString("fontSizeSelect",fontSizeSelect );
       editor.commit();
	   super.onPause();
     }

	 @Override
     protected void onDestroy() {
       // The choice is also persisted in onPause, so it reaches preferences whenever this activity
       // leaves the foreground. commit() writes synchronously before teardown continues.
       editor.putString("fontSizeSelect",fontSizeSelect );
       editor.commit();
	   super.onDestroy();
     } 
}
