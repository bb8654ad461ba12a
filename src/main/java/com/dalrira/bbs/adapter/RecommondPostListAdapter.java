/*
 * Binds post summaries (author, title, view, reply and recommend counts, one thumbnail) into
 * recycled list rows, opens the post detail screen when a row is tapped, and adds or removes a
 * recommendation on the server when a row's recommend area is tapped. A recommend tap stores the
 * row's position, count view and icon in shared fields, which the Volley callbacks read later to
 * update the row and the list item's recomment_flag. Opening a post stores its position and count
 * views so that setExcellentNum and setCommentNum can later bump that row's counts. Thumbnail
 * loading depends on stateFling and on the bitmapType preference.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.data.BlockExcellentQuest;
import com.dalrira.bbs.entity.CollectionResponseInfo;
import com.dalrira.bbs.entity.HotPostInfo;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecommondPostListAdapter extends BaseAdapter {

	private static final String TAG = "HotPostListAdapter";

	private Context mContext;
	
	// add the flag to figure out whether the listView is in the fling or scroll
	// state.
	private boolean stateFling = false;
	/**
	 * Set true once a detail screen is launched and cleared 800 ms later, so row taps during that
	 * window are ignored and a double tap opens the post only once.
	 */
	private boolean clickable = false;
	/**
	 * Read from the "myinfo" preferences with default "0"; the value "3" shows a fixed no-image
	 * drawable instead of loading thumbnails.
	 */
	private String bitmapType="";
	/**
	 * -1 means no recommend tap has happened yet; excellentClick and the response handlers check
	 * it before indexing the list.
	 */
	private  int  mSelectPosition=-1;
	/**
	 * Icon of the last tapped recommend area; on an add it is switched to the pressed image before
	 * the request, and switched back if the request or server result fails.
	 */
	private ImageView mExellentImg;
	

	private Handler mHandler;
	
	
	private String mExcellentUrl;
	/**
	 * Together with mExcellentTextView and mpostion, captured by loadUrlAddress from the opened
	 * row and later updated by setCommentNum and setExcellentNum.
	 */
	private TextView mCommentTextView;
	private TextView mExcellentTextView;
	private int mpostion;
	private String mUrl;
	private String mBlockName;
	private String  mTid;
	private String  mFid;
	private RequestQueue mRequestQueue;


	/**
	 * Holds the recommend count TextView itself; the response handler calls findViewById with that
	 * view's own id, which returns the view.
	 */
	private  View mClickItemView;
	/**
	 * The list is kept by reference, not copied; recomment_flag, recommend_add and replies are
	 * changed in place on its items.
	 */
	private ArrayList<HotPostInfo> mHotPostList;
	// placeholder bitmaps for the avatar and the image in the content.
	private Bitmap mLocatbitmap;
	private Bitmap mcontentLocatbitmap;

	/**
	 * the constructor of the adapter.
	 */
	public RecommondPostListAdapter(Context context, ArrayList<HotPostInfo> hotPostList, Handler handler) {
		mContext = context;
		mHandler=handler;
		mRequestQueue=CoolYouAppState.getInstance().getRequestQueue();
		mHotPostList = hotPostList;
		mLocatbitmap = ViewUtil.readBitMap(context, R.drawable.coolyou_head_default);
		mcontentLocatbitmap = ViewUtil.readBitMap(context, R.drawable.coolyou_post_image_default);
		SharedPreferences myinfo = mContext.getSharedPreferences("myinfo", 0);
    	bitmapType = myinfo.getString("bitmapType", "0");
	}

	@Override
	public HotPostInfo getItem(int index) {
		// Returns null only when the list is null; an out-of-range index throws from
		// ArrayList.get.
		return this.getHotPostList() != null ? this.getHotPostList().get(index) : null;
	}

	public ArrayList<HotPostInfo> getHotPostList() {
		return mHotPostList;
	}

	public void setHotPostList(ArrayList<HotPostInfo> mHotPostInfos) {
		mHotPostList = mHotPostInfos;
	}

	@Override
	public int getCount() {
		return this.getHotPostList() != null ? this.getHotPostList().size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the adapter offers no distinct item ids.
		return 0;
	}

	@Override
	public View getView(int postion, View contentView, ViewGroup arg2) {
		ViewHolder holder;
		// If we weren't given a view, inflate one
		if (contentView == null) {
			holder = new ViewHolder();

			// Inflated with a null parent, so the item layout's root layout params are not applied
			// against the list.
			contentView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_recommendpost_listitem, null);
			// Find View
			holder.hotPostUserName = (TextView) contentView.findViewById(R.id.postuserName);
			holder.hotPostTitle = (TextView) contentView.findViewById(R.id.postsubject);
			holder.attachmentImageOne = (ImageView) contentView.findViewById(R.id.attachmentimg_one);
			holder.hotPostByCheck = (TextView) contentView.findViewById(R.id.postcheck);
			holder.hotPostByCheckImg = (ImageView) contentView.findViewById(R.id.postcheck_img);
			holder.hotPostByCheckLayout = (LinearLayout) contentView.findViewById(R.id.postcheck_layout);
			holder.hotPostByComment = (TextView) contentView.findViewById(R.id.postcomment_new);
			holder.hotPostByCommentLayout = (LinearLayout) contentView.findViewById(R.id.postcomment_layout);
			holder.hotPostByCommentImg = (ImageView) contentView.findViewById(R.id.postcomment_img);
			holder.dividingLineImg = (ImageView) contentView.findViewById(R.id.dividling_line);
			holder.hotPostByExellentLayout=(LinearLayout)contentView.findViewById(R.id.postexellent_layout);
			holder.hotPostByExellent=(TextView)contentView.findViewById(R.id.postexellent);
			holder.hotPostByExcllentImg=(ImageView)contentView.findViewById(R.id.postexellent_img);
			contentView.setTag(holder);
		} else{
			holder = (ViewHolder) contentView.getTag();
		}

		// Listeners are rebound on every call because a recycled row may now show a different
		// position, and the closures capture that position.
		blockContentViewClick(contentView, postion);
		blockExcellentNumClick(holder.hotPostByExellent,holder.hotPostByExellentLayout,holder.hotPostByExcllentImg, postion);
		downloadThumbImage(holder, postion);
		// The divider is hidden only for the first row and must be reset on recycled rows, hence
		// both branches.
		if (postion == 0) {
			holder.dividingLineImg.setVisibility(View.GONE);
		} else {
			holder.dividingLineImg.setVisibility(View.VISIBLE);
		}

		return contentView;
	}

	/**
	 * The listener goes on the whole recommend layout but passes on this row's count TextView and
	 * icon, copying them into shared fields only at tap time.
	 */
	private void blockExcellentNumClick(final TextView view, LinearLayout exellentNumLayout,final ImageView exellentImg, final  int position) {
		exellentNumLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
			
				if (CoolYouAppState.getInstance().isNetworkConnected()) {
					mClickItemView=view;
					mSelectPosition=position;
					mExellentImg=exellentImg;
					excellentClick();
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.coolyou_http_net_unkown_exception), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		
	}
	/**
	 * Chooses the action from the tapped item: own post (uid matches the stored "uid", default
	 * "1") shows a dialog; recomment_flag 0 sends an add request and presses the icon at once; any
	 * other flag sends a remove request and leaves the icon until the response succeeds.
	 */
	private void excellentClick() {
		
        SharedPreferences myinfo = mContext.getSharedPreferences("myinfo", 0);
        String myUserID=myinfo.getString("uid", "1");
		MobclickAgent.onEvent(mContext, "postExcellentLayout");
		// Not logged in, or no tap recorded, shows the not-logged-in dialog instead of sending
		// anything.
		if (Util.isLogin(mContext.getApplicationContext())&&mSelectPosition!=-1) {
			if(myUserID.equals(mHotPostList.get(mSelectPosition).uid)){
				FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_collection_own);
			}else if(mHotPostList.get(mSelectPosition).recomment_flag==0){
				String url = "https://bbs.example/apkapi/recommend.php?do=add&tid="+mHotPostList.get(mSelectPosition).tid;
				
				url = Util.addParams(url);
				excellentPostRequest(url);
				mExellentImg.setImageResource(R.drawable.coolyou_postexellent_press);
			}else{
				String url = "https://bbs.example/apkapi/unrecommend.php?tid="+mHotPostList.get(mSelectPosition).tid;
				url = Util.addParams(url);
					excellentPostRequest(url);
			}
		
		}else
		{
			FileTypeUtil.showMsgDialog(mContext,R.string.coolyou_reply_notlogin);
		}
		
	}

	/**
	 * Sends a POST with an empty parameter map and a cookie header from FileTypeUtil.getCookies;
	 * both callbacks read mSelectPosition when the response arrives, so a newer tap on another row
	 * before then redirects them to that row.
	 */
	private void excellentPostRequest(String requestUrl) {
	
		StringRequest mStringRequest = new StringRequest(Method.POST,requestUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				parseExcellentPostRequestDataJson(response);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestErrorInfo(error);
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
				return new HashMap<String, String>();
			}
		};

		mRequestQueue.add(mStringRequest);
		
	}
	/**
	 * When recomment_flag is still 0 the failed request was an add, so the optimistically pressed
	 * icon is reverted; the error toast is shown in every case.
	 */
	private void requestErrorInfo(VolleyError error) {
		if(mSelectPosition!=-1&&mExellentImg!=null&&mHotPostList.get(mSelectPosition).recomment_flag==0){
			mExellentImg.setImageResource(R.drawable.coolyou_postexellent);
		}
		Toast.makeText(mContext,
				mContext.getString(R.string.coolyou_http_net_unkown_exception), Toast.LENGTH_SHORT)
				.show();
	}
	/**
	 * Branches on recomment_flag as it is when the response arrives; any exception, such as a body
	 * Gson cannot map or a null result field, ends in the JSON error toast.
	 */
	private void parseExcellentPostRequestDataJson(String response) {

		if (response != null) {
			try {
				Gson mGson = new Gson();
			
				CollectionResponseInfo  mCollectionResponseInfo=mGson.fromJson(response, new TypeToken<CollectionResponseInfo>() {
				}.getType());
				if(mSelectPosition!=-1&&mHotPostList.get(mSelectPosition).recomment_flag==0){
						
						// Add succeeded with result "0": shows recommend_add plus one (stored "5"
						// displays convertNum(6)) without changing recommend_add itself, then sets
						// the flag to 1.
						if(mCollectionResponseInfo.result.equals("0")&&mSelectPosition!=-1){
							int num=Integer.parseInt(getHotPostList().get(mSelectPosition).recommend_add);
							String postByExellent = Util.convertNum(num+1);
							if(mClickItemView!=null){
								TextView hotPostByExellent=(TextView)mClickItemView.findViewById(R.id.postexellent);
								if(hotPostByExellent!=null)
								hotPostByExellent.setText(postByExellent);
							}
							mHotPostList.get(mSelectPosition).recomment_flag=1;
						}else if(mExellentImg!=null){
							mExellentImg.setImageResource(R.drawable.coolyou_postexellent);
						}
				}else{
						// Remove succeeded: resets the flag and icon, then reads the count back
						// from the view and subtracts one, clamped at 0 (shown "1" gives 0); text
						// Integer.parseInt cannot read is left unchanged.
						if(mCollectionResponseInfo.result.equals("0")){
							mHotPostList.get(mSelectPosition).recomment_flag=0;
							if(mExellentImg!=null)
								mExellentImg.setImageResource(R.drawable.coolyou_postexellent);
							if(mClickItemView!=null){
								TextView hotPostByExellent=(TextView)mClickItemView.findViewById(R.id.postexellent);
								if(hotPostByExellent!=null){
									try{
										Integer num=Integer.parseInt(hotPostByExellent.getText().toString());
										num=num-1;
										if(num<=0){
										
											num=0;
										}
										hotPostByExellent.setText(Util.convertNum(num));
									}catch(Exception e){
										
									}
								}
							}
						}
				}
				// The server's message is toasted for every parsed response, success or not.
				Toast.makeText(mContext, mCollectionResponseInfo.message, Toast.LENGTH_SHORT).show();
			} catch (Exception  e) {
				Toast.makeText(
						mContext,"parseExcellentPostRequestDataJson"+
								mContext.getString(R.string.coolyou_http_get_json_error), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * The position is stored as the row's view id so loadUrlAddress can read it back from the
	 * clicked view.
	 */
	void blockContentViewClick(final View mHotPostView, final int postion) {
		// pass the postion to the clicklistener
		mHotPostView.setId(postion);

		// on click, open the post at this position
		mHotPostView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (!clickable) {
					if (mContext instanceof MainActivity) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(mContext.getResources().getString(R.string.coolyou_postid), String.valueOf(postion) + "_" + mHotPostList.get(postion).tid);
						MobclickAgent.onEvent(mContext, "PostContentRecomment", map);
					}
					loadUrlAddress(v);
					// Re-enables row taps 800 ms after the click; the handler must run on the main
					// thread since it writes the same flag the click reads.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (clickable) {
								clickable = false;
							}
						}
					}, 800);

				}
			}
		});
	}

	// open the post whose position is stored in the view id
	private void loadUrlAddress(final View view) {
		// get the postion we want
	
		mpostion = Integer.valueOf(view.getId());

		// Copies the post's url, subject, tid and fid into the intent extras and keeps this row's
		// count views for later updates; clickable is set only after startActivity returns, and an
		// out-of-range position is caught and logged.
		try {
			mUrl = mHotPostList.get(mpostion).thread_url;
			mBlockName = mHotPostList.get(mpostion).subject;
			mTid = mHotPostList.get(mpostion).tid;
			mFid = mHotPostList.get(mpostion).fid;
			mExcellentTextView = (TextView) view.findViewById(R.id.postexellent);
			mCommentTextView = (TextView) view.findViewById(R.id.postcomment_new);

			Intent intent = new Intent();
			intent.putExtra("urladdress", mUrl);
			intent.putExtra("blockname", mBlockName);
			intent.putExtra("tid", mTid);
			intent.putExtra("fid", mFid);
			intent.setClass(mContext, PostFinalActivity.class);
			mContext.startActivity(intent);
			clickable = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("out of bound", "exception");
		}

	}

	// deal the abstract of the post
	@SuppressLint("NewApi")
	public void downloadThumbImage(ViewHolder viewHolder, int position) {
		// Any exception here, such as a count string Integer.parseInt cannot read, aborts binding
		// this row, which keeps whatever a recycled view showed before.
		try {
			String mHotPostName = this.getHotPostList().get(position).username;
			String mHotPostTitle = this.getHotPostList().get(position).subject;
			mHotPostTitle = FileTypeUtil.dealWithSpecialChar(mHotPostTitle);
			String mHotPostContext = getHotPostContent(position);
			mHotPostContext = FileTypeUtil.dealWithSpecialChar(mHotPostContext);
			mHotPostContext = FileTypeUtil.replaceBlank(mHotPostContext);
			String postAttImageUrl1 = getImageOne(position);
			// Every "thumb" in the attachment URL becomes "crop".
			postAttImageUrl1 = replaceUrl(postAttImageUrl1);
			String postByCheck = this.getHotPostList().get(position).views;
			postByCheck = Util.convertNum(Integer.parseInt(postByCheck));
			String postByComment = this.getHotPostList().get(position).replies;
			postByComment = Util.convertNum(Integer.parseInt(postByComment));
			String postByExellent = this.getHotPostList().get(position).recommend_add;
			postByExellent = Util.convertNum(Integer.parseInt(postByExellent));
			viewHolder.attachmentImageOne.setVisibility(View.VISIBLE);
			// depending on settings, the image will be loaded or not
			if ("3".equals(bitmapType)) {
				viewHolder.attachmentImageOne.setImageResource(R.drawable.qiku_no_image);
			}else{
				// A URL that is non-empty, does not start with '#' and has an image extension is
				// loaded as is; one starting with '#' takes the next branch and loses its first
				// character ("#a.jpg" becomes "a.jpg"); anything else gets the placeholder.
				if (!"".equals(postAttImageUrl1) && (postAttImageUrl1.indexOf("#") != 0)
						&& FileTypeUtil.isImageEx(postAttImageUrl1)) {
					Bitmap bit = null;
					// Images are only loaded through MainActivity's image loader; with another
					// context the view keeps its previous image.
					if (mContext instanceof MainActivity) {
						// While flinging, only the cache is checked and a miss shows the
						// placeholder, so fast scrolling starts no loads.
						if (stateFling) {
							bit = ((MainActivity) mContext).appState.mBlockImages.getDisplayImageCache(postAttImageUrl1,
									new ImageViewAware(viewHolder.attachmentImageOne));
							if (bit == null) {
								if(mcontentLocatbitmap!=null){
									viewHolder.attachmentImageOne.setImageBitmap(mcontentLocatbitmap);
								}
							} else {
								viewHolder.attachmentImageOne.setImageBitmap(bit);
							}
						} else {
							((MainActivity) mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl1,
									new ImageViewAware(viewHolder.attachmentImageOne));
						}

					}
				} else if (!"".equals(postAttImageUrl1)&&FileTypeUtil.isImageEx(postAttImageUrl1)) {
					Bitmap bit = null;
					if (mContext instanceof MainActivity) {
						if (stateFling) {
							bit = ((MainActivity) mContext).appState.mBlockImages
									.DisplayContentImage(postAttImageUrl1.substring(1),
											new ImageViewAware(viewHolder.attachmentImageOne));
							if (bit == null) {
								if(mcontentLocatbitmap!=null){
									viewHolder.attachmentImageOne.setImageBitmap(mcontentLocatbitmap);
								}
							} else {
								viewHolder.attachmentImageOne.setImageBitmap(bit);
							}
						} else {
							((MainActivity) mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl1.substring(1),
									new ImageViewAware(viewHolder.attachmentImageOne));
						}
					} 
				}else{
					if(mcontentLocatbitmap!=null){
						viewHolder.attachmentImageOne.setImageBitmap(mcontentLocatbitmap);
					}
				}
			}
			viewHolder.hotPostUserName.setText(mHotPostName);
			viewHolder.hotPostTitle.setText(mHotPostTitle);

			viewHolder.hotPostByCheck.setText(postByCheck);
			viewHolder.hotPostByComment.setText(postByComment);
			viewHolder.hotPostByExellent.setText(postByExellent);
			// The icon follows recomment_flag so recycled rows show this item's state, not the
			// previous one's.
			if(mHotPostList.get(position).recomment_flag==0){
				viewHolder.hotPostByExcllentImg.setImageResource(R.drawable.coolyou_postexellent);
			}else{
				viewHolder.hotPostByExcllentImg.setImageResource(R.drawable.coolyou_postexellent_press);
			
			}
		} catch (Exception e) {
			Log.d(TAG, "result of server back is failure.");
			e.printStackTrace();
		}
	}

	/**
	 * Recycles both placeholders once; later binds skip them because of the null checks.
	 */
	public void clearBitmapImage() {
		if ( mLocatbitmap != null && !mLocatbitmap.isRecycled()) {

			mLocatbitmap.recycle();
			mLocatbitmap = null;
		}
		if (mcontentLocatbitmap != null && !mcontentLocatbitmap.isRecycled()) {
			mcontentLocatbitmap.recycle();
			mcontentLocatbitmap = null;
		}
		
	};

	// for the viewHolder
	static class ViewHolder {

		/**
		 * Cached child views of one row, stored in the row's tag so findViewById runs only when a
		 * row is inflated.
		 */
		public TextView hotPostUserName;
		public TextView hotPostTitle;
		public TextView hotPostByCheck;
		public TextView hotPostByComment;
	
		public ImageView hotPostByCheckImg;
		public ImageView hotPostByCommentImg;

		public ImageView attachmentImageOne;
		public ImageView dividingLineImg;
		public LinearLayout hotPostByCheckLayout;
		public LinearLayout hotPostByCommentLayout;
		private TextView hotPostByExellent;
		private ImageView hotPostByExcllentImg;
		public LinearLayout hotPostByExellentLayout;
	}

	@SuppressLint("NewApi")
	public boolean setExcellentNum(){
		// Adds one to recommend_add of the last opened post (stored "9" becomes "10" and is shown
		// via convertNum) and returns true only when a count view was captured; mpostion is 0 if
		// no post has been opened yet.
		int excelNum=0;
		boolean ret = false;
		
		if (getHotPostList() != null && getHotPostList().size()>0) {
			if(mpostion<getHotPostList().size()){
				excelNum = Integer.valueOf(getHotPostList().get(mpostion).recommend_add).intValue();
				excelNum=excelNum+1;
				if(mExcellentTextView!=null){
					mExcellentTextView.setText(Util.convertNum(excelNum));
					
					getHotPostList().get(mpostion).recommend_add = String.valueOf(excelNum);
                    ret  = true;
                    
                    if(mContext instanceof MainActivity){
                    	HashMap<String, String> map = new HashMap<String, String>();  
                        map.put(mContext.getResources().getString(R.string.coolyou_postid), String.valueOf(mpostion) + "_" + mHotPostList.get(mpostion).tid);
                    	MobclickAgent.onEvent(mContext,"PostExcellentRecomment", map); 
                    }
				   
				}
			}
			
		}
		return ret;
	}
	public boolean setCommentNum(){
		// Same flow as setExcellentNum for replies: increments the stored count, shows it in the
		// captured comment view, logs the event, and returns true only when that view exists.
		int commentnum=0;
		boolean ret = false;
		if (getHotPostList() != null && getHotPostList().size()>0) {
			if(mpostion<getHotPostList().size()){
				commentnum= Integer.valueOf(getHotPostList().get(mpostion).replies).intValue();
				commentnum=commentnum+1;
				if(mCommentTextView!=null){
					 if(mContext instanceof MainActivity){
	                    	HashMap<String, String> map = new HashMap<String, String>();  
	                        map.put(mContext.getResources().getString(R.string.coolyou_postid), String.valueOf(mpostion) + "_" + mHotPostList.get(mpostion).tid);
	                        
	                    	MobclickAgent.onEvent(mContext,"PostCommentRecomment", map); 
	                    	  
	                    }
					mCommentTextView.setText(Util.convertNum(commentnum));
					 getHotPostList().get(mpostion).replies = String.valueOf(commentnum);
                     ret  = true;
                    
				}
			}
			
		}
		 
		return ret;
	}

	
	
	private String replaceUrl(String url) {

		// replaceAll takes a regex, but "thumb" has no special characters, so it matches
		// literally.
		return url.replaceAll("thumb", "crop");
	}

	/**
	 * @return the stateFling
	 */
	public boolean isStateFling() {
		return stateFling;
	}

	/**
	 * @param stateFling
	 *            the stateFling to set
	 */
	public void setStateFling(boolean stateFling) {
		// Affects only rows bound afterwards; no refresh is triggered here.
		this.stateFling = stateFling;
	}

	private String getImageOne(int pos) {
		return this.getHotPostList().get(pos).attachmentimg_1;
	}

	private String getHotPostContent(int position) {
		return this.getHotPostList().get(position).message;
	}
	
	
	/**
	 * Sends mExcellentUrl through BlockExcellentQuest off the main thread; results are reported
	 * via mHandler.
	 */
	class ExcellentAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			BlockExcellentQuest mExcellentQuest=new BlockExcellentQuest(mContext,mHandler,false);
			mExcellentQuest.sendPostData(mExcellentUrl);
			return null;
		}
	}
	/**
	 * notifyDataSetChanged rebinds the visible rows so the new image mode applies at once.
	 */
	public void setBitmapType(String type) {
		bitmapType = type;
		notifyDataSetChanged();
	}
}
