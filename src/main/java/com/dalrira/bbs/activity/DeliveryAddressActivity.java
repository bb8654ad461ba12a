/*
 * Lets the user edit a delivery address (recipient, 11-character phone, province/city and a detail
 * line) and hands the edited values back to the activity that started it. onCreate reads the
 * current values and the province and city lists from the launching intent. compareAddress splits
 * the comma-joined address into province, city and detail, and initView shows these and builds a
 * popup holding two pickers. Taps on the rows go through onClick, which opens a text dialog or the
 * picker popup, and confirmed input updates the shared fields and their labels. Leaving by back or
 * by the title bar's left icon calls setResult, which rebuilds the address strings from those
 * fields and finishes with RESULT_OK.
 */
package com.dalrira.bbs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.CustomPicker;
import com.dalrira.bbs.views.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeliveryAddressActivity extends TiTleBaseActivity implements View.OnClickListener {
	private static final String TAG = "DeliveryAddressActivity";

	private View mContentview;
	private Context mContext;
	private Context appContext;
	/**
	 * Province names; index i here must line up with index i of mCities, because the pickers and
	 * compareAddress both look up city lists by province position.
	 */
	private String[] mProvinces;
	private ArrayList<String[]> mCities = new ArrayList<String[]>();
	/**
	 * Maps a full city name to its label cut to four characters plus "..."; getKeyByValue reads it
	 * backwards to recover the full name from a picker label.
	 */
	private HashMap<String, String> mMapCitiys = new HashMap<String, String>();
	/**
	 * Province, city and the combined "province+city" label. Each starts empty, and an empty value
	 * is what getAddress checks to decide how many comma-separated parts to write.
	 */
	private String mProvince = "";
	private String mCity = "";
	private String mDistrict = "";

	private RelativeLayout recipientEditLayout;
	private RelativeLayout phoneEditLayout;
	private RelativeLayout districtEditLayout;
	private RelativeLayout detailEditLayout;
	private TextView recipient;
	private TextView mobile;
	private TextView district;
	private TextView detail;

	protected String newMobile = "";
	protected String newRecipient = "";
	protected String newDetailaddress = "";
	/**
	 * The address as received, in comma-separated "province,city,detail" form; compareAddress
	 * takes it apart.
	 */
	private String newAddress = "";

	private View mPopShowView;
	private PopupWindow mPopupWindow;
	private CustomPicker provincePicker;
	private CustomPicker cityPicker;

	private LinearLayout birthdayLayout;
	private LinearLayout cityLayout;
	private LinearLayout sexLayout;
	private LinearLayout permissionLayout;
	private Button btnOK;
	private TextView popwindowTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		appContext = CoolYouAppState.getApplicationContext();
		// A nonzero stored "theme" value selects the night style; a missing or zero value selects
		// the day style.
		SharedPreferences sp = getSharedPreferences("mytheme", MODE_PRIVATE);
		int theme_current = sp.getInt("theme", 0);
		if (theme_current != 0)
			this.setTheme(R.style.NightTheme_main);
		else
			this.setTheme(R.style.DayTheme_main);

		mContentview = LayoutInflater.from(mContext).inflate(R.layout.qiku_address_edit, null);

		setContentView(mContentview);
		initTitleBar();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		// The extras bundle must carry all five keys. compareAddress calls split on the address
		// and reads the province array's length, so a missing address or province list stops it.
		newRecipient = bundle.getString("realname");
		newMobile = bundle.getString("mobile");
		newAddress = bundle.getString("address");
		mProvinces = bundle.getStringArray("provinces");
		mCities = (ArrayList<String[]>) bundle.getSerializable("cities");
		// Must run before initView, which copies mDistrict and newDetailaddress into the labels.
		compareAddress();
		initView();

		if (!Util.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, R.string.coolyou_network_connect_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Splits the address into at most three parts, so any further commas stay in the detail.
	 * Example: "P,C,a,b" gives ["P","C","a,b"]; if P is a known province and C is in P's city
	 * list, the district label becomes "PC" and the detail becomes "a,b". If C is not a city, the
	 * detail becomes "C,a,b". If P is unknown, the whole address becomes the detail and province
	 * and city stay empty.
	 */
	public void compareAddress() {

		String[] address = newAddress.split(",", 3);
		String[] cities = {};
		int pindex = -1;
		if (address.length == 3) {

			for (int i = 0; i < mProvinces.length; i++) {
				if (address[0].equals(mProvinces[i])) {
					pindex = i;
					mProvince = address[0];
					break;
				}
			}
			// A matched province index picks the city list at the same position in mCities.
			if (pindex != -1) {
				cities = mCities.get(pindex);
				for (int i = 0; i < cities.length; i++) {
					if (address[1].equals(cities[i])) {
						mCity = address[1];

						break;
					}
				}
				if (mCity.isEmpty()) {
					mDistrict = mProvince;
					newDetailaddress = address[1] + "," + address[2];
				} else {
					mDistrict = mProvince + mCity;
					newDetailaddress = address[2];
				}
			} else {
				newDetailaddress = newAddress;
			}
		} else if (address.length == 2) {
			for (int i = 0; i < mProvinces.length; i++) {
				if (address[0].equals(mProvinces[i])) {
					pindex = i;
					mProvince = address[0];
					break;
				}
			}
			if (pindex != -1) {
				cities = mCities.get(pindex);
				for (int i = 0; i < cities.length; i++) {
					if (address[1].equals(cities[i])) {
						mCity = address[1];

						break;
					}
				}
				if (mCity.isEmpty()) {
					mDistrict = mProvince;
					newDetailaddress = address[1];
				} else {
					mDistrict = mProvince + mCity;
				}
			} else {
				newDetailaddress = newAddress;
			}

		} else if (address.length == 1) {

			for (int i = 0; i < mProvinces.length; i++) {
				if (address[0].equals(mProvinces[i])) {
					pindex = i;
					mProvince = address[0];
					break;
				}
			}
			if (pindex == -1) {
				newDetailaddress = newAddress;
			}

		}

	}

	/**
	 * Binds the four clickable rows and their labels, then inflates the popup view once and reuses
	 * it for every later district choice.
	 */
	private void initView() {

		recipientEditLayout = (RelativeLayout) findViewById(R.id.recipient_edit);
		phoneEditLayout = (RelativeLayout) findViewById(R.id.rl_phone);
		districtEditLayout = (RelativeLayout) findViewById(R.id.rl_district);
		detailEditLayout = (RelativeLayout) findViewById(R.id.rl_detail);
		recipientEditLayout.setOnClickListener(this);
		phoneEditLayout.setOnClickListener(this);
		districtEditLayout.setOnClickListener(this);
		detailEditLayout.setOnClickListener(this);
		recipient = (TextView) findViewById(R.id.recipient_str);
		mobile = (TextView) findViewById(R.id.tv_phone);
		district = (TextView) findViewById(R.id.tv_district);
		detail = (TextView) findViewById(R.id.tv_detail);
		recipient.setText(newRecipient);
		mobile.setText(newMobile);
		district.setText(mDistrict);
		detail.setText(newDetailaddress);
		// popupwindow选择框
		mPopShowView = getLayoutInflater().inflate(R.layout.userinfo_dialog, null);
		popwindowTitle = (TextView) mPopShowView.findViewById(R.id.tv_title);
		provincePicker = (CustomPicker) mPopShowView.findViewById(R.id.np_province);
		provincePicker.setMinValue(0);
		// The province picker's index range equals the province array, so a picker value can be
		// used directly as an index into mCities.
		provincePicker.setMaxValue(mProvinces.length - 1);
		provincePicker.setDisplayedValues(mProvinces);
		cityPicker = (CustomPicker) mPopShowView.findViewById(R.id.np_city);
		// Before any province change, the city picker shows the bundled city0 resource rather than
		// an entry from mCities.
		cityPicker.setDisplayedValues(getResources().getStringArray(R.array.city0));
		cityPicker.setMinValue(0);
		cityPicker.setMaxValue(getResources().getStringArray(R.array.city0).length - 1);

		birthdayLayout = (LinearLayout) mPopShowView.findViewById(R.id.lin_birthday);
		cityLayout = (LinearLayout) mPopShowView.findViewById(R.id.lin_province_city);
		sexLayout = (LinearLayout) mPopShowView.findViewById(R.id.lin_sex);
		permissionLayout = (LinearLayout) mPopShowView.findViewById(R.id.lin_permission);
		// Blocking descendant focus stops the pickers' text fields from taking focus and opening a
		// keyboard; values change only by scrolling.
		provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				// Swaps in the new province's cities and resets to the first one, so the old city
				// index cannot point past a shorter list.
				String[] cities = mCities.get(newVal);
				setNumberPickerValue(cityPicker, cities);
				cityPicker.setValue(0);
			}

		});
		btnOK = (Button) mPopShowView.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(this);

	}

	public void initTitleBar() {
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(R.string.qiku_infomanage_address));

		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {

			public void rightTitleBarIconOnClick() {

			}

			// The left icon returns the edited data in the same way the back key does.
			public void leftTitleBarIconOnClick() {
				setResult();

			}

			public void titleTextAreaOnClick() {

			}
		});
	}

	/**
	 * Reuses the launching intent as the reply. "addressad" holds the parts joined with no
	 * separators and "address" the comma-joined form that compareAddress can parse again; the
	 * activity then finishes.
	 */
	public void setResult() {
		Intent data = this.getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("realname", newRecipient);
		bundle.putString("mobile", newMobile);
		bundle.putString("addressad", getAddressAd());
		bundle.putString("address", getAddress());
		data.putExtras(bundle);
		setResult(Activity.RESULT_OK, data);
		finish();	
	}

	/**
	 * Loads the province array and the 36 city arrays city0 to city35 from resources, in province
	 * order.
	 */
	private void initProvinceCity() {
		mProvinces = getResources().getStringArray(R.array.province);
		mCities.add(getResources().getStringArray(R.array.city0));
		mCities.add(getResources().getStringArray(R.array.city1));
		mCities.add(getResources().getStringArray(R.array.city2));
		mCities.add(getResources().getStringArray(R.array.city3));
		mCities.add(getResources().getStringArray(R.array.city4));
		mCities.add(getResources().getStringArray(R.array.city5));
		mCities.add(getResources().getStringArray(R.array.city6));
		mCities.add(getResources().getStringArray(R.array.city7));
		mCities.add(getResources().getStringArray(R.array.city8));
		mCities.add(getResources().getStringArray(R.array.city9));
		mCities.add(getResources().getStringArray(R.array.city10));
		mCities.add(getResources().getStringArray(R.array.city11));
		mCities.add(getResources().getStringArray(R.array.city12));
		mCities.add(getResources().getStringArray(R.array.city13));
		mCities.add(getResources().getStringArray(R.array.city14));
		mCities.add(getResources().getStringArray(R.array.city15));
		mCities.add(getResources().getStringArray(R.array.city16));
		mCities.add(getResources().getStringArray(R.array.city17));
		mCities.add(getResources().getStringArray(R.array.city18));
		mCities.add(getResources().getStringArray(R.array.city19));
		mCities.add(getResources().getStringArray(R.array.city20));
		mCities.add(getResources().getStringArray(R.array.city21));
		mCities.add(getResources().getStringArray(R.array.city22));
		mCities.add(getResources().getStringArray(R.array.city23));
		mCities.add(getResources().getStringArray(R.array.city24));
		mCities.add(getResources().getStringArray(R.array.city25));
		mCities.add(getResources().getStringArray(R.array.city26));
		mCities.add(getResources().getStringArray(R.array.city27));
		mCities.add(getResources().getStringArray(R.array.city28));
		mCities.add(getResources().getStringArray(R.array.city29));
		mCities.add(getResources().getStringArray(R.array.city30));
		mCities.add(getResources().getStringArray(R.array.city31));
		mCities.add(getResources().getStringArray(R.array.city32));
		mCities.add(getResources().getStringArray(R.array.city33));
		mCities.add(getResources().getStringArray(R.array.city34));
		mCities.add(getResources().getStringArray(R.array.city35));

		for (int i = 0; i < mCities.size(); i++) {

			String[] citys = mCities.get(i);
			for (int j = 0; j < citys.length; j++) {
				// Names longer than four characters are cut to four plus "..." in the array
				// itself, and the full-to-short pair is recorded. Example: a six-character name
				// becomes its first four characters followed by "...".
				if (citys[j].length() > 4) {
					mMapCitiys.put(citys[j], citys[j].substring(0, 4) + "...");
					citys[j] = citys[j].substring(0, 4) + "...";
				}
			}
		}

	}

	/**
	 * Sets the range and the labels in whichever order keeps the range inside the array being
	 * shown. When shrinking (10 labels down to 4), the max drops to 3 before the shorter array
	 * goes in; when growing, the longer array goes in before the max rises. Otherwise the picker
	 * could briefly index past its labels.
	 */
	public void setNumberPickerValue(NumberPicker picker, String[] values) {
		picker.setMinValue(0);
		if (picker.getDisplayedValues() != null && picker.getDisplayedValues().length > values.length) {
			picker.setMaxValue(values.length - 1);
			picker.setDisplayedValues(values);
		} else {
			picker.setDisplayedValues(values);
			picker.setMaxValue(values.length - 1);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open picker popup; only a second press returns the result and
		// leaves.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			setResult();
			super.onBackPressed();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles the four address rows and the popup's OK button.
	 */
	public void onClick(View v) {

		if (mPopupWindow == null) {
			// Created once on the first click: 350dp wide, converted to pixels, with height
			// wrapping the content.
			mPopupWindow = new PopupWindow(Util.dip2px(this, 350), LayoutParams.WRAP_CONTENT);

		}
		// Hides every popup section so that only the one the district row turns on below is
		// visible.
		birthdayLayout.setVisibility(View.GONE);
		cityLayout.setVisibility(View.GONE);
		sexLayout.setVisibility(View.GONE);
		permissionLayout.setVisibility(View.GONE);
		switch (v.getId()) {

		case R.id.rl_phone:
			popupSetPhoneDialog();
			break;
		case R.id.btn_ok:
			// Reads the label at each picker's current index. The city label may be a shortened
			// form, so getKeyByValue maps it back to the full name before it is stored and shown.
			mProvince = provincePicker.getDisplayedValues()[provincePicker.getValue()];
			mCity = cityPicker.getDisplayedValues()[cityPicker.getValue()];
			mCity = getKeyByValue(mCity, mMapCitiys);
			district.setText(mProvince + mCity);
			mPopupWindow.dismiss();
			break;
		case R.id.recipient_edit:
			popupSetRecipientDialog();
			break;
		case R.id.rl_district:
			// Preselects the current province and city in the pickers. If the province is not
			// found, index stays 0 and the first city list is loaded.
			int index = 0;
			for (int i = 0; i < mProvinces.length; i++) {
				if (mProvince.toString().equals(mProvinces[i])) {
					provincePicker.setValue(i);
					index = i;
					break;
				}
			}
			String[] cities = mCities.get(index);
			setNumberPickerValue(cityPicker, cities);
			for (int i = 0; i < cities.length; i++) {
				if (mCity.toString().equals(cities[i])) {
					cityPicker.setValue(i);
					break;
				}
			}
			popwindowTitle.setText(getString(R.string.qiku_addressinfo_district));
			cityLayout.setVisibility(View.VISIBLE);
			showPopWindow();
			break;

		case R.id.rl_detail:
			popupSetDetailaddressDialog();
			break;
		default:
			break;

		}

	}

	/**
	 * Recipient dialog: the trimmed text must be non-empty, and nothing is accepted while the
	 * network check fails.
	 */
	private void popupSetRecipientDialog() {
		final AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
		View view = LayoutInflater.from(mContext).inflate(R.layout.coolyou_dialog, null);
		final Button btn_ok = (Button) view.findViewById(R.id.dialog_confrim);
		Button btn_cansle = (Button) view.findViewById(R.id.dialog_cancel);
		final EditText edit = (EditText) view.findViewById(R.id.dialog_edittxt);
		edit.setVisibility(View.VISIBLE);
		edit.setHint(getResources().getString(R.string.qiku_recipient_new_hint));
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText(getResources().getString(R.string.qiku_addressinfo_recipient));
		TextView warningtxt = (TextView) view.findViewById(R.id.dialog_txt);
		warningtxt.setVisibility(View.GONE);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!FileTypeUtil.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
				} else {
					String text = edit.getText().toString().trim();
					if (text.length() > 0) {
						newRecipient = text;

						if (mDialog != null) {
							mDialog.dismiss();
						}
						recipient.setText(newRecipient);
					} else {
						Toast.makeText(mContext, getString(R.string.qiku_recipient_length_failure), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		btn_cansle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
		// The dialog is shown before its content is set, so this custom view replaces the default
		// layout that AlertDialog puts in place when it is shown.
		mDialog.show();
		mDialog.setContentView(view);
		Window win = mDialog.getWindow();
		win.setGravity(Gravity.CENTER);
		// Clearing these flags lets the EditText inside the AlertDialog take focus and bring up
		// the soft keyboard; resize mode shrinks the window so the keyboard does not cover it.
		win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void popupSetPhoneDialog() {
		final AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
		View view = LayoutInflater.from(mContext).inflate(R.layout.coolyou_dialog, null);
		final Button btn_ok = (Button) view.findViewById(R.id.dialog_confrim);
		Button btn_cansle = (Button) view.findViewById(R.id.dialog_cancel);
		final EditText edit = (EditText) view.findViewById(R.id.dialog_edittxt);
		edit.setVisibility(View.VISIBLE);
		edit.setHint(getResources().getString(R.string.qiku_phone_new_hint));
		edit.setInputType(InputType.TYPE_CLASS_PHONE);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText(getResources().getString(R.string.qiku_change_phone));
		TextView warningtxt = (TextView) view.findViewById(R.id.dialog_txt);
		warningtxt.setVisibility(View.GONE);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!FileTypeUtil.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
				} else {
					String text = edit.getText().toString().trim();
					// Only exactly 11 characters after trimming are accepted. The phone input type
					// limits the keyboard shown, not the length, so "123" is rejected here.
					if (text.length() == 11) {
						newMobile = text;

						if (mDialog != null) {
							mDialog.dismiss();
						}
						mobile.setText(newMobile);
					} else {
						Toast.makeText(mContext, getString(R.string.qiku_phone_length_failure), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		btn_cansle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
		mDialog.show();
		mDialog.setContentView(view);
		Window win = mDialog.getWindow();
		win.setGravity(Gravity.CENTER);
		win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Detail-address dialog: the same flow as the recipient dialog, storing the trimmed text in
	 * newDetailaddress.
	 */
	private void popupSetDetailaddressDialog() {
		final AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
		View view = LayoutInflater.from(mContext).inflate(R.layout.coolyou_dialog, null);
		final Button btn_ok = (Button) view.findViewById(R.id.dialog_confrim);
		Button btn_cansle = (Button) view.findViewById(R.id.dialog_cancel);
		final EditText edit = (EditText) view.findViewById(R.id.dialog_edittxt);
		edit.setVisibility(View.VISIBLE);
		edit.setHint(getResources().getString(R.string.qiku_detailaddress_new_hint));
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText(getResources().getString(R.string.qiku_addressinfo_detail));
		TextView warningtxt = (TextView) view.findViewById(R.id.dialog_txt);
		warningtxt.setVisibility(View.GONE);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!FileTypeUtil.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
				} else {
					String text = edit.getText().toString().trim();

					if (text.length() > 0) {
						newDetailaddress = text;
						if (mDialog != null) {
							mDialog.dismiss();
						}
						detail.setText(newDetailaddress);
					} else {
						Toast.makeText(mContext, getString(R.string.qiku_detailaddress_length_failure), Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		btn_cansle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
		mDialog.show();
		mDialog.setContentView(view);
		Window win = mDialog.getWindow();
		win.setGravity(Gravity.CENTER);
		win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Joins the parts with no separators, e.g. "P", "C", "d" gives "PCd"; empty parts simply drop
	 * out.
	 */
	private String getAddressAd() {
		String addressAd = "";

		addressAd = mProvince + mCity + newDetailaddress;

		return addressAd;
	}

	/**
	 * Builds the comma form from whichever parts are set. With no province it is just the detail;
	 * "P" plus "d" gives "P,d"; "P", "C" and "d" give "P,C,d"; an empty detail drops the trailing
	 * part.
	 */
	private String getAddress() {
		String addressAddress = "";

		if (mProvince.isEmpty()) {
			addressAddress = newDetailaddress;
		} else if (mCity.isEmpty()) {
			if (newDetailaddress.isEmpty()) {
				addressAddress = mProvince;

			} else {
				addressAddress = mProvince + "," + newDetailaddress;
			}

		} else {
			if (newDetailaddress.isEmpty()) {
				addressAddress = mProvince + "," + mCity;

			} else {
				addressAddress = mProvince + "," + mCity + "," + newDetailaddress;
			}

		}

		return addressAddress;
	}

	/**
	 * 显示
	 */
	private void showPopWindow() {
		// A transparent background is set before showing, and the popup is centred over the
		// activity's content view.
		mPopupWindow.setContentView(mPopShowView);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.showAtLocation(mContentview, Gravity.CENTER, 0, 0);
	}

	/**
	 * Scans the map for the first key whose value equals the given string. If none matches, the
	 * input is returned unchanged, so a city name that was never shortened passes straight
	 * through.
	 */
	public static String getKeyByValue(String value, Map<String, String> map) {
		for (String key : map.keySet()) {
			String tvalue = map.get(key);
			if (value.equals(tvalue)) {
				return key;
			}
		}
		return value;
	}
}
