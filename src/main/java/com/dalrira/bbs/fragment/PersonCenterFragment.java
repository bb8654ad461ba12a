package com.dalrira.bbs.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.LoginActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.MyCollectActivity;
import com.dalrira.bbs.activity.MyDraftActivity;
import com.dalrira.bbs.activity.MyLevelActivity;
import com.dalrira.bbs.activity.MyMedalActivity;
import com.dalrira.bbs.activity.MyNewsListActivity;
import com.dalrira.bbs.activity.MyTaskActivity;
import com.dalrira.bbs.activity.MyThreadListActivity;
import com.dalrira.bbs.activity.SignRankActivity;
import com.dalrira.bbs.activity.VipVerifyActivity;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

//****************************************************************************
// 具体Fragment 版块对象
//****************************************************************************
@SuppressLint("ValidFragment")
public class PersonCenterFragment extends BaseFragment implements LoginActivity.LoginListener{
	public static final String TAG = "PersonCenterFragment";

	private static final String signeUrl = "https://forum.example/apkapi/sign.php";
	private RelativeLayout mycollectionLayout,myletterLayout,mypostLayout,mysigneLayout,mydraftLayout,mytaskLayout,vipVerifyLayout;
	private TextView mydraftTV, myletterTV, mytaskTV;
	private SharedPreferences myinfo;
	private CheckSigneAsyncTask mTask;
	private SharedPreferences mPrefs;
	private MainActivity.HomeHandler mHomeHandler;
	private ImageView signImg;
	private TextView signText;
	private Handler handler = null;
	private UiHandler mHandler = new UiHandler(PersonCenterFragment.this);
    private int totalNum;
    private int postNewNum;
    public BadgeView newsBadge;
    public BadgeView taskBadge;
    public BadgeView draftBadge;
	private RelativeLayout m_rl_level;
	private RelativeLayout m_rl_medal;
	private Dialog signDialog = null;
	//**********************************************************
	//public
	//**********************************************************
	public PersonCenterFragment(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myinfo = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		mPrefs = mContext.getSharedPreferences("coolyou_properties", Context.MODE_MULTI_PROCESS);
		mHomeHandler = appState.getHomeHandler();
		appState.setUiHandler(mHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.coolyou_person_center, container, false);
		initView(view);
		initBadge();
		UpdateToSignTextView(mContext,appState);
		return view;
	}

	//****************************************************************************
	// 控件初始化
	//****************************************************************************
	private void initView(View view) {
		mypostLayout = (RelativeLayout) view.findViewById(R.id.mypostLayout);
		myletterLayout = (RelativeLayout) view.findViewById(R.id.myletterLayout);
		myletterTV = (TextView)view.findViewById(R.id.myletterTX);
		myletterLayout.setOnClickListener(onClickListener);
		mydraftLayout = (RelativeLayout) view.findViewById(R.id.mydraftLayout);
		mydraftTV = (TextView)view.findViewById(R.id.mydraftTX);
		mydraftLayout.setOnClickListener(onClickListener);
		mycollectionLayout = (RelativeLayout) view.findViewById(R.id.mycollectionLayout);
		vipVerifyLayout = (RelativeLayout) view
                .findViewById(R.id.vipverify_layout);
		signText = (TextView)view.findViewById(R.id.sign_textview);
		signImg = (ImageView)view.findViewById(R.id.sign_Img);
		mysigneLayout = (RelativeLayout) view.findViewById(R.id.mysigneLayout);
		mypostLayout.setOnClickListener(onClickListener);
		mycollectionLayout.setOnClickListener(onClickListener);
		mysigneLayout.setOnClickListener(onClickListener);
		vipVerifyLayout.setOnClickListener(onClickListener);
		m_rl_level = (RelativeLayout)view.findViewById(R.id.rl_level);
		m_rl_level.setOnClickListener(onClickListener);
		m_rl_medal = (RelativeLayout)view.findViewById(R.id.rl_medal);
		m_rl_medal.setOnClickListener(onClickListener);
		mytaskLayout = (RelativeLayout) view.findViewById(R.id.mytaskLayout);
		mytaskLayout.setOnClickListener(onClickListener);
		mytaskTV = (TextView) view.findViewById(R.id.mytaskTX);
	}

	//****************************************************************************
	// 初始化Badge
	//****************************************************************************
	private void initBadge() {
		draftBadge = new BadgeView(mContext, mydraftTV);
		draftBadge.setBackgroundResource(R.drawable.coolyou_info_tip);

		newsBadge = new BadgeView(mContext, myletterTV);
		newsBadge.setBackgroundResource(R.drawable.coolyou_info_tip);

		taskBadge = new BadgeView(mContext, mytaskTV);
		taskBadge.setBackgroundResource(R.drawable.coolyou_info_tip);

        boolean showNewsBadge = myinfo.getBoolean("showNewsBadge", false);
        boolean showTaskBadge = mPrefs.getBoolean("showTaskBadge", false);
        if (showNewsBadge) {
            newsBadge.show();
        }
        if (showTaskBadge) {
            taskBadge.show();
            showMyinfoBadge();
        }
	}

