/*
 * Lets the signed-in user view and edit a forum profile: avatar, nickname, custom title, phone,
 * delivery address, sex, birthday, province and city, and a privacy setting. onCreate takes the
 * first values from the launching Intent and loads the full profile with a Volley POST;
 * parseGetUserInfo fills the views and saves a "before" snapshot in the mBefore* fields. Sex,
 * birthday, city and privacy are all edited in one shared PopupWindow, and mClickFlag records
 * which section the OK button applies to. When the user leaves by the back key or the title-bar
 * icon, the shown values are compared with the snapshot, and any difference sends the whole
 * profile in one request. Avatar, nickname and title changes are sent at once by AsyncTasks, and
 * the avatar upload reports back through a weakly referenced Handler.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.UserInfo;
import com.dalrira.bbs.upload.HttpFileResponse;
import com.dalrira.bbs.upload.HttpFileTransport;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.AlertDialog;
import com.dalrira.bbs.views.CustomPicker;
import com.dalrira.bbs.views.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the four rows that open the popup and for its OK
 * button; the head, nickname, phone and address rows use the separate onClickListener field
 * instead.
 */
public class UserInfoEditActivity extends TiTleBaseActivity implements View.OnClickListener {

    /**
     * Request code for the image browser started from the head row; onActivityResult sends its
     * result to getImageToView. The address screen uses request code 0.
     */
    private static final int RESULT_REQUEST_CODE = 3;
    private RelativeLayout headEditLaout;
    private RelativeLayout nickNameEditLaout;
    private RelativeLayout phoneEditLayout;
    private RelativeLayout addressEditLayout;
    private RelativeLayout sexEditLayout;
    private RelativeLayout birthdayEditLayout;
    private RelativeLayout cityEditLayout;
    private RelativeLayout permissonEditLayout;

    private ImageView myhead;
    private TextView myID;

    private TextView myMobile;
    private TextView myAddress;

    private TextView mySex;
    private TextView myBirthday;
    private TextView myCity;
    private TextView myPermission;
    /**
     * Holds the one avatar file chosen by the user; getImageToView clears it before adding, and
     * SendHeadImgAsyncTask uploads its contents.
     */
    private ArrayList<Uri> mUriList = new ArrayList<Uri>();
    public CoolYouAppState appState;
    /**
     * Values of Message.what that SendHeadImgAsyncTask posts and EditHandler switches on.
     */
    private static final int IMAGEN_UPLOAD_SERVER_SUCCESS = 10000;
    private static final int IMAGEN_UPLOAD_SERVER_FAIL = 10001;

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread and may touch views.
     */
    private EditHandler mHandler = new EditHandler(this);
    /**
     * renameflag equal to "0" is what lets the nickname row open the rename dialog; onCreate
     * replaces the default with the Intent extra.
     */
    private String uid, username, ishonor, istest, custonstatus, renameflag = "0";
    private String myheadurl, mynewheadurl;
    /**
     * Static, so the value is shared by all instances; a dialog sets it on the UI thread and
     * ChangeNameAsyncTask reads it in the background.
     */
    private static String newusername;
    private static String newusertitle;
    private final static String CHANGE_NAME_URL = "https://bbs.forum.example/apkapi/renameuser.php";
    private final static String CHANGE_TITLE_URL = "https://bbs.forum.example/apkapi/renamecustomstatus.php";
    private Context appContext;

    private Context mContext;
    private Bitmap mLocatbitmap;

    private PopupWindow mPopupWindow;
    private TextView popwindowTitle;
    private View mPopShowView;
    /**
     * Pickers inside mPopShowView; each one's value is an index into the array shown by that
     * picker.
     */
    private CustomPicker provincePicker, cityPicker, sexPicker, permissionPicker;
    private Button btnOK;

    private String[] mProvinces;
    private String[] mGenders;
    private String[] mPermissions;
    /**
     * Parallel to mPermissions: the same index gives the privacy code the server uses for that
     * displayed label.
     */
    private String[] mPermissionsIndex;
    private DatePicker mDatePicker;
    private LinearLayout birthdayLayout, cityLayout, sexLayout, permissionLayout;
    private View mContentview;
    /**
     * Entry i is the city list for province i of mProvinces; initProvinceCity shortens long names
     * in these arrays in place.
     */
    private ArrayList<String[]> mCities = new ArrayList<String[]>();
    /**
     * Maps a full city name to its shortened display form; getKeyByValue reverses it when a city
     * is picked.
     */
    private HashMap<String, String> mMapCitiys = new HashMap<String, String>();
    /**
     * Popup section the OK button applies to: "1" sex, "2" birthday, "3" city, and any other value
     * privacy.
     */
    private String mClickFlag = "1";
    private String url = "https://bbs.forum.example/apkapi/setuserinfo.php";
    /**
     * Full province and city names. They come from the server or from the last OK in the city
     * popup and are sent as resideprovince and residecity.
     */
    private String mProvince = "";
    private String mCity = "";
    // 记录修改前的个人信息
    private String mBeforeSex = "";
    /**
     * Province and city joined with no separator, the same form the city row shows, so the two can
     * be compared as strings on exit.
     */
    private String mBeforeCity = "";
    /**
     * Empty when the server reports 0/0/0; otherwise year-month-day without zero padding, the same
     * format the OK button writes.
     */
    private String mBeforeBirthday = "";
    private String mBeforeMobile = "";
    private String mBeforeAddress = "";
    private String mBeforePermission = "";
    private String mBeforeRecipient = "";
    // 修改后的个人信息
    private String newRecipient = "";
    /**
     * Edits that have no text view of their own to compare with; on exit they are checked against
     * the mBefore* values and sent by updateUserInfo.
     */
    private String newMobile = "";
    /**
     * Address shown on screen with commas removed, while newAddress keeps the raw form that is
     * compared and sent.
     */
    private String newAddressAd = "";
    private String newAddress = "";
    /**
     * Replaced by parseGetUserInfo; the birthday popup reads its data fields to preset the date
     * picker.
     */
    private UserInfo mGetUserInfo = new UserInfo();
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequest;
    private int permissionIndex = 0;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Any non-zero stored theme number selects the night style. The theme is set before the
        // layout is inflated so the views pick it up.
        SharedPreferences prefs = getSharedPreferences("mytheme", 0);
        int themeNum = prefs.getInt("theme", 0);
        if (themeNum!=0){
            setTheme(R.style.NightTheme_main);
        }else {
            setTheme(R.style.DayTheme_main);
        }

