/*
 * Shows the signed-in user's profile screen: a header with the avatar, name, counters, badges and
 * a chosen background, and a row of three tabs that swap child fragments under an animated
 * indicator line. Profile data is cached in the "myinfo" preferences, and showLoginView paints the
 * header from that cache. refreshAsyncTask fetches fresh JSON, writes it into the same preferences
 * and then repaints. Login changes arrive by three routes: the registered broadcast receiver, the
 * LoginListener callbacks, and messages the center tab sends through mHomeHandler. Each route ends
 * in showLoginView or showLoginOutView.
 */
package com.dalrira.bbs.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.FansDef;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LoginActivity;
import com.dalrira.bbs.activity.MyFansActivity;
import com.dalrira.bbs.activity.SelectBackgroundActivity;
import com.dalrira.bbs.activity.UserInfoEditActivity;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LoginListener so that logins started from the tab, header and handler gates report
 * back here through LoginSuccess and LoginFailed.
 */
public class PersonNewFragment extends BaseFragment
implements LoginActivity.LoginListener
{
	/**
	 * These four fields, along with myheadurl, renameflag and username, are filled only by
	 * showLoginView from "myinfo". The header click handler forwards them as extras to
	 * UserInfoEditActivity, so they hold whatever was last painted.
	 */
	private String vipflag;
	private String ishonor;
	private String istest;
	private String custonstatus;
    private ImageView  mBgdImage;
    private RoundImageView mAvaterImage;
    private TextView mNameText;
    private TextView mFensiText;
    private TextView mGuanzhuText;
    private TextView mMoneyText;
    private TextView mCreditText;
    private ImageView mVipImage;
    private TextView mGroupText;
	private ImageView mGroupImg;
    private View mLineImage;
    private TextView mMyText;
    private TextView mKupaiText;
    private TextView mVisitorText;

    private LinearLayout m_lin_top;
    private String myheadurl;
    private String renameflag;
    private SharedPreferences myinfo;
    /**
     * The default avatar, used when no head URL is cached or the user is logged out. It is decoded
     * per view in onCreateView and recycled in onDestroyView.
     */
    private Bitmap mLocatbitmap;
    /**
     * Static, so it is shared by every instance of this class. It is set in showLoginView and
     * passed to the tab fragments and activity intents.
     */
    private static String uid;
    private String username;
    private static final String refreshPCenterUrl =
        "https://bbs.forum.example/apkapi/home_space_profile.php";

    /**
     * startX is the x translation where the indicator line last stopped, and inteval is an offset
     * added to a tab's x when computing its target. Tab clicks compare against startX to ignore a
     * tap on the already selected tab.
     */
    private float startX = 0;
    private float inteval = 0;
    private String shenjiNum;
	private String shendianNum;
	/**
	 * Background images indexed by the "personBackground" value stored in sp. Index 0 is the
	 * default.
	 */
	private int[] backgrounds = FansDef.backgrounds;
	/**
	 * The "myreply" preferences, which here only supply the chosen background index.
	 */
	private SharedPreferences sp = null;
	/**
	 * Holds only the most recently started refresh so that onDestroy can cancel it.
	 */
	private refreshAsyncTask mTask;
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both preference handles are opened here because initView and showLoginView read them
        // during onCreateView, which runs after onCreate.
        myinfo = mContext.getSharedPreferences("myinfo", 0);
		sp = mContext.getSharedPreferences("myreply", 0); 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Decoded here rather than in onCreate, because onDestroyView recycles it.
        if (mLocatbitmap == null || mLocatbitmap.isRecycled()) {
            mLocatbitmap = Util.decodeBitmap(
                    getResources().openRawResource(
                            R.drawable.coolyou_head_default), 1);
        }
        View  v = inflater.inflate(
                R.layout.coolyou_person_fragment, container, false);
        // The order matters. initView binds every view that initViewPager attaches listeners to
        // and that initData fills, so it must run first.
        initView(v);
        initViewPager();
        initData();
        return v;
    }

    private void initView(View v) {
        mNameText = (TextView) v.findViewById(R.id.person_name);
        mNameText.setOnClickListener(onClickListener);
        mFensiText = (TextView) v.findViewById(R.id.person_fensi);
        mFensiText.setOnClickListener(onClickListener);
        mGuanzhuText = (TextView) v.findViewById(R.id.person_guanzhu);
        mGuanzhuText.setOnClickListener(onClickListener);
        mMoneyText = (TextView) v.findViewById(R.id.person_money);
        mCreditText = (TextView) v.findViewById(R.id.person_credit);
        mAvaterImage = (RoundImageView) v.findViewById(R.id.person_avater);
        mAvaterImage.setOnClickListener(onClickListener);
        mBgdImage = (ImageView) v.findViewById(R.id.person_background);
        mLineImage = v.findViewById(R.id.person_tab_line);
        mVipImage = (ImageView) v.findViewById(R.id.person_vip);
        mMyText = (TextView) v.findViewById(R.id.person_tab_center);
        mKupaiText = (TextView) v.findViewById(R.id.person_tab_kupai);
        mVisitorText =  (TextView)v.findViewById(R.id.person_tab_visitor);
        mGroupText = (TextView) v.findViewById(R.id.person_group);
		mGroupImg = (ImageView) v.findViewById(R.id.person_groupid);
        m_lin_top = (LinearLayout)v.findViewById(R.id.lin_top);
		
		// Reads the stored index with a default of 0. The value is used directly as an index into
		// backgrounds.
		int i = sp.getInt("personBackground", 0);
		mBgdImage.setImageResource(backgrounds[i]);
		mBgdImage.setOnClickListener(onClickListener);
    }
	/**
	 * Re-reads the stored background index and applies it. onActivityResult calls this after the
	 * selection screen returns.
	 */
	public void changeBackground() {
		int i = sp.getInt("personBackground", 0);
		mBgdImage.setImageResource(backgrounds[i]);
	}
    private void initData() {
        // Resets startX because the new view's indicator has no translation applied yet.
        startX = 0;
        
        m_lin_top.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams  lp = (RelativeLayout.LayoutParams) mLineImage.getLayoutParams();  
                int marginleft = m_lin_top.getLeft() + (mMyText.getWidth() - mLineImage.getWidth()) / 2;  
                if (lp.leftMargin != marginleft) {
                	lp.leftMargin = marginleft;
                	mLineImage.setLayoutParams(lp);
                }
            }
        });

        // Paints the header from the cache when logged in, or as an empty placeholder otherwise.
        if (Util.isLogin(appContext)) {
            showLoginView();
        } else {
            showLoginOutView();
        }
        // The matching unregister happens in onDestroy.
        registerLogStateChangeReceiver();
    }

    @SuppressLint("CommitTransaction")
    private void initViewPager() {

        // Opens the center tab before any click listener exists, so that tab is selected on entry.
        setSelect(0);
        mMyText.setOnClickListener(new View.OnClickListener() {
                    
            @Override
            public void onClick(View v) {
                // The target is the tab's x plus the offset. If the line already rests there
                // (within a float tolerance), the tap is ignored instead of rebuilding the tab.
                float toX = inteval + mMyText.getX();
                if (Math.abs(startX - toX) < 0.000001) {
                   return;
                }
                startAnimation(toX, 0);
                setSelect(0);
            }
        });
        
        mKupaiText.setOnClickListener(new View.OnClickListener() {
                  
            @Override
            public void onClick(View v) {
                // The second and third tabs require login. When logged out, the tap shows a
                // network toast if offline, otherwise starts a login that reports back through
                // this fragment. The indicator and tab stay unchanged.
                if (!Util.isLogin(appContext)) {
                    if (!appState.isNetworkConnected()) {
                        Toast.makeText(mContext,
                                R.string.coolyou_cool_cloud_network_error,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        LoginActivity mLoginActivity = new LoginActivity(mContext,
                                false);
                        mLoginActivity.setLoginListener(PersonNewFragment.this);
                        mLoginActivity.Login();
                    }
                } else {
                    float toX = inteval + mKupaiText.getX();
                    if (Math.abs(startX - toX) < 0.000001) {
                        return;
                    }
                    startAnimation(toX, 0);
                    setSelect(1);
                }
            }
        });
        
        mVisitorText.setOnClickListener(new View.OnClickListener() {
                  
            @Override
            public void onClick(View v) {
                if (!Util.isLogin(appContext)) {
                    if (!appState.isNetworkConnected()) {
                        Toast.makeText(mContext,
                                R.string.coolyou_cool_cloud_network_error,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        LoginActivity mLoginActivity = new LoginActivity(mContext,
                                false);
                        mLoginActivity.setLoginListener(PersonNewFragment.this);
                        mLoginActivity.Login();
                    }
                } else {
                    float toX = inteval + mVisitorText.getX();
                    if (Math.abs(startX - toX) < 0.000001) {
                        return;
                    }
                    startAnimation(toX, 0);
                    setSelect(2);
                }
            }
        });
    
    }
    
    /**
     * Static, so they are shared by all instances. setSelect replaces each one whenever its tab is
     * opened.
     */
    private static PersonCenterFragment centerFragment;
    private static MyKupaiFragment kupaiFragment;
    private static VisitorFragment visitorFragment;
    @SuppressLint("CommitTransaction")
    private void setSelect(int index) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        hideFragment(transaction);
        switch (index) {
        case 0:
        {
            MobclickAgent.onEvent(appContext,"personCenter");
            // Removes only an instance attached to this same manager. An instance left over from a
            // different manager is just replaced in the static field.
            if (centerFragment != null && centerFragment.getFragmentManager() == fm) transaction.remove(centerFragment);
            centerFragment = new PersonCenterFragment(mHomeHandler);
            transaction.add(R.id.person_viewpager, centerFragment);
        }
        break;
        case 1:
        {
            MobclickAgent.onEvent(appContext,"myKupai");
            if (kupaiFragment != null && kupaiFragment.getFragmentManager() == fm) transaction.remove(kupaiFragment);
            kupaiFragment = MyKupaiFragment.newInstance(uid);
            transaction.add(R.id.person_viewpager, kupaiFragment);
        }
        break;
        case 2:
        {
            MobclickAgent.onEvent(appContext,"visitor");
            if (visitorFragment != null && visitorFragment.getFragmentManager() == fm) transaction.remove(visitorFragment);
            visitorFragment = VisitorFragment.newInstance(uid);
            transaction.add(R.id.person_viewpager, visitorFragment);
        }
        break;
        default:
            break;
        }
        // commit() schedules the transaction, so the hide, remove and add take effect together on
        // a later pass of the main thread.
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
      
        // Each null check covers a tab that has not been opened yet and so has no instance.
        if (centerFragment != null) {
            transaction.hide(centerFragment);
        }
        if (kupaiFragment != null) {
            transaction.hide(kupaiFragment);
        }
        if (visitorFragment != null) {
            transaction.hide(visitorFragment);
        }
    }

    /**
     * Slides the indicator horizontally from startX to toX over 100 ms. setFillAfter keeps it
     * drawn at the end point, because a TranslateAnimation does not move the view's layout
     * position. Saving toX lets the next slide start from there.
     */
    private void startAnimation(float toX, float toY) {
        Animation animation = new TranslateAnimation(startX, toX,
                toY, toY);
        animation.setFillAfter(true);
        animation.setDuration(100);
        mLineImage.startAnimation(animation);
        startX = toX;
    }
    /**
     * Shared by the name, counters, avatar and background views. It uses the same login gate as
     * the tabs, then dispatches on the clicked view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!Util.isLogin(appContext)) {
                if (!appState.isNetworkConnected()) {
                    Toast.makeText(mContext,
                            R.string.coolyou_cool_cloud_network_error,
                            Toast.LENGTH_SHORT).show();
                } else {
                    LoginActivity mLoginActivity = new LoginActivity(mContext,
                            false);
                    mLoginActivity.setLoginListener(PersonNewFragment.this);
                    mLoginActivity.Login();
                }
            } else {
                int id = v.getId();
                Intent intent = new Intent();
                switch (id) {
                case R.id.person_avater:
                case R.id.person_name:
                {
                    MobclickAgent.onEvent(appContext,"myHeaderClick");
                    intent.setClass(mContext, UserInfoEditActivity.class);
                    // The extras come from the fields set by the last showLoginView, so they match
                    // what the header shows.
                    intent.putExtra("uid", uid);
                    intent.putExtra("myheadurl", myheadurl);
                    intent.putExtra("renameflag", renameflag);
                    intent.putExtra("ishonor", ishonor);
                    intent.putExtra("istest", istest);
                    intent.putExtra("custonstatus", custonstatus);
                    intent.putExtra("username",username);
                    startActivity(intent);
                } break;
                case R.id.person_guanzhu:
                {
                    MobclickAgent.onEvent(appContext,"myAttention");
                    // Both counters open MyFansActivity and differ only in the "type" extra.
                    intent.putExtra("type", "myguanzhu");
                    intent.putExtra("uid", uid);
                    intent.putExtra("myinfo", true);
                    intent.setClass(mContext, MyFansActivity.class);
                    startActivity(intent);
                } break;
                case R.id.person_fensi:
                {
                    MobclickAgent.onEvent(appContext,"myFans");
                    intent.putExtra("type", "myfans");
                    intent.putExtra("uid", uid);
                    intent.putExtra("myinfo", true);
                    intent.setClass(mContext, MyFansActivity.class);
                    startActivity(intent);

                } break;
				// A background tap first asks for confirmation through a dialog, and only the OK
				// button starts the picker.
				case R.id.person_background:
					showDialog();
					break;
                default:break;
                }
            }
        }
    };
    
	@Override
    public void onActivityResult (int requestCode,int resultCode,Intent data)	{	
        super.onActivityResult (requestCode, resultCode, data);
		// Request code 1 is the one used by showDialog's picker launch. Only result code 1
		// re-reads the stored index, and any other result leaves the current image.
		if ((resultCode==1) && (requestCode==1)) {	
			changeBackground();
		}
	}
	
	/**
	 * The custom layout is set after show(), once the dialog window exists, so it replaces the
	 * AlertDialog's own content. OK dismisses and then launches SelectBackgroundActivity for
	 * result.
	 */
	private void showDialog(){
		final Dialog dialog=new AlertDialog.Builder(mContext).create();
		View mDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_change_background, null);
		Button btn_ok=(Button)mDialogView.findViewById(R.id.btn_ok);
		Button btn_cansle=(Button)mDialogView.findViewById(R.id.btn_cansle);

		btn_cansle.setOnClickListener(new  View.OnClickListener()	{
			@Override
			public void onClick(View view)	{
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new  View.OnClickListener()	{
			@Override
			public void onClick(View view)	{
				dialog.dismiss();
				Intent  intent=new  Intent();
				intent.setClass(mContext,SelectBackgroundActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		dialog.show();
		dialog.setContentView(mDialogView);
		dialog.getWindow().setGravity(Gravity.CENTER);

	}
    /**
     * Paints the header from the cached "myinfo" values, using a default for each missing key. For
     * example, the follow label becomes its resource string, ":", a tab, and the stored "fans"
     * value such as 12.
     */
    private void showLoginView() {
        uid = myinfo.getString("uid", null);
        String avatarstatus = myinfo.getString("avatarstatus", null);
        renameflag = myinfo.getString("renameflag", "1");
        myheadurl = myinfo.getString("myheadurl", "");
        username = myinfo.getString("username", mContext.getResources()
                .getString(R.string.coolyou_myinfo_login));
        vipflag = myinfo.getString("vipflag", "0");
		ishonor = myinfo.getString("ishonor", "0");
		istest = myinfo.getString("istest", "0");
		custonstatus = myinfo.getString("custonstatus", null);
        shendianNum = myinfo.getString("shendian", "0");
        shenjiNum = myinfo.getString("shenji", "0");
        String grouptitle = myinfo.getString("grouptitle", ""); 
        String groupid = myinfo.getString("groupid", ""); 
        String guanzhuint = myinfo.getString("fans", "0");
        String followersint = myinfo.getString("followers", "0");
        String guanzhustr = mContext.getResources().getString(R.string.coolyou_guanzhu)
                + ":" + "\t" + guanzhuint;

        String followersstr = mContext.getResources().getString(R.string.coolyou_fans)
                + ":" + "\t" + followersint;
    
        // The default bitmap is used when there is no cached head URL or avatarstatus is "0".
        // Otherwise the app-wide image loader fetches the URL into the view.
        if ("".equals(myheadurl) || "0".equals(avatarstatus)) {
            mAvaterImage.setImageBitmap(mLocatbitmap);
        } else {
            appState.mBlockImages.SynDisplayImage(myheadurl, mAvaterImage);
        }
        mGuanzhuText.setText(guanzhustr);
        mFensiText.setText(followersstr);
        mNameText.setText(username);
        // The badge is hidden first, then shown if either vipflag or ishonor is "1". Either flag
        // alone is enough.
        mVipImage.setVisibility(View.GONE);
        if (vipflag.equals("1")) {
            mVipImage.setVisibility(View.VISIBLE);
		}
		if(ishonor.equals("1")){
			mVipImage.setVisibility(View.VISIBLE);
		}

        mMoneyText.setVisibility(View.VISIBLE);
        mMoneyText.setText(mContext.getResources().getString(
               R.string.coolyou_user_money) + "\t" + shenjiNum);
        mCreditText.setVisibility(View.VISIBLE);
        mCreditText.setText(mContext.getResources().getString(
              R.string.coolyou_user_credit) + "\t" + shendianNum);
        // The group title shows only for a non-empty title. Its icon shows only when getGroupImage
        // returns a positive resource id for the group.
        if(!TextUtils.isEmpty(grouptitle)) {
            mGroupText.setVisibility(View.VISIBLE);
            mGroupText.setText(grouptitle);
			int groupimg = Util.getGroupImage(groupid);
			if(groupimg > 0) {
				mGroupImg.setVisibility(View.VISIBLE);
				mGroupImg.setImageResource(groupimg);
			}
        }
    }

    @SuppressLint("NewApi")
    private void blur(ImageView mBlur, Bitmap bkg) {
        // Skips the work until the view has been measured, since a zero-width bitmap cannot be
        // created.
        if(mBlur.getMeasuredWidth()<=0)return;
        Bitmap overlay = Bitmap.createBitmap(mBlur.getMeasuredWidth(),
                mBlur.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // The source is scaled to the view's size and drawn shifted by the view's left and top. A
        // mask colour is then laid over it before blurring.
        bkg = Bitmap.createScaledBitmap(bkg,
                mBlur.getMeasuredWidth(),
                mBlur.getMeasuredHeight(), true);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-mBlur.getLeft(), -mBlur.getTop());
        canvas.drawBitmap(bkg, 0, 0, null);
        canvas.drawColor(getResources().getColor(R.color.coolyou_person_mask));
        RenderScript rs = RenderScript.create(mContext);
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs,
                overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        // 25 is the largest radius ScriptIntrinsicBlur accepts. The blur writes back into the same
        // allocation, which is then copied into overlay.
        blur.setRadius(25.f);
        blur.forEach(overlayAlloc);
        overlayAlloc.copyTo(overlay);
        mBlur.setImageDrawable( new BitmapDrawable(getResources(), overlay));
        rs.destroy();
    	}

    @SuppressLint("NewApi")
    private void showLoginOutView() {
        String guanzhustr = mContext.getResources().getString(R.string.coolyou_guanzhu)
                + "\t" + ":" +"\t" + "0";
        String followersstr = mContext.getResources().getString(R.string.coolyou_fans)
                + "\t" +  ":" + "\t"+ "0";
        mAvaterImage.setImageBitmap(mLocatbitmap);
        mVipImage.setVisibility(View.GONE);
        mGroupText.setVisibility(View.GONE);
		mGroupImg.setVisibility(View.GONE);
        mNameText.setText(mContext.getResources().getString(
                R.string.coolyou_myinfo_login));
       mMoneyText.setVisibility(View.GONE);
       mCreditText.setVisibility(View.GONE);


       mGuanzhuText.setText(guanzhustr);
       mFensiText.setText(followersstr);
    }
    
    /**
     * Given to PersonCenterFragment in setSelect. Message -1 asks this fragment to start a login,
     * and message 1 asks it to refresh the profile.
     */
    private Handler mHomeHandler = new MyHandler(this);
    
    /**
     * Static with a weak reference, so queued messages do not keep a destroyed fragment alive.
     * Messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler{
        WeakReference<PersonNewFragment> outer;
        public MyHandler(PersonNewFragment outter) {
            outer = new  WeakReference<PersonNewFragment>(outter);
        }

		@Override
		public void handleMessage(Message msg) {
		    PersonNewFragment fragment = outer.get();
		    if(fragment != null){
		        switch(msg.what){
		            case -1:
		                if (!CoolYouAppState.getInstance().isNetworkConnected()) {
		                    Toast.makeText(fragment.mContext,
		                            R.string.coolyou_cool_cloud_network_error,
		                            Toast.LENGTH_SHORT).show();
		                } else {
		                    LoginActivity mLoginActivity = new LoginActivity(fragment.mContext,
		                            false);
		                    mLoginActivity.setLoginListener(fragment);
		                    mLoginActivity.Login();
		                }
		                break;
		            case 1:
		            	fragment.refreshdata();
		                break;
		            default:break;
		        }
		    }
		}
    }
    
    public void refreshdata() {
		// Each call starts a new task. Only the latest one is kept for cancellation.
		mTask = new refreshAsyncTask();
        mTask.execute();
	}
    
	public class refreshAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			InputStream mInputStream = null;
			String refreshJson = null;
			try{
					// Any failure while fetching or reading returns null, which onPostExecute
					// ignores.
					mInputStream = Util.getStream(Util.addParams(refreshPCenterUrl), true);
					refreshJson = Util.convertStreamToString(mInputStream);
				}catch(Exception e){
					e.printStackTrace();
				}
			return refreshJson;
			}

		@Override
		protected void onPostExecute(String refreshJson) {
			// A result of 1 leaves everything unchanged, and values other than 0 or 1 are ignored.
			// With result 0, every getString runs before anything is written, so a missing
			// required key throws and nothing is stored. groupid and the three city values are
			// optional and fall back to "".
			if(refreshJson != null){
				try {
					JSONObject  jsob = new JSONObject(refreshJson);
					int result= jsob.getInt("result");
					if(result == 1)
					{
						return;
					}
					else if(result == 0)
					{
					      JSONObject datajson= jsob.getJSONObject("data");
					        JSONObject signjson = jsob.getJSONObject("sign");
					        String sign_flag = signjson.getString("signflag");
					        String sign_days = signjson.getString("days");
					        String sign_mdays = signjson.getString("mdays");
					        String sign_lasted = signjson.getString("lasted");
					        String sign_reward = signjson.getString("reward");
					        String sign_lastreward = signjson.getString("lastreward");
							String sign_lasttime = signjson.getString("time");
							String fans =  datajson.getString("fans");
							String followers = datajson.getString("followers");
							String views = datajson.getString("views");
							String coolpys = datajson.getString("coolpys");
							String vipflag = datajson.getString("vipflag");
							String renameflag =  datajson.getString("renameflag");
							
							String uid = datajson.getString("uid");
							String avatarstatus = datajson.getString("avatarstatus");
							String myheadurl = datajson.getString("headurl");
							String username = datajson.getString("username");
							String grouptitle = datajson.getString("grouptitle"); 
							
							String groupid = "";
							if(datajson.has("groupid")) {
								groupid = datajson.getString("groupid"); 
							}
							String shenji =  datajson.getString("extcredits1");
							String shendian = datajson.getString("extcredits2");
							String kudou = datajson.getString("extcredits5");
							String threads = datajson.getString("threads");
							String favorites = datajson.getString("favorites");
							String ishonor = datajson.getString("ishonor");
							String istest = datajson.getString("istest");
							String custonstatus = datajson.getString("custonstatus");
							
							String cityName = datajson.optString("cityname", "");
                            String cityFid  = datajson.optString("cityfid", "");
                            String cityLevel  = datajson.optString("citylevel", "");
                            
							// All values go into "myinfo" in a single commit. showLoginView then
							// reads them back, so the header is always painted from the stored
							// copy.
							SharedPreferences myinfo = appContext.getSharedPreferences("myinfo", 0);
	                        SharedPreferences.Editor editor = myinfo.edit(); 
	                        editor.putString("fans",fans);  
	                        editor.putString("followers", followers); 
	                        editor.putString("views", views); 
	                        editor.putString("coolpys", coolpys); 
	                        editor.putString("vipflag", vipflag); 
							editor.putString("renameflag", renameflag); 
	                        editor.putString("uid", uid); 
	                        editor.putString("avatarstatus", avatarstatus); 
	                        editor.putString("myheadurl", myheadurl); 
	                        editor.putString("username", username);
	                        editor.putString("grouptitle", grouptitle);
	                        editor.putString("groupid", groupid);
	                        editor.putString("shendian", shendian);
							editor.putString("shenji", shenji);
	                        editor.putString("kudou", kudou);
	                        editor.putString("threads", threads);
	                        editor.putString("favorites", favorites); 
							editor.putString("ishonor", ishonor);
							editor.putString("istest", istest);
							editor.putString("custonstatus", custonstatus);
							editor.putString("local", cityName);
							editor.putString("localId", cityFid);
							editor.putString("localLevel", cityLevel);
							
                            // The sign-in state is also kept on the shared app state, which
                            // UpdateToSignTextView is given below.
                            appState.m_isSign = sign_flag;
                            appState.m_sign_lasted =sign_lasted;
	                        editor.putString("sign_flag",sign_flag);    //签到状态
	                        editor.putString("sign_days", sign_days); //已累计签到天数
	                        editor.putString("sign_mdays", sign_mdays);//签到排名
							editor.putString("sign_lasted", sign_lasted); //连续签到天数
							editor.putString("sign_reward", sign_reward); //今天奖励
							editor.putString("sign_lastreward", sign_lastreward); //上次签到奖励
							editor.putString("sign_lasttime", sign_lasttime); //最后签到时间
	                        editor.commit();

							showLoginView();
                            if(centerFragment != null)
                            	centerFragment.UpdateToSignTextView(mContext,appState);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached only for a non-null response whose result is not 1.
				super.onPostExecute(refreshJson);
			}
		}

	}
	
    /**
     * The first action repaints as logged in and the second as logged out, and both refresh the
     * center tab's sign-in text. The login action stores the cookie and then refreshes from the
     * server.
     */
    private BroadcastReceiver mLogStateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equals("com.zenlalio.android.coolyou.newsalarm")){
	            showLoginView();
                if(centerFragment != null)
                    centerFragment.UpdateToSignTextView(mContext,appState);
		    	} else if (intent.getAction().equals("com.zenlalio.android.coolyou.canclenewsalarm")) {
	             showLoginOutView();
                 if(centerFragment != null)
                    centerFragment.UpdateToSignTextView(mContext,appState);
			    } else if (intent.getAction().equals("bbsqiku.intent.aciton.START_LOGIN")) {
				String cookie = (String) intent.getExtra("cookie");
				// Each piece is stored under its position as the key. For example, "a=1;b=2"
				// stores "0" as "a=1" and "1" as "b=2". The whole string is then handed to the app
				// state.
				String[] cookies = cookie.split(";");
				if (cookies != null && cookies.length > 0) {
					for (int z = 0; z < cookies.length; z++) {
						SharedPreferences mycookie = CoolYouAppState.getApplicationContext().getSharedPreferences("mycookie", 0);
						SharedPreferences.Editor editor = mycookie.edit(); 
						editor.putString(String.valueOf(z), cookies[z]);
						editor.commit();
					}
				}
				CoolYouAppState.getInstance().setCookie(cookie);
				refreshdata();
			}
        }
    };

    private void registerLogStateChangeReceiver() {
        if (mLogStateChangeReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            if (intentFilter != null) {
                intentFilter.addAction("com.zenlalio.android.coolyou.newsalarm");
                intentFilter.addAction("com.zenlalio.android.coolyou.canclenewsalarm");
                intentFilter.addAction("bbsqiku.intent.aciton.START_LOGIN");
                // Passing a permission means Android delivers only broadcasts whose sender holds
                // it.
                mContext
                        .registerReceiver(mLogStateChangeReceiver, intentFilter, "com.dalrira.bbs.permission.LOGIN_STATE", null);
            }
        }
    }

    private void unRegisterLoginReceiver() {
        if (mLogStateChangeReceiver != null) {
           mContext.unregisterReceiver(mLogStateChangeReceiver);
            // Clearing the reference makes a second call a no-op.
            mLogStateChangeReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
    	unRegisterLoginReceiver();
        super.onDestroy();
		if(mTask != null){
			// Cancelling a started AsyncTask makes it call onCancelled instead of onPostExecute,
			// so no repaint runs after destruction.
			mTask.cancel(true);
			mTask = null;
		}
		
    }

	@Override
	public void LoginSuccess() {
		showLoginView();
		if(centerFragment != null){
			centerFragment.UpdateToSignTextView(mContext,appState);
		}
		Util.dismissDialog();
		centerFragment.LoginSuccess();
	}

	@Override
	public void LoginFailed() {
		// Only the progress dialog is closed. The view keeps its logged-out state.
		Util.dismissDialog();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The default avatar is recycled with the views that showed it. onCreateView decodes it
		// again because it checks isRecycled.
		if (mLocatbitmap != null && !mLocatbitmap.isRecycled()) {
			mLocatbitmap.recycle();
			System.gc();
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Clear the support library's child fragment manager so a reattach starts fresh
		try {
			// If this private field does not exist in the support library in use, the lookup
			// throws and the catch only logs, so detaching still completes.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (Exception e) {
			Log.e("person", e.getMessage());
		}
	}
}
