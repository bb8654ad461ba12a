/*
 * Shows one local forum's details taken from the launching Intent's extras, then fetches that
 * forum's moderator and member lists with Volley and fills two rows of avatars. initView must run
 * before initData, because initData writes into the views, and initData must run before
 * startRequest, because the request URL ends with the fid it reads. Comparing fid with the saved
 * localId decides whether the rank, notice-edit, apply and exit controls show. Clicks go through
 * onClick to other screens, to the notice dialog or to the exit confirmation; the last two send
 * requests carrying the stored cookie header.
 */
package com.dalrira.bbs.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.LocalResult;
import com.dalrira.bbs.entity.LocalUser;
import com.dalrira.bbs.entity.LocalUserList;
import com.dalrira.bbs.entity.LocalUserResult;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;
import com.dalrira.bbs.views.ScaleImageView;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.TitleBar.TitleBarIconLister;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalInfoActivity extends BaseActivity implements OnClickListener {

	/**
	 * Each of the three request methods overwrites this field, so it holds only the most recently
	 * queued request, and that is the one onDestroy cancels.
	 */
	private StringRequest mStringRequest;
	private RequestQueue mRequestQueue;
	private static final String LOCAL_URL = "https://forum.example/apkapi/city.php?mod=home&action=users&page=1";
	private static final String SEND_URL = "https://forum.example/apkapi/city.php?mod=my&action=saveannounce";
	private static final String EXIT_URL = "https://forum.example/apkapi/city.php?mod=my&action=quit&fid=";
	private Context mContext;
	private TitleBar mTitleBar;
	private TextView mNameText;
	private TextView mRankText;
	private TextView mRankTitleText;
	private TextView mPostText;
	private TextView mMemberText;
	private ScaleImageView mLogoImage;
	private LinearLayout mAdaminLayout;
	private TextView mAdminText;
	private LinearLayout mUserLayout;
	private TextView mUserText;
	private TextView mNoticeText;
	private ImageView mSendImage;
	private ImageLoader mImageloader;
	private TextView mExitText;
	private TextView mApplyText;
	/**
	 * Stays empty until initData reads it from the extras; it is appended to the list and exit
	 * URLs and sent as a form field with the notice.
	 */
	private String fid = "";
	private String rank = "";//本地论坛等级
	private String score = "";//本地论坛贡献值
	/**
	 * Read from the "myinfo" preferences; every fid.equals(localid) check below uses it to tell
	 * whether this is the user's own forum.
	 */
	private String localid = "";//本人加入本地论坛fid
	private boolean isJoin = false;
	private static final String TAG = "local";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView so the inflated layout uses it; any stored
		// value other than 0 selects the night theme.
		SharedPreferences sh = getSharedPreferences("mytheme", MODE_PRIVATE);
		int theme = sh.getInt("theme", 0);
		if (theme != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.activity_local_info);
		mContext = this;
		mImageloader = CoolYouAppState.getInstance().getImageLoader();
		mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();
		initView();
		initData();
		startRequest();

	}

	private void initView() {

		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		// Only the left icon has an action (closing the screen), so the right one is hidden.
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
		mTitleBar.setTitleBarIconLister(new TitleBarIconLister() {

			@Override
			public void titleTextAreaOnClick() {
			}

			@Override
			public void rightTitleBarIconOnClick() {
			}

			@Override
			public void leftTitleBarIconOnClick() {
				LocalInfoActivity.this.finish();
			}
		});

		mNameText = (TextView) findViewById(R.id.local_name);
		mRankText = (TextView) findViewById(R.id.local_my_rank);
		mRankText.setOnClickListener(this);
		mRankTitleText = (TextView) findViewById(R.id.local_rank);
		mPostText = (TextView) findViewById(R.id.local_my_info);
		mMemberText = (TextView) findViewById(R.id.local_my_people);
		mLogoImage = (ScaleImageView) findViewById(R.id.local_logo);
		mAdaminLayout = (LinearLayout) findViewById(R.id.local_admin_layout);
		mAdminText = (TextView) findViewById(R.id.local_admin_num);
		mAdminText.setOnClickListener(this);
		mUserLayout = (LinearLayout) findViewById(R.id.local_user_layout);
		mUserText = (TextView) findViewById(R.id.local_user_num);
		mUserText.setOnClickListener(this);
		mNoticeText = (TextView) findViewById(R.id.local_notice);
		mExitText = (TextView) findViewById(R.id.local_exit);
		mExitText.setOnClickListener(this);
		mSendImage = (ImageView) findViewById(R.id.edit_notice);
		mSendImage.setOnClickListener(this);
		mApplyText = (TextView) findViewById(R.id.local_apply);
		mApplyText.setOnClickListener(this);

	}

	private void initData() {
		SharedPreferences sp = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		// With the empty default, a user with no saved forum never matches a non-empty fid, so the
		// member-only controls stay hidden.
		localid = sp.getString("localId", "");
		try {

			// getExtras returns null when the Intent has no extras; the call below then throws,
			// the catch logs it and the activity finishes.
			Bundle b = getIntent().getExtras();
			String name = b.getString("name", "");
			fid = b.getString("fid", "");
			String logo = b.getString("logo", "");
			rank = b.getString("rank", "");
			String post = b.getString("post", "");
			String member = b.getString("member", "");
			String notice = b.getString("notice", "");
			String role = b.getString("role", "");
			score = b.getString("score", "");
			isJoin = b.getBoolean("isJoin", false);
			// Example: isJoin true, fid "12", saved localId "12" makes the exit control visible;
			// any mismatch hides it.
			if(isJoin && fid.equals(localid)) {
				mExitText.setVisibility(View.VISIBLE);
			} else {
				mExitText.setVisibility(View.GONE);
			}
			mNameText.setText(name);
			if(!TextUtils.isEmpty(rank) && fid.equals(localid)) {
				mRankText.setText("LV." + rank);
				mRankText.setVisibility(View.VISIBLE);
				mRankTitleText.setVisibility(View.VISIBLE);
			} else {
				mRankText.setVisibility(View.INVISIBLE);
				mRankTitleText.setVisibility(View.INVISIBLE);
			}
			mPostText.setText(post);
			mMemberText.setText(member);
			mNoticeText.setText(notice);
			mTitleBar.setTitleText(name);
			// The default head drawable is shown both while the logo loads and if loading fails.
			ImageListener listener = ImageLoader.getImageListener(mLogoImage,
			        R.drawable.coolyou_head_default, R.drawable.coolyou_head_default);
			mImageloader.get(logo, listener);
			String local = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE)
			        .getString("local", "");
			// This replaces the visibility chosen above: from here on, the exit control is visible
			// exactly when the forum name equals the saved "local" string.
			if(!name.equals(local)) {
				mExitText.setVisibility(View.GONE);
			} else {
				mExitText.setVisibility(View.VISIBLE);
			}
			// Role "1" or "2" in the user's own forum shows the notice-edit button; INVISIBLE
			// rather than GONE keeps its space in the layout.
			if(("1".equals(role) || "2".equals(role)) && fid.equals(localid)) {
				mSendImage.setVisibility(View.VISIBLE);
			} else {
				mSendImage.setVisibility(View.INVISIBLE);//否则不显示公告编辑按钮
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	private void startRequest() {
		// Util.addParams is applied to the base URL first, and "&fid=" plus the forum id is
		// appended to its result.
		mStringRequest = (new StringRequest(Request.Method.GET, Util.addParams(LOCAL_URL) 
				+ "&fid=" + fid, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				if (!TextUtils.isEmpty(result)) {
					Log.i(TAG, result);
					Gson gson = new Gson();
					LocalUserResult lr = gson.fromJson(result, LocalUserResult.class);
					if (lr != null) {
						List<LocalUser> adminList = lr.admin_list;
						// The count shows the full admin list size, even though addUserImage draws
						// at most five avatars; any admin hides the apply control.
						if (adminList != null && adminList.size() > 0) {
							addUserImage(adminList, mAdaminLayout);
							mAdminText.setText(adminList.size() + "人");
							mApplyText.setVisibility(View.GONE);
						} else {
							mAdminText.setText("0人");
							// Apply is offered only when the forum has no admins and the user has
							// joined this very forum.
							if(isJoin && fid.equals(localid)) {
								mApplyText.setVisibility(View.VISIBLE);
							}
						}
						LocalUserList ul = lr.user_list;
						if (ul != null && ul.datalist != null) {
							addUserImage(ul.datalist, mUserLayout);
							// The label uses the server's total_num rather than the datalist size,
							// while avatars are drawn only for the first five entries.
							mUserText.setText(ul.total_num + "人");
						} else {
							mUserText.setText("0人");
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			// Failures are ignored, so the counts keep whatever text the layout gives them.
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}
		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Each request made here sends the string from FileTypeUtil.getCookies in a
				// "cookie" header.
				headers.put("cookie", FileTypeUtil.getCookies());
				return headers;
		    }
		});
		mRequestQueue.add(mStringRequest);
	}
	
	private void exitRequest() {
		// With an empty fid, no request is sent and the confirmation simply closes.
		if(!TextUtils.isEmpty(fid)) {
			// The fid is appended straight to the exit URL, which unlike the list URL is not
			// passed through Util.addParams.
			mStringRequest = (new StringRequest(Request.Method.GET, EXIT_URL + fid, new Listener<String>() {

				@Override
				public void onResponse(String result) {
					if (!TextUtils.isEmpty(result)) {
						Log.i(TAG, result);
						Gson gson = new Gson();
						LocalResult lr = gson.fromJson(result, LocalResult.class);
						Toast.makeText(mContext, lr.ret_message, Toast.LENGTH_SHORT).show();
						// On ret_no "0" the three saved forum keys are cleared (putString with
						// null removes a key) and the screen closes; the server message is toasted
						// in every case.
						if(lr.ret_no.equals("0")) {
							SharedPreferences sp = getSharedPreferences("myinfo", Context.MODE_PRIVATE);
							sp.edit().putString("local", null).putString("city", null).putString("localId", null).commit();
							LocalInfoActivity.this.finish();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					Toast.makeText(mContext, R.string.local_exit_fail, Toast.LENGTH_SHORT).show();
				}
			}
			) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("cookie", FileTypeUtil.getCookies());
					return headers;
			    }
			});
			mRequestQueue.add(mStringRequest);
		}
	}

	/**
	 * showDialog only calls this with trimmed text of 1 to 144 characters; the final map is
	 * returned from getParams, so Volley form-encodes announce and fid into the POST body.
	 */
	private void startSendRequest(final String content) {
		final Map<String, String> param = new HashMap<String, String>();
		param.put("announce", content);
		param.put("fid", fid);
		mStringRequest = (new StringRequest(Request.Method.POST, SEND_URL, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				if (!TextUtils.isEmpty(result)) {
					Log.i(TAG, result);
					Gson gson = new Gson();
					LocalResult lr = gson.fromJson(result, LocalResult.class);
					// The shown notice is changed only on success, using the submitted text rather
					// than fetching it again.
					if (lr.ret_no.equals("0")) {
						// 群公告发送成功
						mNoticeText.setText(content);						
					}
					Toast.makeText(mContext, lr.ret_message, Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(mContext, R.string.local_apply_send_fail, Toast.LENGTH_SHORT).show();
			}
		}
		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("cookie", FileTypeUtil.getCookies());
				return headers;
		    }
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return param;
			}
		});
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * Draws at most five 46dp round avatars with a 17dp right margin, converted with Util.dip2px,
	 * and appends them to whatever the layout already holds.
	 */
	private void addUserImage(List<LocalUser> userList, LinearLayout userLayout) {

		for (int i = 0; i < userList.size() && i < 5; i++) {
			RoundImageView image = new RoundImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(
			        this, 46), Util.dip2px(this, 46));
			params.rightMargin = Util.dip2px(this, 17);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Declared final so the click listener below can capture this user's uid.
			final LocalUser user = userList.get(i);
			ImageListener listener = ImageLoader.getImageListener(image,
			        R.drawable.coolyou_ic_launcher, R.drawable.coolyou_ic_launcher);
			mImageloader.get(user.avator, listener);
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Network availability is checked at click time; only when it is available
					// does FansInfoActivity open with the user's uid.
					if (!FileTypeUtil.isNetworkAvailable(mContext)) {
						Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error,
						        Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, FansInfoActivity.class);
						intent.putExtra("uid", user.uid);
						mContext.startActivity(intent);
					}
				}
			});
			userLayout.addView(image);
		}
	}

	private void showDialog() {
		final AlertDialog dialog;
		Builder builder = new Builder(mContext);
		dialog = builder.create();
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_local_apply, null);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_cansle = (Button) view.findViewById(R.id.btn_cansle);
		final EditText edit_send = (EditText) view.findViewById(R.id.edit_send);
		btn_cansle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FileTypeUtil.hideInputMethod(edit_send);
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String content = edit_send.getText().toString().trim();
				// Length is checked after trimming: whitespace-only input becomes empty and is
				// rejected, as is any text of 145 or more characters.
				if (TextUtils.isEmpty(content) || content.length() > 144) {
					Toast.makeText(mContext, R.string.local_apply_edit_fail, Toast.LENGTH_SHORT)
					        .show();
				} else {
					FileTypeUtil.hideInputMethod(edit_send);
					dialog.dismiss();
					startSendRequest(content);
				}
			}
		});
		// The window content is replaced only after show(), so the inflated custom view takes the
		// place of the alert's own layout.
		dialog.show();
		Window win = dialog.getWindow();
		// A ColorDrawable with no color is transparent, so only the custom view's own background
		// shows.
		win.setBackgroundDrawable(new ColorDrawable());
		win.setGravity(Gravity.CENTER);
		win.setContentView(view);
		// let the dialog's edit field take focus and the soft keyboard
		win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Cancelling stops Volley from delivering the last request's response to this destroyed
	 * activity; requests queued earlier are not cancelled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mStringRequest != null) {
			mStringRequest.cancel();
			mStringRequest = null;
		}
	}

	private void showExitDialog() {

		// As in showDialog, the custom view is set after show() so that it replaces the alert's
		// default content.
		final Dialog exitDialog = new Builder(mContext).create();
		View view = LayoutInflater.from(mContext).inflate(R.layout.coolyou_dialog, null);
		final Button btn_ok = (Button) view.findViewById(R.id.dialog_confrim);
		final Button btn_cansle = (Button) view.findViewById(R.id.dialog_cancel);

		final TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText(mContext.getResources().getString(R.string.change_background_title));
		final TextView msg = (TextView) view.findViewById(R.id.dialog_txt);
		msg.setText(mContext.getResources().getString(R.string.local_exit_tip));
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (exitDialog != null) {
					exitDialog.dismiss();

				}
				// The dialog closes before the request is sent; success or failure is reported
				// later by a toast.
				exitRequest();
			}
		});
		btn_cansle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (exitDialog != null) {
					exitDialog.dismiss();
				}
			}
		});
		exitDialog.show();
		exitDialog.setContentView(view);
		Window window = exitDialog.getWindow();
		window.setGravity(Gravity.CENTER);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The level screen opens only when a rank arrived in the extras, and it receives rank
			// and score as strings.
			case R.id.local_my_rank:
				if(!TextUtils.isEmpty(rank)) {
					Intent i = new Intent(mContext, LocalLevelActivity.class);
					i.putExtra("level", rank);
					i.putExtra("score", score);
					startActivity(i);
				}
				break;
			case R.id.edit_notice:
				//群公告编辑
				showDialog();
				break;
			case R.id.local_admin_num:
			// Both the admin and the member counts open the same user list screen, given only the
			// fid.
			case R.id.local_user_num:
				//用户、版主信息列表
				Intent intent = new Intent(mContext, LocalUserActivity.class);
				intent.putExtra("fid", fid);
				startActivity(intent);				
				break;
			case R.id.local_exit:
				//退出本地论坛
				showExitDialog();
				break;
			case R.id.local_apply:
				//加入本地论坛审核
				startActivity(new Intent(mContext, LocalApplyActivity.class));	
				break;
		}
	}
}
