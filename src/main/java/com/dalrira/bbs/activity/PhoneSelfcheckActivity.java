/*
 * Shows a grid of phone self-check tests. Each cell pairs an icon from imgSelfCheckFunction with a
 * label from a string-array resource at the same index. Tapping a cell's icon starts the activity
 * for that test by its action string. The grid's own item click listener only logs the position.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.bbs.R;

public class PhoneSelfcheckActivity extends TiTleBaseActivity {
	
	private GridView mFunctionGridView;
	private static final String TAG = "SelfCheckActivity";
	
	/**
	 * Eleven icons. Their order must match the label array and the case numbers in the icon click
	 * listener, which uses position+1.
	 */
	public static final int imgSelfCheckFunction[] = {
		R.drawable.coolyou_backlit, R.drawable.coolyou_key_press, R.drawable.coolyou_headphones,
		R.drawable.coolyou_voice, R.drawable.coolyou_motor, R.drawable.coolyou_bluetooth, 
		R.drawable.coolyou_waln, R.drawable.coolyou_energy_saving, R.drawable.coolyou_distance_sensing,
		R.drawable.coolyou_gravity_sensor, R.drawable.coolyou_optical_sensing
	};

	/**
	 * Replaced in onCreate by the resource array. getView indexes it by position, so that resource
	 * needs at least as many entries as there are icons.
	 */
	String tringArrayItem[] = new String[12];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//For night theme
		SharedPreferences settings = getSharedPreferences("mytheme", Context.MODE_PRIVATE);
		int theme = settings.getInt("theme", 0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_phone_selfcheck);
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(R.string.qiku_phoneselfcheck));

		// Must be loaded before the adapter is set below, because getView reads it for every cell.
		tringArrayItem = getResources().getStringArray(R.array.qiku_selfcheck_function_item);
		
		mFunctionGridView = (GridView) findViewById(R.id.selfcheck_function_gridview);
		mFunctionGridView.setAdapter(new functionGridViewAdpter());
		mFunctionGridView.setOnItemClickListener(onSelfcheckItemClickListener);
	}
	
	public class functionGridViewAdpter extends BaseAdapter {

		@Override
		public int getCount() {
		 
			// The icon array alone sets the cell count, 11, no matter how many labels the resource
			// holds.
			return imgSelfCheckFunction.length;
		}

		@Override
		public Object getItem( int position) {
		
			return null;
		}

		@Override
		public long getItemId( int position) {
			
			// Every cell reports id 0 to the grid's item click listener.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		 
			// A new cell is inflated on every call, and the convertView passed in is not reused.
			convertView = LayoutInflater.from(PhoneSelfcheckActivity.this).inflate(R.layout.coolyou_phone_selfcheck_gridview_item, null);
			RelativeLayout spaceLayout = (RelativeLayout)convertView.findViewById(R.id.self_check_function_item);
			ImageView img = (ImageView)convertView.findViewById(R.id.self_check_function_img);
			img.setImageResource(imgSelfCheckFunction[position]);
			
			TextView text = (TextView)convertView.findViewById(R.id.self_check_function_text);
			text.setText(tringArrayItem[position]);

				// Backgrounds go in bands of three positions: 0–2 yellow, 3–5 blue, 6–8 orange,
				// and 9–11 rose. For example, position 10 falls through to rose. With 11 icons,
				// the last band holds only positions 9 and 10.
				if(position < 3) {
					img.setBackgroundResource(R.drawable.coolyou_self_check_item_click_yellow_bg);
				} else if(position < 6) {
					img.setBackgroundResource(R.drawable.coolyou_self_check_item_click_blue_bg);
				} else if(position < 9) {
					img.setBackgroundResource(R.drawable.coolyou_self_check_item_click_orange_bg);
				} else if(position < 12) {
					img.setBackgroundResource(R.drawable.coolyou_self_check_item_click_rose_bg);
				} 
				
			// The view has not been laid out yet, so these heights are normally logged as 0.
			Log.i(TAG, "convertView: height = " + convertView.getHeight() + "; relativeLayout = " + spaceLayout.getHeight() );

			// The launch listener sits on the image, so only taps on the icon start a test.
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Turns the 0-based position into a case number; for example, position 6 gives
					// case 7, the wifi action. No default case, so any other value starts nothing.
					// If no installed activity handles an action, startActivity throws
					// ActivityNotFoundException.
					switch(position+1) {
					case 1:
						Intent backlitIntent = new Intent("com.dalrira.bugreport.selfcheck.backlit");
						startActivity(backlitIntent);
						break;
					case 2:
						Intent keypressIntent = new Intent("com.dalrira.bugreport.selfcheck.keypress");
						startActivity(keypressIntent);
						break;
					case 3:
						Intent headphonesIntent = new Intent("com.dalrira.bugreport.selfcheck.headphones");
						startActivity(headphonesIntent);
						break;
					case 4:
						Intent voiceIntent = new Intent("com.dalrira.bugreport.selfcheck.voice");
						startActivity(voiceIntent);
						break;
					case 5:
						Intent motorIntent = new Intent("com.dalrira.bugreport.selfcheck.motor");
						startActivity(motorIntent);
						break;
					case 6:
						Intent bluetoothIntent = new Intent("com.dalrira.bugreport.selfcheck.bluetooth");
						startActivity(bluetoothIntent);
						break;
					case 7:
						Intent wifiIntent = new Intent("com.dalrira.bugreport.selfcheck.wifi");
						startActivity(wifiIntent);
						break;
					case 8:
						Intent batteryIntent = new Intent("com.dalrira.bugreport.selfcheck.energy");
						startActivity(batteryIntent);
						break;
					case 9:
						Intent distanceIntent = new Intent("com.dalrira.bugreport.selfcheck.distance");
						startActivity(distanceIntent);
						break;
					case 10:
						Intent gravityIntent = new Intent("com.dalrira.bugreport.selfcheck.gravity");
						startActivity(gravityIntent);
						break;
					case 11:
						Intent opticalIntent = new Intent("com.dalrira.bugreport.selfcheck.opticalsensing");
						startActivity(opticalIntent);
						break;
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Only logs the position; tests are launched from the image listener set in getView.
	 */
	private AdapterView.OnItemClickListener onSelfcheckItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 
			Log.i(TAG, "seft position = " + position);
		}
	};
}