    //****************************************************************************
    // 消除消息
    //****************************************************************************
    private void delMyLetterNum() {
        myinfo.edit().putInt("totalLetterNum", 0).commit();
        postNewNum = myinfo.getInt("postNewNum", 0);
        totalNum = postNewNum;
        myinfo.edit().putInt("totalNum", totalNum).commit();
	}

	//****************************************************************************
	// 刷新论坛消息
	//****************************************************************************
    private void refreshMyinfoBadge() {
        if(newsBadge!= null && !newsBadge.isShown()
                && taskBadge != null && !taskBadge.isShown()){
            Log.d(TAG, "sheyx PersonCenterFragment myinfo dimiss");
            myinfo.edit().putBoolean("showInfoBadge", false).commit();
            Util.sendMessage(mHomeHandler, 60002);
        }
    }

	//****************************************************************************
	// 检测签到
	//****************************************************************************
	private void checksigne(){
		mTask = new CheckSigneAsyncTask();
		mTask.execute();
        signImg.setVisibility(View.GONE);
        signText.setText(R.string.coolyou_qiandaoing);
        signDialog  = Util.showSignDialog(mContext);
	}

	public void UpdateToSignTextView(Context context,CoolYouAppState appState){
		String text = context.getResources()
				.getString(R.string.coolyou_apk_sign) + appState.m_sign_lasted
				+ context.getResources().getString(R.string.coolyou_day);

		if(Util.isLogin(appContext)) {
			if (appState.m_isSign.equals("1")) {
				signText.setText(text);
				signImg.setVisibility(View.INVISIBLE);
				if(appState.signResult==0){
					Util.showSignSuccessDialog(mContext, appState.m_sign_lasted);
					appState.signResult = -1;
				}
			} else {
				signText.setText(context.getResources().getString(
						R.string.coolyou_qiandao));
	            signImg.setVisibility(View.VISIBLE);
			}
		}else {
			signText.setText(context.getResources().getString(
					R.string.coolyou_qiandao));
			signImg.setVisibility(View.VISIBLE);
		}
		if(signDialog!=null) {
			signDialog.dismiss();
			signDialog = null;
		}
	}
	    @Override
	    public void setUserVisibleHint(boolean isVisibleToUser) {
	    	super.setUserVisibleHint(isVisibleToUser);
	    	if(isVisibleToUser){ 
	    		refreshMyinfoBadge();
	    		if(Util.isLogin(mContext)){
	    			handler.sendEmptyMessage(1);
	    			if(newsBadge != null && !newsBadge.isShown()){
	                    new NoticeAsyncTask().execute();	    				
	    			}
	    		}
	    	}
	    }
	    
	    @Override
	    public void onResume() {
	    	refreshMyinfoBadge();
    		if(Util.isLogin(mContext)){
    			handler.sendEmptyMessage(1);
                new NoticeAsyncTask().execute();	    				
    		}
	    	super.onResume();
	    }	
	    
