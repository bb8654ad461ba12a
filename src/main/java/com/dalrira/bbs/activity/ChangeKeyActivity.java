/*
 * Lets the signed-in user change their password. onClick reads and checks the three fields through
 * validate, then changePwd sends the stored uid and ticket with the old and new passwords to
 * UserInfo.changeUserInfo. The listener reports back by posting MSG_SUCCESS or MSG_FAIL to
 * THandler, which shows a toast and closes the screen on success. onCreate must run first, since
 * it builds the handler and views and reads the uid and ticket that changePwd depends on.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.internal.Zalrelor2;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.util.ToastHelper;
import com.dalrira.bbs.R;

import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
public class ChangeKeyActivity extends TiTleBaseActivity implements View.OnClickListener{
	
	private String oldPwd;
	private String newPwd;
	private String newPwdConfirm;
	private String mUid;
	private String mTkt;
	private EditText oldPwdET;
	private EditText newPwdET;
	private EditText newPwConfirmdET;
	private Button cancle;
	private Button confirm;
	private Context mContext;
	
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAIL = 1;
	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//For night theme
		SharedPreferences settings = getSharedPreferences("mytheme", Context.MODE_PRIVATE);
		int theme = settings.getInt("theme", 0);
		// A stored theme of 0, or no stored value, gives the day theme and any other number gives
		// night; setTheme must come before setContentView so the inflated layout picks up the
		// style.
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_changepassword);
		super.setTitleBar();
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_user_changepwd));
		mContext = this;

		mHandler = new THandler(this);
		
		oldPwdET = (EditText) findViewById(R.id.changepwd_old);
		newPwdET = (EditText) findViewById(R.id.changepwd_new);
		newPwConfirmdET = (EditText) findViewById(R.id.changepwd_confirm);

		cancle = (Button) findViewById(R.id.dialog_cancel);
		confirm = (Button) findViewById(R.id.dialog_confrim);
		cancle.setOnClickListener(this);
		confirm.setOnClickListener(this);
		
		SharedPreferences loginInfoPreferences = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		// Either value is null when the "myinfo" preferences never saved it; changePwd checks both
		// with TextUtils.isEmpty before sending anything.
		mUid = loginInfoPreferences.getString("muid", null);
		mTkt = loginInfoPreferences.getString("tkt", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel:
			finish();
			break;
			
		case R.id.dialog_confrim:
			if(validate()){
				changePwd();
			}
			break;
			
		default:
			break;
		}
				
	}
	
	/**
	 * Copies all three fields into oldPwd, newPwd and newPwdConfirm, which changePwd later reads,
	 * so it must run before changePwd. Both checks always run, so an empty old password and a
	 * mismatch can show two toasts at once. Only these two rules apply: a new password of "" with
	 * a confirmation of "" passes.
	 */
	private Boolean validate(){
		Boolean validate = true;
		oldPwd = oldPwdET.getText().toString();
		newPwd = newPwdET.getText().toString();
		newPwdConfirm = newPwConfirmdET.getText().toString();
		if (oldPwd.equals("")) {
			validate = false;
			Toast.makeText(this, getResources().getString(R.string.coolyou_user_changepwd_old_null), Toast.LENGTH_SHORT).show();
		}
		if (!newPwd.equals(newPwdConfirm)) {
			validate = false;
			Toast.makeText(this, getResources().getString(R.string.coolyou_user_changepwd_diff), Toast.LENGTH_SHORT).show();
		}
		return validate;
	}
	
	private void changePwd(){

		Zalrelor2 zalrelor = Zalrelor2.get(mContext, "YOUR_APP_ID",
				"YOUR_APP_KEY");
		UserInfo usrInfo = zalrelor.getUserInfo();
		// When either login value is missing, no request is made and the form stays open.
		if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(mTkt)) {
			ToastHelper.getInstance().shortToast(mContext, "");
		} else {
			// The keys in this Bundle are the request parameters that changeUserInfo reads.
			Bundle extras = new Bundle();
			extras.putString("uid", mUid);
			extras.putString("tkt", mTkt);
			extras.putString("appId", "YOUR_APP_ID");
			extras.putString("changetype", "password");
			extras.putString("newpassword", newPwd);
			extras.putString("oldpassword", oldPwd);
			// Both callbacks only post to mHandler. The toast and finish() therefore run on the
			// thread that built the handler in onCreate, which is the UI thread.
			usrInfo.changeUserInfo(extras,new UserInfo.OnUserInfoListener() {

				@Override
				public void onError(ErrInfo errInfo) {
					Message msg = null;
					msg = mHandler.obtainMessage();
					msg.what = MSG_FAIL;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onResult(Bundle bundle) {
					Message msg = null;
					msg = mHandler.obtainMessage();
					msg.what = MSG_SUCCESS;
					mHandler.sendMessage(msg);

				}
			});
		}
		
	}
	
   /**
    * Static and holding only a WeakReference, so a reply that arrives late does not keep a closed
    * activity in memory. If the activity has already been collected, the message is dropped.
    */
   private static class THandler extends Handler {
        WeakReference<ChangeKeyActivity> outer;

        public THandler(final ChangeKeyActivity activity) {
            outer = new WeakReference<ChangeKeyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ChangeKeyActivity activity = outer.get();
            if (activity != null) {
    			switch (msg.what) {
    			case MSG_FAIL:
    				Toast.makeText(activity, activity.getResources().getString(R.string.coolyou_user_changepwd_fail),
    						Toast.LENGTH_SHORT).show();
    				break;
    			// On success the screen closes; on failure it stays open so the user can edit the
    			// fields and try again.
    			case MSG_SUCCESS:
    				Toast.makeText(activity, activity.getResources().getString(R.string.coolyou_user_changepwd_success),
    						Toast.LENGTH_SHORT).show();
    				activity.finish();
    				break;
    			default:
    				break;
    			}
            }
        }
    }
}
