/*
 * Collects a person's name, phone, QQ number, an introduction and one or more photos, then submits
 * an application for the city stored in the "myinfo" preferences. On send, isDataRight copies the
 * trimmed inputs into fields and checks them, then a wait dialog opens and sendPic runs. sendPic
 * compresses each chosen image into a temp folder on external storage and uploads those copies
 * with HttpFileTransport. It joins the returned picture ids, deletes the temp folder and calls
 * startApplyRequest, which posts the form through Volley with a cookie header. getParams reads the
 * fields isDataRight filled, so validation must come before the request.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.LocalResult;
import com.dalrira.bbs.upload.HttpFileResponse;
import com.dalrira.bbs.upload.HttpFileTransport;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.TitleBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class LocalApplyActivity extends SwipeBackActivity implements View.OnClickListener {
	private Context mContext;
	private TitleBar mTitleBar;
	private TextView mSendText;
	private ImageView mAddImage;
	private ImageView mPhotoImage;
	private EditText mNameEdit;
	private EditText mPhoneEdit;
	private EditText mQQEdit;
	private EditText mRemarkEdit;
	private TextView mCityText;
	/**
	 * URIs picked in ImageBrowserActivity; onActivityResult replaces the whole list, and onClick
	 * passes it back to the browser as the current selection.
	 */
	private ArrayList<Uri> mUriList = new ArrayList<Uri>();
	private RequestQueue mRequestQueue;
	private StringRequest mStringRequest;
	/**
	 * Both fid and city come from "myinfo" in initView and stay empty strings if nothing is
	 * stored; they are sent unchanged.
	 */
	private String fid = "";
	private String city = "";
	/**
	 * Joined picture ids, assigned only when every upload succeeded; sent as "id_pic".
	 */
	private String spImageIdList = "";
	/**
	 * Set by isDataRight and read later by getParams, so the request carries the values from the
	 * last validation that ran.
	 */
	private String name = "";
	private String qq = "";
	private String phone = "";
	private String remark = "";
	private final static String APPLY_URL = "https://bbs.forum.example/apkapi/city.php?mod=my&action=applyOwner";
	private final static String SEND_FILE_URL = "https://bbs.forum.example/apkapi/up_misc.php?mod=swfupload&operation=upload";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mInfoSp = getSharedPreferences("mytheme", MODE_PRIVATE);
		int mTheme = mInfoSp.getInt("theme", 0);
		// Any nonzero stored "theme" selects the night style; setTheme runs before setContentView
		// so the layout is inflated with it.
		if(mTheme != 0){
			setTheme(R.style.NightTheme_main);
		}else{
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.activity_local_apply);
		mContext = this;
		mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();
		initView();
	}
	
	/**
	 * 初始化ui
	 */
	private void initView(){
		mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
		mTitleBar.setTitleText(getResources().getString(R.string.local_apply_admin));
		mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
			@Override
			public void titleTextAreaOnClick() {}
			
			@Override
			public void rightTitleBarIconOnClick() {}
			
			@Override
			public void leftTitleBarIconOnClick() {
				finish();
			}
		});
		mSendText = (TextView)findViewById(R.id.local_apply_button);
		mSendText.setOnClickListener(this);
		mAddImage = (ImageView)findViewById(R.id.local_apply_add);
		mAddImage.setOnClickListener(this);
		mPhotoImage = (ImageView)findViewById(R.id.local_apply_photo);
		mCityText = (TextView)findViewById(R.id.local_apply_city);
		SharedPreferences sp = getSharedPreferences("myinfo", MODE_PRIVATE);
		city = sp.getString("local","");
		fid = sp.getString("localId", "");
		mCityText.setText(city);
		mNameEdit = (EditText)findViewById(R.id.local_apply_name);
		// All four inputs share one listener that clears the hint on focus.
		mNameEdit.setOnFocusChangeListener(focusChangeListener);
		mPhoneEdit = (EditText)findViewById(R.id.local_apply_phone);
		mPhoneEdit.setOnFocusChangeListener(focusChangeListener);
		mQQEdit = (EditText)findViewById(R.id.local_apply_qq);
		mQQEdit.setOnFocusChangeListener(focusChangeListener);
		mRemarkEdit = (EditText)findViewById(R.id.local_apply_intro);
		mRemarkEdit.setOnFocusChangeListener(focusChangeListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_apply_add:
			Intent mIntPhoto = new Intent();
			Bundle mBundle = new Bundle();
			// Request code 1 is sent, but onActivityResult checks only the result code.
			mBundle.putInt("addphoto", 8);
			mIntPhoto.putParcelableArrayListExtra("ImageBrowser.selectImage", mUriList);
			mIntPhoto.putExtras(mBundle);
			mIntPhoto.setClass(mContext, ImageBrowserActivity.class);
			startActivityForResult(mIntPhoto, 1);
			break;
		case R.id.local_apply_button:
			// Validation fills the form fields; only when it passes does the dialog open and the
			// upload start.
			if(isDataRight()){
				Util.popupWaitintLoginDialog(mContext, R.string.coolyou_bug_up_log);
				sendPic();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 检测数据是否合法
	 * @return true / false
	 */
	private boolean isDataRight() {
		name = mNameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			FileTypeUtil.showMsgDialog(mContext,R.string.local_apply_name_fail);
			return false;
		}
		
		phone = mPhoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			FileTypeUtil.showMsgDialog(mContext,R.string.local_apply_phone_fail);
			return false;
		}
		
		qq = mQQEdit.getText().toString().trim();
		if (TextUtils.isEmpty(qq)) {
			FileTypeUtil.showMsgDialog(mContext,R.string.local_apply_qq_fail);
			return false;
		}
		
		remark = mRemarkEdit.getText().toString().trim();
		// The trimmed intro must be 1 to 300 characters; 301 characters fails with the intro
		// message.
		if (remark.length() <= 0 || remark.length() > 300) {
			FileTypeUtil.showMsgDialog(mContext,R.string.local_apply_intro_fail);
			return false;
		}
 		
		// At least one photo is required here, so the no-image branch of sendPic is not reached
		// from this click.
		if (mUriList.size() <= 0) {
			FileTypeUtil.showMsgDialog(mContext,R.string.local_apply_photo_fail);
			return false;
		}
		return true;
	}
	
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				EditText editText = (EditText) v;
				// The hint is cleared for good; losing focus does not restore it.
				editText.setHint("");
			}
		}
	};
	
	
	private void sendPic() {
		if (mUriList.size() > 0) {
			String cookies = FileTypeUtil.getCookies();
			int size = mUriList.size();
			ArrayList<Uri> tmpFileList = new ArrayList<Uri>();

			for (int i = 0; i < mUriList.size(); i++) {
				// 压缩图片
				String path = mUriList.get(i).toString()
						.replace("file://", "");
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				// One image that cannot be decoded aborts the whole send, after the dialog is
				// dismissed.
				if (bitmap == null) {
					Util.dismissDialog();
					Toast.makeText(mContext, getString(R.string.image_get_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Copies are named pic0.jpg, pic1.jpg and so on by list index, reusing any files
				// left under /temp/ by an earlier attempt.
				File tmpFile = CreateText(Environment.getExternalStorageDirectory()
						.getPath() + "/temp/", "pic" + i + ".jpg");
				compressBmpToFile(bitmap, tmpFile);
				// compressBmpToFile deletes the file when writing fails, so this check catches a
				// failed write.
				if (!tmpFile.exists()) {
					Util.dismissDialog();
					Toast.makeText(mContext, getString(R.string.image_get_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				tmpFileList.add(Uri.parse(Environment
						.getExternalStorageDirectory().getPath()
						+ "/temp/pic" + i + ".jpg"));
			}
			// 同步代码
			CountDownLatch threadSignal = new CountDownLatch(size);
			// 传递参数
			HttpFileTransport fileTransport = new HttpFileTransport.Builder(
					mContext).filePathList(tmpFileList).cooike(cookies)
					.type("post").countDownLatch(threadSignal)
					.interfaceImgUrl(SEND_FILE_URL).build();
			fileTransport.uploadFile();
			ConcurrentHashMap<String, HttpFileResponse> httpFileResponseHashMap = fileTransport
					.getHttpFileResponseHashMap();
			// KEY排序
			Object[] keyArr = httpFileResponseHashMap.keySet().toArray();
			// Sorting the keys gives the ids a fixed order; Arrays.sort on Object[] needs keys
			// that compare with each other.
			Arrays.sort(keyArr);

			HttpFileResponse httpFileResponse;
			int successNum = 0;
			String mIDArray = "";
			for (Object key : keyArr) {
				httpFileResponse = httpFileResponseHashMap.get(key);
				// The first failed upload stops the loop, leaving successNum below the image count
				// so no application is sent.
				if (httpFileResponse.retCode == HttpFileTransport.HTTP_SUCCESS) {
					successNum++;
					mIDArray = mIDArray
							+ HttpFileTransport
									.dealWithPictureID(httpFileResponse.picId);
				} else {
					Util.dismissDialog();
					Toast.makeText(mContext, getString(R.string.update_file_error),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// 图片全部上传成功，提交申请
			if (successNum == mUriList.size()) {
				spImageIdList = mIDArray;
				File picfile = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/temp/");
				if (picfile.exists()) {
					deleteAllFiles(picfile);
				}
				startApplyRequest();
			}
		}else{
			// With no images the application is sent with an empty id list.
			startApplyRequest();
		}
	}
	
	/**
	 * 压缩文件
	 * 
	 * @param bmp
	 * @param file
	 */
	private void compressBmpToFile(Bitmap bmp, File file) {
		// Quality is fixed at 30; the whole JPEG is held in memory and then written in one call.
		int quality = 30;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Removing a partly written file lets the caller's exists check report the failure.
			file.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 创建文件
	 * 
	 * @param path
	 *            文件夹路径
	 * @param name
	 *            文件名
	 * @return 返回创建的文件
	 */
	private File CreateText(String path, String name) {
		File dir = new File(path);
		if (!dir.exists()) {
			try {
				// The result of mkdirs is ignored; if the folder cannot be made, the file is still
				// returned and the later write fails.
				dir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File file = new File(dir, name);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	/**
	 * 删除文件夹下的文件及文件夹本身
	 * 
	 * @param root
	 */
	private void deleteAllFiles(File root) {
		// Only direct children are deleted; a non-empty subfolder is left, and then deleting root
		// fails too.
		File files[] = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.exists()) {
					try {
						f.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// root is deleted only when listFiles returned an array, so a path that is not a
			// directory stays.
			try {
				root.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 提交申请
	 */
	private void startApplyRequest(){
		// The URL goes through Util.addParams; the response runs on Volley's delivery thread and
		// closes the wait dialog.
		mStringRequest=new StringRequest(Request.Method.POST, Util.addParams(APPLY_URL), new Response.Listener<String>()
        {
            @Override
            public void onResponse(String result)
            {	
				Util.dismissDialog();
				// An empty body only closes the dialog; otherwise the server message is shown, and
				// a ret_no of "0" closes the screen.
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					LocalResult lr = gson.fromJson(result, LocalResult.class);
					Toast.makeText(mContext, lr.ret_message, Toast.LENGTH_SHORT).show();
					if(lr.ret_no.equals("0")){
						finish();
					}
				}
            }
        }, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Util.dismissDialog();
				// Any network or HTTP error shows one generic message and keeps the form so the
				// user can try again.
				Toast.makeText(mContext, R.string.coolyou_http_unkown_exception, Toast.LENGTH_SHORT).show();
			}
        	
        }
        ){
            @Override
            public Map<String, String> getHeaders()throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<String, String>();
    			// The same cookie string that sendPic used for the uploads is sent here.
    			headers.put("cookie", FileTypeUtil.getCookies());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
            	// Volley calls this when it builds the body, so the values come from the fields at
            	// that moment.
            	Map<String, String> params = new HashMap<String, String>();
            	params.put("fid", fid);
            	params.put("city", city);
            	params.put("realname", name);
            	params.put("mobile", phone);
            	params.put("qq", qq);
            	params.put("id_pic", spImageIdList);
            	params.put("description", remark);
				return params;
            }
            
        };
        mRequestQueue.add(mStringRequest);
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent intent) {
		// Only ImageBrowserActivity's RESULT_ADD_IMAGE_RESULT is handled, whatever the request code; an
		// empty selection keeps the previous list.
		if (result == ImageBrowserActivity.RESULT_ADD_IMAGE_RESULT) {
			ArrayList<Uri> mTmpUriList = intent.getParcelableArrayListExtra(
					"ImageBrowser.selectImage");
			if (!mTmpUriList.isEmpty()) {
				// The new list replaces the old one; the preview shows only its first image.
				mUriList = mTmpUriList;
				mPhotoImage.setImageURI(mTmpUriList.get(0));
			}
		}
	}

}
