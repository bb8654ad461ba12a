/*
 * Shows a local-city panel: it locates the device once with the AMap client on a pool thread,
 * passes the city name to a Handler, and then asks the server whether that city has a circle the
 * user can join, start or browse. Control runs from startlocation to locationListener, then to
 * mHandler (what 10007 or -1), then to startRequest, whose reply fills fid and cityInfo for
 * joinRequest. A successful join calls startHome, which hides the location view, shows a two-tab
 * home whose child fragments are built from city and fid, and caches the choice in shared
 * preferences. The fields city, fid, location and cityInfo are shared state written by these
 * callbacks. onDestroy stops location, drops pending messages, cancels the last request and shuts
 * down the pool.
 */
package com.dalrira.bbs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LocationListActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.entity.LocalCityInfo;
import com.dalrira.bbs.entity.LocalDetail;
import com.dalrira.bbs.entity.LocalResult;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalFragment extends BaseFragment {
	
	private static final String TAG = "LocalFragment";
	
	/**
	 * startRequest runs this through Util.addParams and then appends an lbs_city parameter with
	 * the URL-encoded city.
	 */
	private static final String LOCAL_URL = "https://forum.example/apkapi/city.php?mod=home&action=index";
	
	private static final String JOIN_URL = "https://forum.example/apkapi/city.php?mod=my&action=join";
	
	/**
	 * Ends with the lbs_city key, so applyRequest appends the encoded city straight after it
	 * before calling Util.addParams.
	 */
	private static final String APPLY_URL = "https://forum.example/apkapi/city.php?mod=my&action=groupapply&lbs_city=";
	
	/**
	 * The app-wide Volley queue, taken from CoolYouAppState in onCreate.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Every request type stores into this one field, so it holds only the most recently built
	 * request, and that is the one onDestroy cancels.
	 */
	private StringRequest mLocalRequest;
	private LinearLayout loadFailLayout;
	private LinearLayout loadingLayout;
	private LinearLayout locationLayout;
	private LinearLayout homeLayout;
	private TextView mCityText;
	private TextView mTipText;
	private TextView mMoreText;
	private TextView mTabText1;
	private TextView mTabText2;
	private TextView mTitleText;
	private TextView mJoinText;
	private TextView mStartText;
	private ImageView mLineImage;
	
	private LocalActivityFragment activityFragment;
	private LocalInfoFragment infoFragment;
	
	/**
	 * startlocation submits one task per call. onDestroy sets this to null after shutdown, so any
	 * later startlocation does nothing.
	 */
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(5);
    public AMapLocationClient mLocationClient = null;
	/**
	 * Holds the located name at first, and startHome can replace it. Requests and child fragments
	 * read it.
	 */
	private String city = "";//当前城市名称
	private String fid = "";//当前城市id
	/**
	 * Keeps the located name for LocationListActivity, even after city changes.
	 */
	private String location = "";//当前定位城市名称
	/**
	 * X offset of the tab underline after its last animation. Starts at 0 and is compared with
	 * each tab's x so an animation that would not move the line is skipped.
	 */
	private float startX = 0;
	
	/**
	 * Filled only when the home response carries city_info. The join success path reads its fid
	 * and name.
	 */
	private LocalCityInfo cityInfo = null;
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();
		// The host activity. The click listener and the handler cast it to MainActivity.
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.qiku_local_main, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		loadFailLayout = (LinearLayout) view.findViewById(R.id.loading_dataprogress_fail);
		// Tapping the failure layout reruns startRequest with the current city.
		loadFailLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startRequest();
					}
				});
		loadingLayout = (LinearLayout)view.findViewById(R.id.loading_dataprogress);
		locationLayout = (LinearLayout)view.findViewById(R.id.qiku_location_view);
		mCityText = (TextView)view.findViewById(R.id.location_city);
		mTipText = (TextView)view.findViewById(R.id.location_tip);
		homeLayout = (LinearLayout)view.findViewById(R.id.local_home);
		mTabText1 = (TextView)view.findViewById(R.id.local_info);
		mTabText1.setOnClickListener(onclickListener);
		mTabText2 = (TextView)view.findViewById(R.id.local_activity);
		mTabText2.setOnClickListener(onclickListener);
		mLineImage = (ImageView)view.findViewById(R.id.local_tab_line);
		// Underline is 60dp by 2dp, anchored at the bottom, with a left margin of one sixth of the
		// device width; on a 1080px-wide screen that is 180px. Later animations shift it from this
		// position.
		int width = Util.getDeviceWidth(appContext);
		FrameLayout.LayoutParams prams = new FrameLayout.LayoutParams(
				Util.dip2px(appContext, 60), Util.dip2px(appContext, 2),
				Gravity.BOTTOM);
		prams.leftMargin = width / 6;
		prams.bottomMargin = 2;
		mLineImage.setLayoutParams(prams);
		mJoinText = (TextView)view.findViewById(R.id.location_join);
		mJoinText.setOnClickListener(onclickListener);
		mMoreText = (TextView)view.findViewById(R.id.location_more);
		mMoreText.setOnClickListener(onclickListener);
		mStartText = (TextView)view.findViewById(R.id.location_start);
		mStartText.setOnClickListener(onclickListener);
		
		mTitleText = (TextView)view.findViewById(R.id.location_city_title);
	}
	
	public void requestData() {
		
	}
	
	public void startlocation(){
		// After onDestroy the pool is null, so the loading state is not shown and no location
		// starts.
		if(mExecutorService != null){
			loadingLayout.setVisibility(View.VISIBLE);
			homeLayout.setVisibility(View.GONE);
			locationLayout.setVisibility(View.GONE);
			mExecutorService.submit(new Runnable() {
				@Override
				public void run() {
		            try{
		                // The client is built on the pool thread. Its result goes to mHandler,
		                // which was created with the thread that built this fragment, so view
		                // changes happen there and not on the worker.
		                mLocationClient = new AMapLocationClient(appContext);
		                mLocationClient.setLocationListener(locationListener);//设置定位监听    
		                AMapLocationClientOption mLocationOption = new AMapLocationClientOption();//初始化定位参数 
		                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//设置定位模式为低功耗模式    
		                mLocationOption.setOnceLocation(true);//设置只定位一次     
		                mLocationOption.setInterval(5000);//设置定位间隔,单位毫秒 
		                mLocationClient.setLocationOption(mLocationOption);//给定位客户端对象设置定位参数 
		                mLocationClient.startLocation();//启动定位
		            }catch(Exception e){
		                e.printStackTrace();
		                mHandler.sendEmptyMessage(-1);
		            }
				}
			});
		}
	}
	
	/**
	 * Does nothing when no client exists yet. Called on failure, before switching to home, and on
	 * destroy.
	 */
	public void stopLocation(){
		if(mLocationClient != null){
			mLocationClient.stopLocation();
		}
	}
	
	/**
	 * fid is assigned before setSelect because the child fragment factory reads the field.
	 * setSelect takes the city as a parameter, so city can be assigned afterwards.
	 */
	public void  startHome(String localCity,String id){
		stopLocation();
		locationLayout.setVisibility(View.GONE);
		homeLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		fid = id;
		setSelect(0,localCity);
		city = localCity;
	}
	
	private OnClickListener onclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.local_info:
					setSelect(0,city);
					break;
				case R.id.local_activity:
					setSelect(1,city);
					break;
				// Applying to start a circle needs a login and a known city. A user who is not
				// logged in gets the MainActivity login flow instead.
				case R.id.location_start:
					if(Util.isLogin(appContext)){
						if(!TextUtils.isEmpty(city)){
							applyRequest();
						}
					}else{
						((MainActivity)mContext).startLogin();
					}
					break;
				case R.id.location_more:
					Intent intent = new Intent();
					intent.setClass(mContext, LocationListActivity.class);
					//"北京市"和"北京"的处理方式，这里保持和详情页的处理方式一样，将市去掉
					if(location.length()>0){
						intent.putExtra("locatecity", location.substring(0, location.length()-1));
					}
					startActivityForResult(intent, 0);
					break;
				// Joining needs MainActivity as host, a login, and a fid set by an earlier home
				// response or by startHome.
				case R.id.location_join:
					if(mContext instanceof MainActivity){
						if(Util.isLogin(appContext)){
							if(!TextUtils.isEmpty(fid)){
								joinRequest();
							}
						}else{
							((MainActivity)mContext).startLogin();
						}
						
					}
					break;
			}
		}
	};
	
	/**
	 * TranslateAnimation values are offsets from the line's laid-out position. fillAfter keeps the
	 * line where it ends, and startX is updated so the next move starts there. For example, with
	 * tab x values 0 and 540, choosing the second tab moves 0 to 540 and leaves startX at 540.
	 */
	private void startAnimation(float to,float y){
		Animation animation = new TranslateAnimation(startX, to, y, y);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(100);
		mLineImage.startAnimation(animation);
		startX = to;
	}
	
	
	/**
	 * Hides any existing children, slides the underline under the chosen tab, then replaces the
	 * container with a fresh child built from localCity and fid. Any id other than 0 or 1 commits
	 * only the hides.
	 */
	private void setSelect(int id,String localCity) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragment(transaction);
		switch (id) {
			case 0:
				float x1 = mTabText1.getX();
				// With startX at 0 and the first tab at x 0, no animation runs.
				if(startX != x1){
					startAnimation(x1, 0);
				}
				infoFragment = LocalInfoFragment.newInstance(localCity,fid);
				transaction.replace(R.id.local_layout, infoFragment);
				break;
			case 1:
				float x2 = mTabText2.getX();
				if(startX != x2){
					startAnimation(x2, 0);
				}
				activityFragment = LocalActivityFragment.newInstace(fid);
				transaction.replace(R.id.local_layout, activityFragment);
				break;
			default:
				break;
		}
		// commitAllowingStateLoss does not throw when the fragment's state has already been saved,
		// at the cost of possibly losing this change.
		transaction.commitAllowingStateLoss();
	}
	
	private void hideFragment(FragmentTransaction transaction) {
		// Both fields stay null until their tab is first selected.
		if (null != infoFragment) {
			transaction.hide(infoFragment);
		}
		if (null != activityFragment) {
			transaction.hide(activityFragment);
		}
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Location succeeded. The name becomes both city and location. MainActivity.local
				// is set only when it is empty, so an earlier value is kept, and then the server
				// is asked about this city.
				case 10007:
					loadingLayout.setVisibility(View.GONE);
					locationLayout.setVisibility(View.VISIBLE);
					city = (String) msg.obj;
					location = (String) msg.obj;
					if(TextUtils.isEmpty(((MainActivity)mContext).local)){
						((MainActivity)mContext).local = city;
					}
					mCityText.setText(city);
					mTitleText.setVisibility(View.VISIBLE);
					startRequest();
					break;
				// Location failed or threw. Clears the city text, shows the failure tip and stops
				// the client.
				case -1:
					loadingLayout.setVisibility(View.GONE);
					locationLayout.setVisibility(View.VISIBLE);
					mTitleText.setVisibility(View.GONE);
					mCityText.setText("");
					mTipText.setText(getResources().getString(R.string.location_loading_fail));
					stopLocation();
					break;
			}
		};
	};
	
	/**
	 * 缓存加入的地方圈
	 * @param name
	 * @param fid
	 */
	private void joinLocal(String name,String fid){
		// commit() writes synchronously. The circle name, current city and circle id go to the
		// "myinfo" preferences.
		SharedPreferences sp = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		sp.edit().putString("local", name).putString("city", city).putString("localId", fid).commit();
	}
	
	private void startRequest() {
		final Map<String, String> params = new HashMap<String, String>();
		try {
			mLocalRequest = new StringRequest(Request.Method.GET,
					Util.addParams(LOCAL_URL) + "&lbs_city=" + URLEncoder.encode(city, "utf-8"), new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					Log.i(TAG, result);
					try {
						Gson gson = new Gson();
						LocalDetail detail = gson.fromJson(result, LocalDetail.class);
						// A ret_no of "0" means success. If city_info is present, a circle exists,
						// so the join button shows, fid and cityInfo are stored, and the tip reads
						// the question string plus the circle name plus "?".
						if(detail.ret_no.equals("0")){
							if(detail.city_info!=null){
								mJoinText.setVisibility(View.VISIBLE);
								mStartText.setVisibility(View.GONE);
								cityInfo = detail.city_info;
								fid = cityInfo.fid;
								String  tip = mContext.getResources().getString(R.string.location_question)+cityInfo.name+"?";
								mTipText.setText(tip);
							}else{
								mJoinText.setVisibility(View.GONE);
								// The start button is shown only when boolapply is "0"; otherwise
								// its visibility is left as it was.
								if("0".equals(detail.boolapply)){
									mStartText.setVisibility(View.VISIBLE);
								}
								String  tip = mContext.getResources().getString(R.string.qiku_no_local);
								mTipText.setText(tip);
							}
						}else{
							// A non-zero ret_no shows the server's message and leaves the views
							// unchanged.
							Toast.makeText(mContext, detail.ret_message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingLayout.setVisibility(View.GONE);
						locationLayout.setVisibility(View.GONE);
						mTitleText.setVisibility(View.GONE);
						loadFailLayout.setVisibility(View.VISIBLE);
					}
					
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					// On a network error the join button is hidden and the no-circle tip is shown.
					mJoinText.setVisibility(View.GONE);
					String  tip = mContext.getResources().getString(R.string.qiku_no_local);
					mTipText.setText(tip);
				}
			}){
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					return params;
				}
				
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					// The stored cookies are read again for each request, so the server sees the
					// current login session.
					headers.put("cookie", FileTypeUtil.getCookies());
					return headers;
				}
			};
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mRequestQueue.add(mLocalRequest);
	}
	
	private void applyRequest() {
		try {
			mLocalRequest = new StringRequest(Request.Method.GET,
					Util.addParams(APPLY_URL + URLEncoder.encode(city, "utf-8")), new Listener<String>() {

						@Override
						public void onResponse(String result) {
							Log.i(TAG, result);
							Gson gson = new Gson();
							LocalResult lr = gson.fromJson(result, LocalResult.class);
							// On success the start button is hidden. The server message is shown
							// whatever ret_no is.
							if (lr.ret_no.equals("0")) {
								mStartText.setVisibility(View.GONE);
							}
							Toast.makeText(mContext, lr.ret_message, Toast.LENGTH_SHORT).show();
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							Toast.makeText(mContext, R.string.location_apply_fail, Toast.LENGTH_SHORT).show();
						}
					}) {
					public Map<String, String> getHeaders() throws AuthFailureError {
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("cookie", FileTypeUtil.getCookies());
						return headers;
					}
			};
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mRequestQueue.add(mLocalRequest);
	}
	
	private void joinRequest() {
		final Map<String, String> params = new HashMap<String, String>();
		// Sent as the POST form body through getParams.
		params.put("fid", fid);
		mLocalRequest = new StringRequest(Request.Method.POST, Util.addParams(JOIN_URL), new Listener<String>() {

			@Override
			public void onResponse(String result) {
				Log.i(TAG, result);
				Gson gson = new Gson();
				LocalResult lr = gson.fromJson(result, LocalResult.class);
				// On success it switches to the home view with the circle id, caches the circle,
				// and updates MainActivity's fid and label. It relies on cityInfo from the home
				// response that showed the join button.
				if (lr.ret_no.equals("0")) {
					startHome(city,cityInfo.fid);
					joinLocal(cityInfo.name,cityInfo.fid);
					((MainActivity)mContext).fid = cityInfo.fid;
					((MainActivity)mContext).setLocal(cityInfo.name);
				}
				Toast.makeText(mContext, lr.ret_message, Toast.LENGTH_SHORT).show();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(mContext, R.string.location_join_fail, Toast.LENGTH_SHORT).show();
			}
		}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			};

			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("cookie", FileTypeUtil.getCookies());
				return headers;
			}
		};

		mRequestQueue.add(mLocalRequest);
	}
	
	//声明定位回调监听器
	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// A null callback result is ignored and leaves the loading view up.
			if (amapLocation != null) {
	            // An error code of 0 is success. Any other code takes the -1 failure path and logs
	            // the code and its info.
	            if (amapLocation.getErrorCode() == 0) {
	                //定位成功回调信息，设置相关消息
	                String address = amapLocation.getCity();
	                Message message = new Message();
	                message.what = 10007;
	                message.obj = address;
	                mHandler.sendMessage(message);
	            } else {
	                mHandler.sendEmptyMessage(-1);
	                //显示错误信息ErrCode是错误码，errInfo是错误信息
	                Log.e("AmapError","location Error, ErrCode:"
	                    + amapLocation.getErrorCode() + ", errInfo:"
	                    + amapLocation.getErrorInfo());
	            }
	        }
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops location first. Then pending handler messages are removed so no view is touched
		// after destroy, the last request is cancelled, the pool is shut down, and the client is
		// released.
		stopLocation();
		if(mHandler !=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mLocalRequest != null) {
			mLocalRequest.cancel();
			mLocalRequest = null;
		}
		if(mExecutorService != null && !mExecutorService.isShutdown()){
			mExecutorService.shutdown();
			mExecutorService = null;
		}
		if(mLocationClient != null){
			mLocationClient.onDestroy();
		}
	}
	
}