	    private void showMyinfoBadge() {
	       Log.d(TAG, "sheyx PersonCenterFragment myinfo show");
	       Util.sendMessage(mHomeHandler, 60001);
	    }
	    
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mTask != null){
			mTask.cancel(true);
			mTask = null;
		}
	}
    View.OnClickListener onClickListener = new View.OnClickListener() {

		
		@Override
		public void onClick(View v) {
			if(!Util.isLogin(mContext)){
				handler.sendEmptyMessage(-1);
			}else{
				int id = v.getId();
				Intent intent = new Intent();
				switch (id) {
				case R.id.mysigneLayout:
					if (!appState.isNetworkConnected()) {
						Toast.makeText(mContext,R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
					} else {
						if("1".equals(appState.m_isSign)){
							mContext.startActivity(new Intent(mContext, SignRankActivity.class));
						}else {
							checksigne();
						}
					}
					break;
				case R.id.mypostLayout:
					MobclickAgent.onEvent(appContext, "myPost");
					intent.setClass(mContext, MyThreadListActivity.class);
					startActivity(intent);
					break;
				case R.id.mycollectionLayout:
					MobclickAgent.onEvent(appContext, "myCollection");
					intent.setClass(mContext, MyCollectActivity.class);
					startActivity(intent);
					break;
				case R.id.myletterLayout:
					MobclickAgent.onEvent(appContext, "myLetter");
					if (newsBadge.isShown()) {
						newsBadge.hide();
						delMyLetterNum();
					}
                    refreshMyinfoBadge();
                    myinfo.edit().putBoolean("showNewsBadge", false).commit();
					intent.setClass(mContext,MyNewsListActivity.class);
					startActivity(intent);
					break;
				case R.id.mydraftLayout:
					MobclickAgent.onEvent(appContext, "myDraft");
					draftBadge.hide();
					myinfo.edit().putBoolean("showDraftBadge", false).commit();
					intent.setClass(mContext,MyDraftActivity.class);
					startActivity(intent);
					break;
				case R.id.vipverify_layout:
					startActivity(new Intent(mContext, VipVerifyActivity.class));
					break;
				case R.id.rl_level:
					startActivity(new Intent(mContext, MyLevelActivity.class));
					break;
				case R.id.rl_medal:
					startActivity(new Intent(mContext, MyMedalActivity.class));
					break;
				case R.id.mytaskLayout:
                    if (taskBadge.isShown()) {
                        taskBadge.hide();
                    }
                    mPrefs.edit().putBoolean("showTaskBadge", false).commit();
                    refreshMyinfoBadge();
					startActivity(new Intent(mContext, MyTaskActivity.class));
					break;
				default:
					break;
				}
			}
		}
	};

	//****************************************************************************
	// login 回调
	//****************************************************************************
	public void LoginSuccess() {
        Log.d(TAG, "sheyx login success PersonCenterFragment");
        new NoticeAsyncTask().execute();
	}
	public void LoginFailed() {
	}
	
	//****************************************************************************
	// 签到
	//****************************************************************************
	public class CheckSigneAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... para) {
			String checkSigneJson = null;
			try {
				String osversion = SystemProperties.get("ro.build.uiversion", "");
				String version = null;
			   	//判断微核3.0的版本,例如微核3.0.V.1501280 手机显示 360 OS 3.0.150128.0
	    		if(osversion.contains("360")){
	    			osversion = "360 OS "+osversion.substring(6,10);
	    			String incrementofversion = SystemProperties.get("ro.build.version.incremental","");
	    			//3.0.151230.Y150002M150001
    				if(incrementofversion.length()>14){
    					int stard = incrementofversion.indexOf(".",2); //第二个.号
    					int end = incrementofversion.indexOf(".",4); //第三个.号
    					//取第二个和第三个.号的字段
    					if(stard>0 && end>0){
    						incrementofversion = incrementofversion.substring(stard+1,end);
    					}
    				}
    				String sType = SystemProperties.get("ro.build.ota.type","");
    				if ("weekly".equals(sType)){
    					sType = "公测版";
    				} else if ("nightly".equals(sType)) {
    					sType = "内测版";
    				} else {
    					sType = "稳定版";
    				}
    				//判断微核版本号是否为空
	    			if(incrementofversion.isEmpty()){
	    				version = "?mobile_version="+osversion+sType;
	    			}else {
	    				version = "?mobile_version="+osversion+"."+incrementofversion+sType;
	    			}
					
	    		}else {
                    //不是微核系统
	    			version = "?mobile_version="+FileTypeUtil.getPhonyVersion();
	    		}
				String url = Util.addParams(signeUrl+version);
				InputStream mInputStream = Util.getStream(url,true);
				checkSigneJson = Util.convertStreamToString(mInputStream);
			} catch (Exception e) {
			    if(signDialog!=null) {
                    signDialog.dismiss();
					signDialog = null;
                }
				e.printStackTrace();
			}
			return checkSigneJson;
		}

		@Override
		protected void onPostExecute(String checkSigneJson) {
		    if(signDialog!=null) {
                signDialog.dismiss();
				signDialog = null;
            }
            if(checkSigneJson==null){
                Util.dismissDialog();
                signText.setText(R.string.coolyou_qiandao);
                signImg.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(1);
			}else {
                try {
                    JSONObject jsob = new JSONObject(checkSigneJson);
                    appState.signResult = jsob.getInt("result");
                    String message = jsob.getString("message");
                    Util.dismissDialog();
                    if (appState.signResult == 0) {//0是签到成功
						SharedPreferences mInfoPrefs = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor mInfoEditor = mInfoPrefs.edit();
						mInfoEditor.putString("signMessage", message);
						mInfoEditor.commit();
						signImg.setVisibility(View.GONE);
						MobclickAgent.onEvent(appContext, "mysigne");
					} else {
						Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
						toast.show();
						signImg.setVisibility(View.VISIBLE);//为签到失败
						MobclickAgent.onEvent(appContext, "mylostSigne");
					}
				} catch (JSONException e) {
					Util.dismissDialog();
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);		    	
				super.onPostExecute(checkSigneJson);
			}
		}
	}

	//****************************************************************************
	// 获取论坛消息
	//****************************************************************************
	public class NoticeAsyncTask extends AsyncTask<Void, Void, String> {
		public static final String NEWS_URL = "https://forum.example/apkapi/notice_new.php";
		
		@Override
		protected String doInBackground(Void... params) {
			String NewsJson = null;

			try {
				String url = Util.addParams(NEWS_URL);
				InputStream mInputStream = Util.getStream(url,true);
				NewsJson = Util.convertStreamToString(mInputStream);

			} catch (Exception e) {
				e.printStackTrace();
				NewsJson = null;
			}
			return NewsJson;
		}
		@Override
		protected void onPostExecute(String NewsJson) {
			if (NewsJson != null) {
				try {
					JSONObject jsob = new JSONObject(NewsJson);
					int result = jsob.getInt("result");
					if (result == 1) {
							JSONObject mypost = jsob.getJSONObject("mypost");
							//at
							JSONObject at = mypost.getJSONObject("at");
							int atnum = at.getInt("atnum");
							//post
							JSONObject post = mypost.getJSONObject("post");
							int postnum = post.getInt("postnum");	
							//总数
							int postNewNum = mypost.getInt("totalpostnum");	
							//私信	
							JSONObject myletter = jsob.getJSONObject("myletter");
							JSONObject unreadletter = myletter.getJSONObject("unreadletter");
							int unreadletternum = unreadletter.getInt("unreadletternum");
							int letterNewNum = myletter.getInt("totalletternum");		
							//系统消息
							JSONObject sysinfo = jsob.getJSONObject("system");
							int totalsystemnum = sysinfo.getInt("totalsystemnum");
                            //推荐
                            JSONObject recom = jsob.getJSONObject("recommend");
                            int totalrecomNum = recom.getInt("totalrecommendnum");
							//记录私信、系统消息总和
							int totalLetterNum = letterNewNum + totalsystemnum;
							totalNum = postNewNum + totalLetterNum + totalrecomNum;//总消息
							Util.sendMessage(mHandler, 515);	
                            showMyinfoBadge();                            
                            SharedPreferences mInfoPrefs = mContext.getSharedPreferences("myinfo", Context.MODE_MULTI_PROCESS);
                            SharedPreferences.Editor mInfoEditor = mInfoPrefs.edit();
                            mInfoEditor.putBoolean("showInfoBadge", true);
                            mInfoEditor.putBoolean("showNewsBadge", true);
                            mInfoEditor.putInt("totalNum", totalNum);
                            mInfoEditor.putInt("postNewNum", postNewNum);
                            mInfoEditor.putInt("totalLetterNum", totalLetterNum);
                            mInfoEditor.putInt("atnum", atnum);
                            mInfoEditor.putInt("postnum", postnum);
                            mInfoEditor.putInt("totalrecomNum", totalrecomNum);
                            mInfoEditor.putInt("unreadletternum", unreadletternum);
                            mInfoEditor.putInt("totalsystemnum", totalsystemnum);
                            if(atnum > 0){
                                mInfoEditor.putBoolean("showAtBadge", true);
                            }
                            if(postnum > 0){
                                mInfoEditor.putBoolean("showReplyBadge", true);
                            }
                            if(totalrecomNum > 0){
                                mInfoEditor.putBoolean("showRecomBadge", true);
                            }
                            if(unreadletternum > 0){
                                mInfoEditor.putBoolean("showLetterBadge", true);
                            }
                            if(totalsystemnum > 0){
                                mInfoEditor.putBoolean("showSysInfoBadge", true);
                            }
                            mInfoEditor.commit();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(NewsJson);
			}
		}
	}		
	public class UiHandler extends Handler
    {   
        
        private WeakReference<BaseFragment> mFragment;
        public UiHandler(BaseFragment fragmentm) 
        {
        	mFragment = new WeakReference<BaseFragment>(fragmentm);
        }
        
    
        public void handleMessage(Message msg) {//Handler在UI线程中执行
        	PersonCenterFragment fragment = (PersonCenterFragment)mFragment.get();
        	if(fragment != null){
	            switch (msg.what) {
	            case 515:
                	if(!fragment.newsBadge.isShown()){
						fragment.newsBadge.show();
                	}
        			break;
	            case 516:
	            	if(fragment.newsBadge.isShown()){
	            		Log.d(TAG, "sheyx letterBadge hide");
	            		fragment.newsBadge.hide();
	            	}
                    fragment.myinfo.edit().putBoolean("showNewsBadge", false).commit();
	            	break;
	            case 60010:
	            	fragment.draftBadge.show();

	            	break;
	            case 60011:
	            	if(fragment.draftBadge.isShown()){
	            		fragment.draftBadge.hide();
	            	}
                    fragment.myinfo.edit().putBoolean("showDraftBadge", false).commit();
	            	break;
	            }
	         super.handleMessage(msg);
        	}
        }
    }
}