        // The root view is kept because showPopWindow uses it as the anchor that centers the
        // popup.
        mContentview = LayoutInflater.from(this).inflate(R.layout.coolyou_uerinfo_edit, null);
        setContentView(mContentview);

        // Must run before the pickers below are set up, since their ranges and labels come from
        // the arrays it loads.
        initProvinceCity();
        // The queue is created before getUserInfo below adds the profile request to it.
        mRequestQueue = Volley.newRequestQueue(this);

        super.setTitleBar();

        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_userinfo_edit));
        appState = CoolYouAppState.getInstance();
        appContext = CoolYouAppState.getApplicationContext();
        /* 接收用户信息*/
        Intent intent = getIntent();
        // Starting values passed by the caller; the rest of the profile arrives later from the
        // server.
        uid = intent.getStringExtra("uid");
        myheadurl = intent.getStringExtra("myheadurl");
        renameflag = intent.getStringExtra("renameflag");
        username = intent.getStringExtra("username");
        ishonor = intent.getStringExtra("ishonor");
        istest = intent.getStringExtra("istest");
        custonstatus = intent.getStringExtra("custonstatus");

        headEditLaout = (RelativeLayout) findViewById(R.id.userinfo_edit_head);
        nickNameEditLaout = (RelativeLayout) findViewById(R.id.userinfo_edit_nickname);

        phoneEditLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        addressEditLayout = (RelativeLayout) findViewById(R.id.rl_address);

        // Head and nickname rows go to onClickListener, and so do the phone and address rows
        // below. Sex, birthday, city and privacy use this activity's onClick.
        headEditLaout.setOnClickListener(onClickListener);
        nickNameEditLaout.setOnClickListener(onClickListener);
        myhead = (RoundImageView) findViewById(R.id.myhead);
        myID = (TextView) findViewById(R.id.userinfo_edit_nickname_str);

        myMobile = (TextView) findViewById(R.id.tv_phone);
        myAddress = (TextView) findViewById(R.id.tv_address);
        phoneEditLayout.setOnClickListener(onClickListener);
        addressEditLayout.setOnClickListener(onClickListener);

        sexEditLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        birthdayEditLayout = (RelativeLayout) findViewById(R.id.rl_birthday);
        cityEditLayout = (RelativeLayout) findViewById(R.id.rl_city);
        permissonEditLayout = (RelativeLayout) findViewById(R.id.rl_permission);
        sexEditLayout.setOnClickListener(this);
        birthdayEditLayout.setOnClickListener(this);
        cityEditLayout.setOnClickListener(this);
        permissonEditLayout.setOnClickListener(this);

        mySex = (TextView) findViewById(R.id.tv_sex);
        myBirthday = (TextView) findViewById(R.id.tv_birthday);
        myCity = (TextView) findViewById(R.id.tv_city);
        myPermission = (TextView) findViewById(R.id.tv_permission);
        // When offline this only warns; the profile request is still queued below.
        if (!Util.isNetworkConnected(mContext)){
            Toast.makeText(this, R.string.coolyou_network_connect_fail, Toast.LENGTH_SHORT).show();
        }

        // Asynchronous: the text views found above are filled when the response is parsed on the
        // main thread.
        getUserInfo();

        // An empty URL falls back to the bundled default head image; mLocatbitmap keeps that
        // bitmap so onDestroy can recycle it.
        if (!("".equals(myheadurl))) {
            appState.mBlockImages.SynDisplayImage(myheadurl,myhead);
        } else {
            mLocatbitmap = Util.decodeBitmap(
                    this.getResources().openRawResource(R.drawable.coolyou_head_default), 1);
            if (mLocatbitmap != null)
                myhead.setImageBitmap(mLocatbitmap);
        }
        myID.setText(username);

        // One dialog view holds all four editors. onClick hides every section and then shows only
        // the one that was tapped.
        mPopShowView = getLayoutInflater().inflate(R.layout.userinfo_dialog, null);

        popwindowTitle = (TextView) mPopShowView.findViewById(R.id.tv_title);
        provincePicker = (CustomPicker) mPopShowView.findViewById(R.id.np_province);
        provincePicker.setMinValue(0);
        // Range 0 to length-1, so the picker value can index mProvinces and mCities directly.
        provincePicker.setMaxValue(mProvinces.length - 1);
        provincePicker.setDisplayedValues(mProvinces);
        cityPicker = (CustomPicker) mPopShowView.findViewById(R.id.np_city);
        // The city picker starts with the list for province 0, to match the province picker's
        // first position.
        cityPicker.setDisplayedValues(getResources().getStringArray(R.array.city0));
        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(getResources().getStringArray(R.array.city0).length - 1);
        birthdayLayout = (LinearLayout) mPopShowView.findViewById(R.id.lin_birthday);
        cityLayout = (LinearLayout) mPopShowView.findViewById(R.id.lin_province_city);
        sexLayout = (LinearLayout) mPopShowView.findViewById(R.id.lin_sex);
        permissionLayout = (LinearLayout) mPopShowView.findViewById(R.id.lin_permission);
        sexPicker = (CustomPicker) mPopShowView.findViewById(R.id.np_sex);
        sexPicker.setDisplayedValues(mGenders);
        sexPicker.setMinValue(0);
        sexPicker.setMaxValue(mGenders.length - 1);

        permissionPicker = (CustomPicker) mPopShowView.findViewById(R.id.np_permission);
        permissionPicker.setDisplayedValues(mPermissions);
        permissionPicker.setMinValue(0);
        permissionPicker.setMaxValue(mPermissions.length - 1);

        mDatePicker = (DatePicker) mPopShowView.findViewById(R.id.dp_birthday);
        // Blocking descendant focus stops the pickers' inner text field from taking focus, so
        // values are chosen by scrolling and not typed.
        provincePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        sexPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        permissionPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Changing the province swaps in that province's city list and resets the city to the
        // first entry; for example, scrolling to province 3 loads the list at mCities index 3.
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                String[] cities = mCities.get(newVal);
                setNumberPickerValue(cityPicker, cities);
                cityPicker.setValue(0);
            }
        });
        // Handled in onClick, where mClickFlag decides which field takes the picked value.
        btnOK = (Button) mPopShowView.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(this);
    }
    /**
     * Fetches the profile with an empty POST body; success goes to parseGetUserInfo and failure to
     * requestError. The request is kept in mStringRequest so onDestroy can cancel it.
     */
    private void getUserInfo(){
        String url = "https://bbs.forum.example/apkapi/userprofile.php";
        mStringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseGetUserInfo(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestError();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The body is empty, so the session cookie from FileTypeUtil is the only user data
                // the request carries.
                headers.put("cookie", FileTypeUtil.getCookies());
                return headers;
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return new HashMap<String, String>();
            }
        };
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Title-bar back icon, with the same logic as onBackPressed. An open popup is only closed;
     * otherwise changed data is saved and the screen finishes.
     */
    @Override
    public void leftTitleBarIconOnClick() {
        boolean isPopWindowOpen = ((mPopupWindow != null && mPopupWindow.isShowing()) ? true : false);
        if (isPopWindowOpen) {
            mPopupWindow.dismiss();
        } else {
            // Sex, city, birthday and privacy are compared through their displayed text;
            // recipient, mobile and address through the new* fields, since the address row shows a
            // comma-free form.
            if (!mBeforeSex.equals(mySex.getText().toString())
                    || !mBeforeCity.equals(myCity.getText().toString())
                    || !mBeforeBirthday.equals(myBirthday.getText().toString())
                    || !mBeforePermission.equals(myPermission.getText().toString())
                    || !mBeforeRecipient.equals(newRecipient)
                    || !mBeforeMobile.equals(newMobile) || !mBeforeAddress.equals(newAddress)) {
                // Only queues the request. The response can arrive after finish, which is why
                // parseUpdateUserInfo toasts through the application context.
                updateUserInfo();
            }
            finish();
        }
    }

    /**
     * Loads the label arrays used by the pickers, the update request and the address screen, then
     * shortens long city names for display.
     */
    private void initProvinceCity() {
        mProvinces = getResources().getStringArray(R.array.province);
        mGenders = getResources().getStringArray(R.array.gender);
        mPermissions = getResources().getStringArray(R.array.permission);
        mPermissionsIndex = getResources().getStringArray(R.array.permission_index);

        // Thirty-six city arrays added in order; the list position must equal the province's index
        // in mProvinces for the picker to pair them.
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

        // Each city name longer than 4 characters is replaced in its array by its first 4
        // characters plus "...", and the full name is stored as the key in mMapCitiys. For
        // example, "ABCDEF" is shown as "ABCD..." and the map gets "ABCDEF" -> "ABCD...".
        for (int i = 0; i < mCities.size(); i++) {
            String[] citys = mCities.get(i);
            for (int j = 0; j < citys.length; j++) {
                if (citys[j].length() > 4) {
                    mMapCitiys.put(citys[j], citys[j].substring(0, 4) + "...");
                    citys[j] = citys[j].substring(0, 4) + "...";
                }
            }
        }
    }

    /**
     * Swaps a NumberPicker's labels while keeping the displayed array long enough to cover every
     * value from 0 to max at each step.
     */
    public void setNumberPickerValue(NumberPicker picker, String[] values) {
        picker.setMinValue(0);
        // 新数组更短时先缩小范围再替换显示值
        if (picker.getDisplayedValues() != null && picker.getDisplayedValues().length > values.length) {
            // Example: going from 10 cities to 4, max drops from 9 to 3 first, so the old 10-entry
            // array still covers the range when the shorter one replaces it. When growing, the
            // labels are set before the larger max.
            picker.setMaxValue(values.length - 1);
            picker.setDisplayedValues(values);
        } else {
            picker.setDisplayedValues(values);
            picker.setMaxValue(values.length - 1);
        }
    }

    /**
     * Reverse lookup by linear scan over the map. It returns the first key whose value equals the
     * argument, and the argument itself when none does, so names that were never shortened pass
     * through unchanged.
     */
    public static String getKeyByValue(String value, Map<String, String> map) {
        // If two full names share the same first 4 characters, the one returned depends on HashMap
        // iteration order, which is not specified.
        for (String key : map.keySet()) {
            String tvalue = map.get(key);
            if (value.equals(tvalue)) {
                return key;
            }
        }
        return value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves the profile unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        Bundle bundle;
        switch (requestCode) {
            case RESULT_REQUEST_CODE:
                if (data != null) {
                    getImageToView(data);

                }
                break;
            // Result of the address screen. It fills recipient, mobile and both address forms, and
            // only the address row is redrawn here.
            case 0:
                bundle = data.getExtras();
                newRecipient = bundle.getString("realname");
                newMobile = bundle.getString("mobile");
                newAddressAd = bundle.getString("addressad");
                newAddress = bundle.getString("address");

                myAddress.setText(newAddressAd);
                break;
        }
    }

    /**
     * Takes the chosen file's Uri from the "mOutPutFileUri" extra, keeps it as the only entry for
     * upload, shows a wait dialog and starts the upload. A null Uri does nothing.
     */
    private void getImageToView(Intent data) {
        Uri uri = (Uri) data.getExtra("mOutPutFileUri");
        mUriList.clear();
        if (uri != null) {
            mUriList.add(uri);
            Util.popupWaitintLoginDialog(this, R.string.coolyou_uploading_head);
            SendHeadImgAsyncTask mAsyncTask = new SendHeadImgAsyncTask();
            mAsyncTask.execute();
        }
    }

    /**
     * Edits the phone number locally; nothing is sent until the screen is left and updateUserInfo
     * runs.
     */
    private void popupSetPhoneDialog() {

        final AlertDialog mDialog = new AlertDialog(UserInfoEditActivity.this, R.style.myDialogTheme);
        mDialog.setOnAlertDialogOnclickListener(new AlertDialog.AlertDialogOnclickListener() {
            @Override
            public void rightButttonOnclick() {
                if (!FileTypeUtil.isNetworkAvailable(UserInfoEditActivity.this)){
                    Toast.makeText(UserInfoEditActivity.this, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
                }else if (null != mDialog) {
                    newMobile = mDialog.getEditMessage();
                    // Only an 11-character entry closes the dialog and updates the shown number;
                    // any other length shows a toast and keeps the dialog open.
                    if (newMobile.length() == 11) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        myMobile.setText(newMobile);
                    } else {
                        Toast.makeText(UserInfoEditActivity.this, getString(R.string.qiku_phone_length_failure),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void leftButtonOnclick() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void checkBoxChecked() {
            }

            @Override
            public void checkBoxDisChecked() {
            }
        });
        mDialog.show();
        mDialog.setTitle(getResources().getString(R.string.qiku_change_phone));
        mDialog.setEditMessage(getResources().getString(R.string.qiku_phone_new_hint));
        mDialog.setMessageTextViewVisibility(View.GONE);
        mDialog.setEditTextViewVisibility(View.VISIBLE);
        mDialog.setEditInputType();
        mDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Dialog for a new nickname; the name is sent to the server at once by ChangeNameAsyncTask.
     */
    private void popupSetLoginDialog() {
        final AlertDialog mDialog = new AlertDialog(UserInfoEditActivity.this, R.style.myDialogTheme);
        mDialog.setOnAlertDialogOnclickListener(new AlertDialog.AlertDialogOnclickListener() {

            @Override
            public void rightButttonOnclick() {
                // The dialog closes before validation, so an offline state or a rejected name only
                // shows a toast.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                 if (!FileTypeUtil.isNetworkAvailable(UserInfoEditActivity.this)){
                     Toast.makeText(UserInfoEditActivity.this, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    newusername = mDialog.getEditMessage();
                    // Accepts 1 to 8 characters; for example, a 9-character name is rejected and
                    // no request is made.
                    if (newusername.length() > 8 || newusername.length() <= 0) {
                        Toast.makeText(UserInfoEditActivity.this, getString(R.string.coolyou_nickname_length_failure),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Util.popupWaitintLoginDialog(UserInfoEditActivity.this,
                                R.string.coolyou_mynickname_repairing);
                        ChangeNameAsyncTask mAsyncTask = new ChangeNameAsyncTask();
                        mAsyncTask.execute();
                    }
                }
            }

            @Override
            public void leftButtonOnclick() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void checkBoxChecked() {
            }

            @Override
            public void checkBoxDisChecked() {
            }
        });
        mDialog.show();
        mDialog.setTitle(getResources().getString(R.string.coolyou_change_mynickname));
        mDialog.setMessage(getResources().getString(R.string.coolyou_mynickname_note));
        mDialog.setEditTextViewVisibility(View.VISIBLE);
        mDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Dialog for a new custom title; it follows the same flow as the nickname dialog but allows up
     * to 10 characters and uses ChangeTitleAsyncTask.
     */
    private void popupChangeTitleDialog() {
        final AlertDialog mDialog = new AlertDialog(UserInfoEditActivity.this, R.style.myDialogTheme);
        mDialog.setOnAlertDialogOnclickListener(new AlertDialog.AlertDialogOnclickListener() {
            @Override
            public void rightButttonOnclick() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                 if (!FileTypeUtil.isNetworkAvailable(UserInfoEditActivity.this)){
                     Toast.makeText(UserInfoEditActivity.this, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    newusertitle = mDialog.getEditMessage();
                    if (newusertitle.length() > 10 || newusertitle.length() <= 0) {
                        Toast.makeText(UserInfoEditActivity.this, getString(R.string.coolyou_nickname_length_failure),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Util.popupWaitintLoginDialog(UserInfoEditActivity.this,
                                R.string.coolyou_mytitle_repairing);
                        ChangeTitleAsyncTask mAsyncTask = new ChangeTitleAsyncTask();
                        mAsyncTask.execute();
                    }
                }
            }

            @Override
            public void leftButtonOnclick() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void checkBoxChecked() {
            }

            @Override
            public void checkBoxDisChecked() {
            }
        });

        mDialog.show();
        mDialog.setTitle(getResources().getString(R.string.coolyou_change_title));
        mDialog.setEditMessage(getResources().getString(R.string.coolyou_mytitle_new_hint));
        mDialog.setEditTextViewVisibility(View.VISIBLE);
        mDialog.setMessageTextViewVisibility(View.GONE);
        mDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles only the locally decoded default head image; images loaded by URL are not held
        // in this field.
        if (mLocatbitmap != null && !(mLocatbitmap.isRecycled())) {
            mLocatbitmap.recycle();
            System.gc();
        }
        // Cancelling the profile fetch means Volley will not deliver its response to views of a
        // destroyed activity. The save request from updateUserInfo is not held here and still
        // completes.
        if (mStringRequest != null){
            mStringRequest.cancel();
            mStringRequest = null;
        }
    }

    /**
     * Listener for the head, nickname, phone and address rows; these open other screens or
     * dialogs, not the shared popup.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.userinfo_edit_head:
                    // Records an analytics event before the image browser opens.
                    MobclickAgent.onEvent(appContext, "userEditHead");
                    // The result comes back to onActivityResult with RESULT_REQUEST_CODE.
                    Intent intent = new Intent(UserInfoEditActivity.this, ImageBrowserActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("fromHeadEdit", true);
                    mBundle.putBoolean("fromsend", true);
                    intent.putExtras(mBundle);
                    startActivityForResult(intent, RESULT_REQUEST_CODE);
                    break;
                case R.id.userinfo_edit_nickname:
                    MobclickAgent.onEvent(appContext, "userEditNickname");
                    if (!FileTypeUtil.isNetworkAvailable(UserInfoEditActivity.this)){
                        Toast.makeText(UserInfoEditActivity.this, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
                    } else if (renameflag.equals("0"))
                        popupSetLoginDialog(); // 新用户一次修改更改用户名
                    else {
                        Toast.makeText(UserInfoEditActivity.this, R.string.coolyou_mynickname_has_fix, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.rl_phone:
                    popupSetPhoneDialog();
                    break;
                case R.id.rl_address:
                    // Passes the current recipient, mobile and raw address, plus the province
                    // names and city lists, so the address screen can offer region choices. Its
                    // result returns with request code 0.
                    Intent intent1 = new Intent(mContext, DeliveryAddressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("realname", newRecipient);
                    bundle.putString("mobile", newMobile);
                    bundle.putString("address", newAddress);
                    bundle.putStringArray("provinces", mProvinces);
                    bundle.putSerializable("cities", mCities);

                    intent1.putExtras(bundle);
                    startActivityForResult(intent1, 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Gson target for the save response; only code "200" is acted on.
     */
    class EditUserInfo implements Serializable {
        public String code = "";
        public String message = "";
    }

    /**
     * Handles the four popup rows and the OK button. The PopupWindow is created once, 350dp wide,
     * and reused.
     */
    @Override
    public void onClick(View v) {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(Util.dip2px(this, 350.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Every section is hidden first; each case then shows only its own section.
        birthdayLayout.setVisibility(View.GONE);
        cityLayout.setVisibility(View.GONE);
        sexLayout.setVisibility(View.GONE);
        permissionLayout.setVisibility(View.GONE);

        switch (v.getId()) {
            case R.id.rl_sex:
                mClickFlag = "1";
                // Preselects the gender that matches the shown text; with no match, the picker
                // keeps its last value.
                for (int i = 0; i < mGenders.length; i++) {
                    if (mySex.getText().toString().equals(mGenders[i])) {
                        sexPicker.setValue(i);
                        break;
                    }
                }
                popwindowTitle.setText(getString(R.string.coolyou_infomanage_sex));
                sexLayout.setVisibility(View.VISIBLE);
                showPopWindow();
                break;
            case R.id.rl_birthday:
                if (mDatePicker != null) {
                    // The server's birthday fields are parsed to integers; any parse failure, or
                    // missing data, leaves them at 0.
                    Integer birthyear = 0, birthmonth = 0, birthday = 0;
                    try {
                        birthyear = Integer.valueOf(mGetUserInfo.data.birthyear);
                        birthmonth = Integer.valueOf(mGetUserInfo.data.birthmonth);
                        birthday = Integer.valueOf(mGetUserInfo.data.birthday);
                    } catch (Exception e) {
                    }
                    String strBirstday = birthyear + "-" + birthmonth + "-"
                            + birthday;
                    // The picker is preset only while the row still shows the server's date. After
                    // an edit in this session, the picker already holds the chosen date.
                    // DatePicker months start at 0, so 1990-5-3 becomes init(1990, 4, 3).
                    if (myBirthday.getText().toString().equals(strBirstday)) {
                        mDatePicker.init(birthyear, birthmonth - 1, birthday, null);
                    }
                }
                mClickFlag = "2";
                popwindowTitle.setText(getString(R.string.coolyou_infomanage_birthday));
                birthdayLayout.setVisibility(View.VISIBLE);
                showPopWindow();
                break;
            case R.id.rl_city:
                mClickFlag = "3";
                // If mProvince matches no entry, the city list for index 0 is loaded.
                int index1 = 0;
                for (int i = 0; i < mProvinces.length; i++) {
                    if (mProvince.toString().equals(mProvinces[i])) {
                        provincePicker.setValue(i);
                        index1 = i;
                        break;
                    }
                }

                String[] cities = mCities.get(index1);
                // Loads the selected province's cities before trying to preselect the current city
                // among those entries.
                setNumberPickerValue(cityPicker, cities);
                for (int i = 0; i < cities.length; i++) {
                    if (mCity.toString().equals(cities[i])) {
                        cityPicker.setValue(i);
                        break;
                    }
                }
                popwindowTitle.setText(getString(R.string.coolyou_infomanage_city));
                cityLayout.setVisibility(View.VISIBLE);
                showPopWindow();
                break;
            case R.id.rl_permission:
                mClickFlag = "4";
                for (int i = 0; i < mPermissions.length; i++) {
                    if (myPermission.getText().toString().equals(mPermissions[i])) {
                        permissionPicker.setValue(i);
                        break;
                    }
                    permissionPicker.setValue(1);
                }
                popwindowTitle.setText(getString(R.string.qiku_infomanage_permission));
                permissionLayout.setVisibility(View.VISIBLE);
                showPopWindow();

                break;
            // Writes the picked value to the row selected by mClickFlag, then closes the popup;
            // the server is updated only on exit.
            case R.id.btn_ok:
                if (mClickFlag.equals("1")) {
                    mySex.setText(sexPicker.getDisplayedValues()[sexPicker.getValue()]);
                } else if (mClickFlag.equals("2")) {
                    // Months are turned back to 1-based with no zero padding; for example, June 7
                    // 1990 is shown as "1990-6-7".
                    myBirthday.setText(mDatePicker.getYear()
                            + "-"
                            + (mDatePicker.getMonth() + 1)
                            + "-"
                            + mDatePicker.getDayOfMonth());
                } else if (mClickFlag.equals("3")) {
                    // The picker shows shortened city names, so getKeyByValue restores the full
                    // name before it is stored and shown after the province.
                    mProvince = provincePicker.getDisplayedValues()[provincePicker.getValue()];
                    mCity = cityPicker.getDisplayedValues()[cityPicker.getValue()];
                    mCity = getKeyByValue(mCity, mMapCitiys);
                    myCity.setText(mProvince + mCity);
                } else {
                    myPermission.setText(permissionPicker.getDisplayedValues()[permissionPicker.getValue()]);
                }
                mPopupWindow.dismiss();
                break;
        }

    }

    /**
     * Posts the full profile, changed or not, to the settings endpoint; the response goes to
     * parseUpdateUserInfo.
     */
    private void updateUserInfo() {
        StringRequest updateRequest = new StringRequest(Request.Method.POST, Util.addParams(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseUpdateUserInfo(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestError();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("cookie", FileTypeUtil.getCookies());
                return headers;
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> maps = new HashMap<String, String>();
                // Gender is sent as its index in mGenders; if the shown text matches no entry, the
                // gender key is left out.
                for (int i = 0; i < mGenders.length; i++) {
                    if (mySex.getText().toString().equals(mGenders[i])) {
                        maps.put("gender", i + "");
                        break;
                    }
                }
                maps.put("resideprovince", mProvince);
                maps.put("residecity", mCity);
                // District and community are always sent empty.
                maps.put("residedist", "");
                maps.put("residecommunity", "");
                maps.put("mobile", newMobile);
                // 返回权限index
                String privacy = mPermissionsIndex[permissionPicker.getValue()];
                for (int i = 0; i < mPermissions.length; i++) {
                    if (myPermission.getText().toString().equals(mPermissions[i])) {
                        privacy = mPermissionsIndex[i];
                        break;
                    }
                }
                maps.put("privacy", privacy);
                maps.put("realname", newRecipient);
                maps.put("address", newAddress);

                // Splits the shown "year-month-day" text into three fields. An empty row sends
                // zeros, which parseGetUserInfo reads back as no birthday. If there are fewer than
                // three parts, the earlier ones are still put and the exception is only printed.
                if (!myBirthday.getText().toString().equals("")) {
                    String[] dates = myBirthday.getText().toString().split("-");
                    try {
                        maps.put("birthyear", dates[0]);
                        maps.put("birthmonth", dates[1]);
                        maps.put("birthday", dates[2]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    maps.put("birthyear", 0 + "");
                    maps.put("birthmonth", 0 + "");
                    maps.put("birthday", 0 + "");
                }

                return maps;
            }
        };
        mRequestQueue.add(updateRequest);
    }
    /**
     * Failures of both fetch and save only print a line; the user sees nothing.
     */
    private void requestError() {
        System.out.println("errorInfo");
    }
    /**
     * Parses the profile with Gson and, when code is "200", fills the views and sets both the
     * snapshot and the new* fields, so an untouched screen compares equal on exit. Any exception
     * is caught and printed, which can leave some of these fields already set and the rest at
     * their defaults.
     */
    private void parseGetUserInfo(String response){
        Gson gson = new Gson();
        if (response != null) {
            try {
                mGetUserInfo = gson.fromJson(response,
                        new TypeToken<UserInfo>() {}.getType());
                if (mGetUserInfo.code.equals("200")) {
                    String resideprovince = mGetUserInfo.data.resideprovince;
                    String residecity = mGetUserInfo.data.residecity;
                    String gender = mGetUserInfo.data.gender;
                    String birthyear = mGetUserInfo.data.birthyear;
                    String birthmonth = mGetUserInfo.data.birthmonth;
                    String birthday = mGetUserInfo.data.birthday;
                    String mobile = mGetUserInfo.data.mobile;
                    String address = mGetUserInfo.data.address;
                    String privacy = mGetUserInfo.data.privacy;//返回权限index
                    String realname = mGetUserInfo.data.realname;
                    // Defaults to index 1 when the privacy code matches nothing. There is no
                    // break, so if several entries match, the last one wins.
                    int permissionIndex = 1;
                    for (int i = 0; i < mPermissionsIndex.length; i++) {
                        if (privacy.equals(mPermissionsIndex[i])) {
                            permissionIndex = i;
                        }
                    }
                    mProvince = resideprovince;
                    mCity = residecity;

                    mBeforeSex = gender;
                    newRecipient = realname;
                    mBeforeRecipient = realname;
                    newMobile = mobile;
                    mBeforeMobile = mobile;
                    newAddress = address;
                    mBeforeAddress = address;
                    // Only the displayed copy drops commas; newAddress and mBeforeAddress keep the
                    // raw text.
                    newAddressAd = address.replaceAll(",", "");// 移除逗号
                    mBeforePermission = mPermissions[permissionIndex];

                    // Three "0" fields mean no birthday and leave the row empty; otherwise, for
                    // example, 1990, 5 and 3 give "1990-5-3".
                    if (birthyear.equals("0") && birthmonth.equals("0")
                            && birthday.equals("0")) {
                        mBeforeBirthday = "";

                    } else {
                        mBeforeBirthday = birthyear + "-" + birthmonth + "-"
                                + birthday;
                    }
                    mBeforeCity = resideprovince + residecity;

                    mySex.setText(mBeforeSex);
                    myBirthday.setText(mBeforeBirthday);
                    myCity.setText(mBeforeCity);
                    myMobile.setText(mBeforeMobile);
                    myAddress.setText(newAddressAd);
                    myPermission.setText(mBeforePermission);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows a success toast only for code "200"; other codes and parse errors are silent.
     * appContext lets the toast appear after the activity has finished.
     */
    private void parseUpdateUserInfo(String response){
        Gson gson = new Gson();
        if (response != null) {
            try {
                EditUserInfo info = gson.fromJson(response,
                        new TypeToken<EditUserInfo>() {}.getType());
                if (info.code.equals("200")) {
                    Toast.makeText(appContext, getString(R.string.coolyou_userinfo_edit_success), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Static class with a WeakReference, so queued messages do not keep a finished activity alive;
     * once it is gone, messages are dropped.
     */
    private static class EditHandler extends Handler {
        WeakReference<UserInfoEditActivity> outer;
        public EditHandler(UserInfoEditActivity activity) {
            outer = new WeakReference<UserInfoEditActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            UserInfoEditActivity activity = outer.get();
            if (activity != null) {
                switch (msg.what) {
                    case IMAGEN_UPLOAD_SERVER_SUCCESS:
                        String message = (String) msg.obj;
                        // The upload task sets mynewheadurl before posting this message. A null
                        // URL falls back to the bundled default image.
                        if (activity.mynewheadurl != null) {
                            CoolYouAppState.getInstance().mBlockImages
                                    .SynDisplayImage(activity.mynewheadurl, activity.myhead);
                        } else {
                            activity.mLocatbitmap = Util.decodeBitmap(
                                    activity.mContext.getResources().openRawResource(R.drawable.coolyou_head_default), 1);
                            if (activity.mLocatbitmap != null)
                                activity.myhead.setImageBitmap(activity.mLocatbitmap);
                        }
                        // msg.obj holds the server's message text, shown as is for both success
                        // and failure.
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        break;
                    case IMAGEN_UPLOAD_SERVER_FAIL:
                        String failMessage = (String) msg.obj;
                        Toast.makeText(activity, failMessage, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * 改昵称
     */
    public class ChangeNameAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... para) {
            List<BasicNameValuePair> mPostPara = new ArrayList<BasicNameValuePair>();
            mPostPara.add(new BasicNameValuePair("username", newusername));
            mPostPara.add(new BasicNameValuePair("uid", uid));
            InputStream mInputStream;
            String json;
            try {
                mInputStream = Util.getStream(CHANGE_NAME_URL, mPostPara, true, false);
                json = Util.convertStreamToString(mInputStream);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String ChangeNameJson) {
            // A null result only closes the wait dialog and shows no message.
            if (ChangeNameJson == null) {
                Util.dismissDialog();
            } else {
                JSONObject jsob;
                try {
                    jsob = new JSONObject(ChangeNameJson);
                    int result = jsob.getInt("result");
                    String message = jsob.getString("message");
                    // Only result 0 updates the shown name; the server's message is shown either
                    // way. A malformed reply only closes the dialog.
                    if (result == 0) {
                        myID.setText(newusername);
                    }
                    Util.dismissDialog();
                    Toast.makeText(UserInfoEditActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.dismissDialog();
                }
                super.onPostExecute(ChangeNameJson);
            }
        }
    }

    /**
     * 换头衔
     */
    public class ChangeTitleAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... para) {
            List<BasicNameValuePair> mPostPara = new ArrayList<BasicNameValuePair>();
            mPostPara.add(new BasicNameValuePair("customstatus", newusertitle));
            InputStream mInputStream;
            String json;
            try {
                mInputStream = Util.getStream(CHANGE_TITLE_URL, mPostPara, true, false);
                json = Util.convertStreamToString(mInputStream);
            } catch (Exception e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(String ChangeTitleJson) {
            // The wait dialog is closed first on every path, and then any server message is shown.
            Util.dismissDialog();
            if (ChangeTitleJson != null) {
                JSONObject jsob;
                try {
                    jsob = new JSONObject(ChangeTitleJson);
                    int result = jsob.getInt("result");
                    String message = jsob.getString("message");

                    Toast.makeText(UserInfoEditActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(ChangeTitleJson);
        }
    }

    /**
     * 换头像
     */
    public class SendHeadImgAsyncTask extends AsyncTask<String, Void, Void> {
        private final static String CHANGE_HEAD_IMAGEURL = "https://bbs.forum.example/apkapi/home.php?mod=avatarupload";

        @Override
        protected Void doInBackground(String... params) {
            HttpFileTransport fileTransport = new HttpFileTransport(appContext);
            String cookies = FileTypeUtil.getCookies();
            HttpFileResponse response = fileTransport.uploadFile(CHANGE_HEAD_IMAGEURL, mUriList,
                    cookies, "head");
            // A cancelled task posts nothing, so the handler never sees its result.
            if (!isCancelled()) {
                if (response.retCode == HttpFileTransport.HTTP_SUCCESS) {
                    Util.dismissDialog();
                    Message msg = new Message();
                    msg.what = IMAGEN_UPLOAD_SERVER_SUCCESS;
                    msg.obj = response.msgDetail;
                    // Stored before sendMessage so the handler finds the new URL when it processes
                    // the success message.
                    mynewheadurl = response.picUrl;

                    mHandler.sendMessage(msg);
                } else {
                    Util.dismissDialog();
                    Message msg = new Message();
                    msg.what = IMAGEN_UPLOAD_SERVER_FAIL;
                    msg.obj = response.msgDetail;
                    mHandler.sendMessage(msg);
                }
            }
            return null;
        }
    }

    /**
     * Back key: the first press closes an open popup. Otherwise any change against the snapshot is
     * saved before the default back behavior finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            if (!mBeforeSex.equals(mySex.getText().toString())
                    || !mBeforeCity.equals(myCity.getText().toString())
                    || !mBeforeBirthday.equals(myBirthday.getText().toString())
                    || !mBeforePermission.equals(myPermission.getText().toString())
                    || !mBeforeRecipient.equals(newRecipient)
                    || !mBeforeMobile.equals(newMobile) || !mBeforeAddress.equals(newAddress)) {
                updateUserInfo();
            }
            super.onBackPressed();
        }
    }

    /**
     * Shows the shared editor centered on the activity's root view.
     */
    private void showPopWindow() {
        mPopupWindow.setContentView(mPopShowView);
        // A transparent background drawable, with outside touches disabled, means only the OK
        // button or back closes the popup. The window is not made focusable, so the back key still
        // reaches onBackPressed.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.showAtLocation(mContentview, Gravity.CENTER, 0, 0);
    }
}
