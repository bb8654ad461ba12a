/*
 * Lets the user choose an image loading mode, stored as "0", "2" or "3" under bitmapType in the
 * myinfo preferences. On start, the saved value marks one of three rows. A tap only moves the mark
 * and records the choice in the static BitmapType, and that value is written to preferences when
 * the activity is destroyed.
 */
package com.dalrira.bbs.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrira.bbs.R;

/**
 * 图片加载模式设置
 * 
 */
public class BitmapSetActivity extends TiTleBaseActivity
{
	/**
	 * Editor on the myinfo preferences, kept for the write in onDestroy.
	 */
	private SharedPreferences.Editor editor;
	private RelativeLayout bitmapWifi, bitmapBig, bitmapNo;
	/**
	 * Image ids in the same order as the three rows; updateTypeButtonStatus walks this array.
	 */
	private int[] mTypeButtonID =
	{ R.id.userset_bitmap_wifi_img, R.id.userset_bitmap_big_img, R.id.userset_bitmap_no_img };
	public static String PREF_NAME = "myinfo";
	/**
	 * Static, so a choice made in an earlier instance stays set for the whole process and is
	 * written again by later instances; null means nothing has been chosen.
	 */
	public static String BitmapType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SharedPreferences preferences = getSharedPreferences("mytheme", 0);
		int theme = preferences.getInt("theme", 0);
		if (theme != 0) {
		this.setTheme(R.style.NightTheme_main);
		} else  {
		    this.setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_activity_bitmapset);
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_user_bitmapset));
		SharedPreferences sp = getSharedPreferences(PREF_NAME, 0);
		editor = sp.edit();
		bitmapWifi = (RelativeLayout) findViewById(R.id.userset_bitmap_wifi);
		bitmapBig = (RelativeLayout) findViewById(R.id.userset_bitmap_big);
		bitmapNo = (RelativeLayout) findViewById(R.id.userset_bitmap_no);
		bitmapWifi.setOnClickListener(onClickImageListener);
		bitmapBig.setOnClickListener(onClickImageListener);
		bitmapNo.setOnClickListener(onClickImageListener);
		// A missing value counts as "0", while a stored value other than 0, 2 or 3 leaves every
		// row unmarked.
		String bitmapType = sp.getString("bitmapType", "0");
        //0为wifi模式，2为清晰模式，3为无图模式
		if (bitmapType.equals("0"))
		{
			updateTypeButtonStatus(R.id.userset_bitmap_wifi_img);
		}
		if (bitmapType.equals("2"))
		{
			updateTypeButtonStatus(R.id.userset_bitmap_big_img);
		}
		if (bitmapType.equals("3"))
		{
			updateTypeButtonStatus(R.id.userset_bitmap_no_img);
		}

	}

	private View.OnClickListener onClickImageListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Each row id is mapped to its image id; a click on any other view changes nothing.
			int id = v.getId();
			if (R.id.userset_bitmap_wifi == id)
			{
				updateTypeButtonStatus(R.id.userset_bitmap_wifi_img);
				//wifi模式
				BitmapType = "0";
			}
			else if (R.id.userset_bitmap_big == id)
			{
				updateTypeButtonStatus(R.id.userset_bitmap_big_img);
				//清晰模式
				BitmapType = "2";
			}
			else if (R.id.userset_bitmap_no == id)
			{
				updateTypeButtonStatus(R.id.userset_bitmap_no_img);
				//节约模式
				BitmapType = "3";
			}
		}
	};

	/**
	 * Marks the image whose id equals tvId and clears the other two; an id that is not in the
	 * array clears all three.
	 */
	public void updateTypeButtonStatus(int tvId)
	{
		for (int i = 0; i < mTypeButtonID.length; i++)
		{
			ImageView mTmpView = (ImageView) findViewById(mTypeButtonID[i]);
			if (tvId == mTypeButtonID[i])
			{
				mTmpView.setBackgroundResource(R.drawable.coolyou_yl_select_enable);
			}
			else
			{
				mTmpView.setBackgroundResource(R.drawable.coolyou_yl_select_disenable);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Nothing is written unless a row was tapped in this process; commit writes the choice
		// synchronously.
		if (BitmapType != null)
		{
			editor.putString("bitmapType", BitmapType);
			editor.commit();
		}
		super.onDestroy();
	}

}
