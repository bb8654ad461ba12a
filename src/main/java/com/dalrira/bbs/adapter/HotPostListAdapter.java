/*
 * Binds a list of HotPostInfo entries to recycled rows of a hot-post list, and turns taps on a row
 * into navigation, reply and recommend actions. getView fills a ViewHolder once per inflated row,
 * rebinds every click listener for the current position, and calls downloadThumbImage to set
 * texts, counters and images. While stateFling is true, images come from cache only. The recommend
 * button stores the tapped view, icon and position in fields and sends a Volley POST through the
 * app's shared queue; the asynchronous response reads those fields back to flip recomment_flag and
 * update that row. A row tap records its position and counter views, so later calls to
 * setExcellentNum or setCommentNum can bump that row's numbers. Behaviour depends on the host:
 * only MainActivity and FansInfoActivity load images, and each hides different parts of the row.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.entity.CollectionResponseInfo;
import com.dalrira.bbs.entity.HotPostInfo;
import com.dalrira.bbs.util.ExpressionUtil;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.util.ViewUtil;
import com.dalrira.bbs.views.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HotPostListAdapter extends BaseAdapter{
	private static final String TAG="HotPostListAdapter";
	/**
	 * Backing data, held by reference and possibly null, in which case getCount reports 0.
	 * setHotPostList swaps it without notifying the list, so the caller must refresh the view.
	 */
	private ArrayList<HotPostInfo> mHotPostList;
	private Context mContext;
	private String mUrl;
    /**
     * Default avatar, decoded once in the constructor and shown whenever an avatar is absent,
     * disallowed or not in cache during a fling; clearBitmapImage recycles and nulls it.
     */
    private Bitmap mLocatbitmap;
    /**
     * Placeholder for attachment thumbnails, used on cache misses during a fling and for
     * attachments that are not image files; also released by clearBitmapImage.
     */
    private Bitmap mcontentLocatbitmap;
    private Handler mHandler;
    private String mBlockName;
    /**
     * Index of the post last opened by a row tap, read back from the row's view id in
     * loadUrlAddress; starts at 0 and selects the entry that setExcellentNum and setCommentNum
     * change.
     */
    private int mpostion;
    /**
     * When true, image binding only consults the cache and falls back to placeholders, so no full
     * load starts for rows that fly past; the owner switches it through setStateFling.
     */
    private boolean stateFling = false;
 
    /**
     * Thread and board ids of the last row opened or chosen as reply target; the reply path also
     * publishes them through FileTypeUtil.
     */
    private String mTid;
    private String mFid;
    /**
     * Last recommend or unrecommend request URL built by excellentClick.
     */
    private String mExcellentUrl;
    /**
     * Comment counter of the last opened row, captured in loadUrlAddress and rewritten by
     * setCommentNum.
     */
    private TextView mCommentTextView;
    /**
     * Recommend counter of the last opened row, captured in loadUrlAddress and rewritten by
     * setExcellentNum.
     */
    private TextView mExcellentTextView;
    /**
     * App-wide singleton that holds the shared reply input views, the network state and the
     * request queue.
     */
    private CoolYouAppState appState;
    //volley请求队列
    private RequestQueue mRequestQueue;
    
    //点击优秀主题收藏按钮，图片坐标位置
    private View mClickItemView;
    /**
     * Row of the last recommend tap; -1 means none yet, and excellentClick sends nothing while it
     * is -1.
     */
    private int mSelectPosition = -1;
    /**
     * Icon of the last tapped recommend button; its screen location anchors the success popup and
     * its image is swapped when the state changes.
     */
    private ImageView mExellentImg;
    
  //对列表项进行优化，进行复用
    static class ViewHolder{
    	/**
    	 * Holder fields cache a row's subviews so findViewById runs only when a row is first
    	 * inflated; the holder rides in the row's tag.
    	 */
    	public RoundImageView hotPostHeaderImage;
    	public ImageView tv_order;
    	public TextView hotPostUserName;
    	public TextView hotPostSendPostTime;
    	public TextView hotPostTitle;
    	public TextView hotPostContent;
    	public ImageView attachmentImageOne;
    	public ImageView attachmentImageTwo;
    	public TextView hotPostByCheck;
    	public LinearLayout hotPostByCheckLayout;
    	public ImageView postReplyImg;
    	public ImageView hotPostByCheckImg;
    	public TextView hotPostByComment;
    	public LinearLayout hotPostByCommentLayout;
    	public ImageView hotPostByCommentImg;
    	public TextView hotPostByExellent;
    	public ImageView hotPostByExellentImg;
    	public LinearLayout hotPostByExellentLayout;
    	public ImageView dividingLineImg;
    }
    
	/**
	 * Keeps the caller's list by reference, so later edits to that list appear on the next bind;
	 * both placeholder bitmaps are decoded here once.
	 */
	public HotPostListAdapter(Context context,ArrayList<HotPostInfo> hotPostList,Handler handler)
	{
        this.mContext = context;
        this.mHandler = handler;
        appState=CoolYouAppState.getInstance();
        this.mHotPostList = hotPostList;
        mLocatbitmap = ViewUtil.readBitMap(context, R.drawable.coolyou_head_default);
        mcontentLocatbitmap = ViewUtil.readBitMap(context, R.drawable.coolyou_post_image_default);
        // Recommend requests go through the app's shared Volley request queue.
        mRequestQueue = appState.getRequestQueue();
	}
	/**
	 * Returns null only when no list is set; an index outside the list throws from ArrayList.get.
	 */
	public HotPostInfo getItem(int index)
	{
		if(mHotPostList != null )
		{
		    return mHotPostList.get(index);
		}
		else
			return null;
	}
	
	public ArrayList<HotPostInfo> getHotPostList() {
		return mHotPostList;
	}
	public void setHotPostList(ArrayList<HotPostInfo> mHotPostInfos) {
		this.mHotPostList = mHotPostInfos;
	}
	
	public int getCount()
	{
		return getHotPostList() != null ? getHotPostList().size() : 0;
	}
	
	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position)
	{
		return 0;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public View getView(int position,View convertView,ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated only when there is nothing to recycle; inflating with a null
		// parent means the root layout params from the XML are not applied.
		if (convertView == null) {
			 holder = new ViewHolder();
			 convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_hotpost_listitem, null);

			 holder.tv_order=(ImageView)convertView.findViewById(R.id.tv_order);
			 holder.hotPostHeaderImage=(RoundImageView)convertView.findViewById(R.id.userheadiamge);
		     holder.hotPostUserName=(TextView)convertView.findViewById(R.id.postuserName);
		     holder.hotPostSendPostTime=(TextView)convertView.findViewById(R.id.postupdateTime);
		     holder.hotPostTitle=(TextView)convertView.findViewById(R.id.postsubject);
		     holder.hotPostContent = (TextView)convertView.findViewById(R.id.postcontent);
		     holder.attachmentImageOne = (ImageView)convertView.findViewById(R.id.attachmentimg_one);
		     holder.attachmentImageTwo = (ImageView)convertView.findViewById(R.id.attachmentimg_two);
		     holder.hotPostByCheck = (TextView)convertView.findViewById(R.id.postcheck);
		     holder.hotPostByCheckImg=(ImageView)convertView.findViewById(R.id.postcheck_img);
		     holder.hotPostByCheckLayout=(LinearLayout)convertView.findViewById(R.id.postcheck_layout);
		     holder.hotPostByComment = (TextView)convertView.findViewById(R.id.postcomment_new);
		     holder.hotPostByCommentLayout=(LinearLayout)convertView.findViewById(R.id.postcomment_layout);
		     holder.hotPostByCommentImg=(ImageView)convertView.findViewById(R.id.postcomment_img);
		     holder.hotPostByExellent= (TextView)convertView.findViewById(R.id.postexellent);
		     holder.hotPostByExellentImg=(ImageView)convertView.findViewById(R.id.postexellent_img);
		     holder.hotPostByExellentLayout=(LinearLayout)convertView.findViewById(R.id.postexellent_layout);
		     holder.dividingLineImg=(ImageView)convertView.findViewById(R.id.dividling_line);
		     holder.postReplyImg=(ImageView)convertView.findViewById(R.id.postanswer);
		     
		     // Stores the holder so a recycled row skips all lookups above.
		     convertView.setTag(holder); 
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	     // Listeners are rebound on every call because a recycled row now shows a different
	     // position, and each listener captures the position it was bound with.
	     hotPostBlockClick(convertView, holder.hotPostHeaderImage,holder.hotPostByCheckLayout,holder.hotPostByCommentLayout,holder.hotPostByExellentLayout,holder.hotPostByExellentImg,holder.hotPostByExellent,position);
	     // The reply icon is hidden whenever the host is MainActivity.
	     if(mContext instanceof MainActivity){
	    	holder.postReplyImg.setVisibility(View.GONE);
	     }
	     downloadThumbImage(holder,position);
	     // The order badge is hidden for every row.
	     holder.tv_order.setVisibility(View.GONE);
		    // Inside FansInfoActivity the comment button is removed from each row.
		    if (mContext instanceof FansInfoActivity) {
		    	holder.hotPostByCommentLayout.setVisibility(View.GONE);
		    }
		return convertView;
	}
	/**
	 * Wires avatar, whole-row, comment and recommend taps for one position; the check layout
	 * parameter is not wired here.
	 */
	void hotPostBlockClick(View convertView,ImageView headImg,LinearLayout hotPostByCheck,LinearLayout commentTvLayout,LinearLayout exellentNumLayout,ImageView exellentImg,TextView tvExellentNum,final int position)
	{   
		 headClick(headImg,position);
		 blockContentViewClick(convertView,position);
		 blockCommentViewClick( commentTvLayout,position);
		 blockExcellentNumClick( tvExellentNum,exellentNumLayout,exellentImg,position);
	}
	private void headClick(ImageView head,int position) {
    	// The author uid is read at bind time, so a tap opens the author of the post the row
    	// showed when it was bound.
    	final String uid=getHotPostList().get(position).uid;
    	head.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View view) {
    			// Offline taps only show a network error toast.
    			if(FileTypeUtil.isNetworkAvailable(mContext)){
    				// Inside FansInfoActivity an avatar tap does nothing, so no new profile screen
    				// is stacked on the current one.
    				if(mContext instanceof FansInfoActivity) {
    				}else{
	        			Intent intent = new Intent();
	        			intent.setClass(mContext, FansInfoActivity.class);
						intent.putExtra("uid", uid);
	        			mContext.startActivity(intent);
    				}
    			}else{
    				Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
    			}
    		}
    	});
    }
	
	 /*******
     * 点击评论
     **********/
	private void blockCommentViewClick(LinearLayout commentTvLayout,final int position){
		// Acts as a toggle on the app-wide reply layout: hidden opens it for this post, visible
		// closes it whatever post it was opened for.
		commentTvLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Users who are not logged in get a dialog and the layout is left alone.
					if(Util.isLogin(mContext)){
						// Without a registered reply layout the tap is ignored.
						if(appState.getHomeReplyLayout()!=null){
							if(appState.getHomeReplyLayout().getVisibility()==View.GONE){
								// The target thread and board are published through FileTypeUtil
								// before the input appears, so a reply sent from it goes to this
								// post.
								mFid=mHotPostList.get(position).fid;
				                mTid=mHotPostList.get(position).tid;
                                FileTypeUtil.setCurrentPostId(mTid);
                                FileTypeUtil.setCurrentBlockId(mFid);
								appState.getHomeReplyLayout().setVisibility(View.VISIBLE);
								appState.getHomeReplyEditText().requestFocus();
								appState.getHomeReplyEditText().setFocusable(true);
								// The keyboard is requested after focus moves to the edit text, so
								// it attaches to that field.
								InputMethodManager imm;
								imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(appState.getHomeReplyEditText(), 0);
							}else{
                                // Closing clears the published target ids to null.
                                FileTypeUtil.setCurrentPostId(null);
                                FileTypeUtil.setCurrentBlockId(null);
								appState.getHomeReplyLayout().setVisibility(View.GONE);
							}
						}
						
					}else{
						FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_reply_notlogin);
					}
				}
		});
		
	}
	private void blockExcellentNumClick(TextView view, LinearLayout exellentNumLayout, ImageView exellentImg,
			final int position) {
		exellentNumLayout.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Offline taps only show a toast; no selection fields change.
				if(CoolYouAppState.getInstance().isNetworkConnected()){
					// Saved in fields because the Volley response reads them later; a second tap
					// before the first answer overwrites them, so the response acts on the latest
					// tap.
					mClickItemView = view;
					mSelectPosition = position;
					mExellentImg = exellentImg;
					excellentClick();
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.coolyou_http_net_unkown_exception),Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 收藏操作
	 */
	private void excellentClick() {
		final SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"myinfo", Activity.MODE_PRIVATE);
		// Falls back to "1" when no uid is saved; the value is compared with the post author so
		// users cannot recommend their own post.
		String myUserID = sharedPreferences.getString("uid", "1");
		// The analytics event is logged on every attempt, before the login check.
		MobclickAgent.onEvent(mContext, "postExcellentLayout");
		if(Util.isLogin(mContext)&&mSelectPosition != -1){
			if(myUserID.equals(mHotPostList.get(mSelectPosition).uid)){
				FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_collection_own);
			}else{
				// Flag 0 sends an add request, any other value sends a removal; only the response
				// handler changes the flag.
				if(mHotPostList.get(mSelectPosition).recomment_flag == 0){
					mExcellentUrl="https://bbs.example/apkapi/recommend.php?do=add&tid="+mHotPostList.get(mSelectPosition).tid;
					mExcellentUrl=Util.addParams(mExcellentUrl);
					excellentPostRequest(mExcellentUrl);
				}else{
					mExcellentUrl = "https://bbs.example/apkapi/unrecommend.php?tid="+mHotPostList.get(mSelectPosition).tid;
					mExcellentUrl = Util.addParams(mExcellentUrl);
					excellentPostRequest(mExcellentUrl);
				}
			}
		}else{
			FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_reply_notlogin);
		}
	}

	/**
	 * 发送的请求
	 * @param requestUrl
	 */
	private void excellentPostRequest(String requestUrl) {
		// Sent as POST, but the thread id and other values travel in the URL; the form body below
		// is empty.
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, requestUrl,
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
	                	// Volley delivers callbacks on the main thread, so the handler may touch
	                	// views.
	                	parseExcellentPostRequestDataJson(response);
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                	// Failures go to requestErrorInfo, so the row and the flag stay as they
	                	// were.
	                	requestErrorInfo(error);
	                }
	            }) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The session cookie is read from FileTypeUtil when Volley builds the request
				// headers.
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
	   * 请求失败时不做处理
	   * @param error
	   */
	  private void requestErrorInfo(VolleyError error) {
	  }
	
	/**
	 * 解析推荐结果 Json
	 * @param response
	 */
	@SuppressLint("NewApi")
	private void parseExcellentPostRequestDataJson(String response) {
		// A null response is dropped without any toast.
		if(response != null){
			try{
				Gson mGson = new Gson();
	            CollectionResponseInfo mCollectionResponseInfo = mGson.fromJson(response,new TypeToken<CollectionResponseInfo>() {}.getType());
	            // Branches on the flag as it is now, not on which URL was sent; flag 0 takes the
	            // add path.
	            if(mSelectPosition != -1 && mHotPostList.get(mSelectPosition).recomment_flag == 0){
	            	// Only result "0" changes the row; any other result just shows the server
	            	// message below.
	            	if(mCollectionResponseInfo.result.equals("0")){
	            		// The location stays at 0,0 when no icon was captured, but the popup is
	            		// shown only when an icon exists.
	            		int[] location = new int[2];
	            		if(mExellentImg != null){
	            			mExellentImg.getLocationOnScreen(location);
	            		}
	            		final LinearLayout floatView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.coolyou_post_excellent, null);
	            		final PopupWindow window = new PopupWindow(floatView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	            		window.setAnimationStyle(R.style.AnimationExcllent_post);
	            		// A non-focusable popup leaves touch and key input with the list.
	            		window.setFocusable(false);
	            		window.update();
	            		if(mExellentImg != null){
	            			window.showAtLocation(mExellentImg, Gravity.NO_GRAVITY, location[0], location[1]);
	            			// The Handler is created on the callback thread's looper and dismisses
	            			// the popup after 800 ms, skipped when mContext is null.
	            			new Handler().postDelayed(new Runnable(){
	            				@Override
            					public void run() {
	            					// when the time is up, dismiss the menu
	            					if(mContext != null){
	            						window.dismiss();
	            					}
	            				}
	            			}, 800);
	            		}
	            		if(mExellentImg != null){
	            			mExellentImg.setImageResource(R.drawable.coolyou_postexellent_press);
	            		}
	            		if(mSelectPosition != -1){
	            			// The counter shows the stored recommend_add plus one, e.g. a stored
	            			// "12" displays Util.convertNum(13); the stored string is not changed
	            			// here.
	            			int num = Integer.parseInt(getHotPostList().get(mSelectPosition).recommend_add);
	            			String postByExellent = Util.convertNum(num + 1);
	            			if(mClickItemView != null){
	            				// mClickItemView is the counter view itself; View.findViewById
	            				// also matches the view it is called on, so the lookup returns it
	            				// when its id is postexellent.
	            				TextView hotPostByExellent =(TextView)mClickItemView.findViewById(R.id.postexellent); 
	            				if(hotPostByExellent != null){
	            					hotPostByExellent.setText(postByExellent);
	            				}
	            			}
	            		}
	            		// Set only when the server result was "0".
	            		mHotPostList.get(mSelectPosition).recomment_flag = 1;
	            	}
	            }else{
	            	if(mCollectionResponseInfo.result.equals("0")){
	            		// Resetting the flag to 0 makes the next tap send an add request.
	            		mHotPostList.get(mSelectPosition).recomment_flag = 0;
	            		if(mExellentImg != null){
    						mExellentImg.setImageResource(R.drawable.coolyou_postexellent);
    					}
	            		if(mClickItemView != null){
    						TextView hotPostByExellent =(TextView)mClickItemView.findViewById(R.id.postexellent); 
    						if(hotPostByExellent != null){
    							try{
	    							// Works from the displayed text: "5" becomes 4, "0" becomes -1
	    							// and is clamped to 0; text that is not a plain integer
	    							// throws, and the inner catch leaves the counter unchanged.
	    							Integer num = Integer.parseInt(hotPostByExellent.getText().toString());
	    		            		num -= 1;
	    		            		if(num <= 0){
	    		            			num = 0;
	    		            		}
	    		            		hotPostByExellent.setText(Util.convertNum(num));
    							}catch (Exception e) {
								}
    						}
	            		}
	            	}
	            }
	            // The server message is shown after either action, whether it succeeded or not.
	            Toast.makeText(mContext,mCollectionResponseInfo.message,Toast.LENGTH_SHORT).show();
			}catch (Exception e) {
				Toast.makeText(mContext, "parseExcellentPostRequestDataJson" + mContext.getString(R.string.coolyou_http_get_json_error), 
						Toast.LENGTH_SHORT).show();
			}
		}
	}

/**
 * 帖子内容点击，打开帖子详情
 * @param mHotPostView
 * @param position
 */
		void blockContentViewClick(View mHotPostView,final int position){
					// The row's view id carries its position, which loadUrlAddress reads back;
					// this replaces whatever id the row root had.
					mHotPostView.setId(position);
					mHotPostView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if(mContext instanceof MainActivity){
							HashMap<String,String> map = new HashMap<String, String>();
							// Analytics value is "position_tid", e.g. row 3 of thread 881 gives
							// "3_881"; it is sent only from MainActivity.
							map.put(mContext.getResources().getString(R.string.coolyou_postid), String.valueOf(position)+"_"+mHotPostList.get(position).tid);
							MobclickAgent.onEvent(mContext, "PostContentRecomment", map);						}
						// Every host opens the detail screen, with or without analytics.
						loadUrlAddress(view);
					}
			});
			
		}
		private void loadUrlAddress(View view){
	   		 // Position comes from the id set in blockContentViewClick.
	   		 mpostion=Integer.valueOf(view.getId());
	   		 // The row's counter views are kept so setExcellentNum and setCommentNum can update
	   		 // this row later without a rebind.
	   		 mExcellentTextView = (TextView)view.findViewById(R.id.postexellent);
	   		 mCommentTextView = (TextView)view.findViewById(R.id.postcomment_new);
	   	     Intent intent = new Intent();
	   	     // If reading the entry fails, for example because the list changed size since
	   	     // binding, the error is logged and no activity starts.
	   	     try{
	   	     mUrl=mHotPostList.get(mpostion).thread_url;
	   	     mBlockName=mHotPostList.get(mpostion).subject;
	   	     mTid=mHotPostList.get(mpostion).tid;
	         mFid=mHotPostList.get(mpostion).fid;
	         // The detail screen gets the thread URL, subject, thread id and board id under these
	         // extra keys.
	         intent.putExtra("urladdress",mUrl);
	         intent.putExtra("blockname",mBlockName);
	         intent.putExtra("tid",mTid);
	         intent.putExtra("fid",mFid);
	         intent.setClass(mContext, PostFinalActivity.class);
	     	 mContext.startActivity(intent);
	   	     }catch(Exception e)
	   	     {
	   		   e.printStackTrace();
	   		   Log.d("out of bound","exception");
	   	     }
		}
		
  /**
  * 下载帖子图标
  */
	@SuppressLint("NewApi")
	public void downloadThumbImage(ViewHolder viewHolder,int position)
     {
		// All values are read and parsed before any text is set; an exception anywhere is logged
		// and the row keeps the texts its recycled view already had.
		try{
    	   //头像状态
		   String mstutas=getHotPostList().get(position).avatarstatus;
	       String mHeadImageUrl = getHotPostList().get(position).authorimg;
	       String  mHotPostName= getHotPostList().get(position).username;
	       String mHotPostUpdate= getHotPostList().get(position).dateline;
	       String mHotPostTitle= getHotPostList().get(position).subject;
	       // Title and body pass through the same FileTypeUtil character handling, and the body
	       // also through replaceBlank.
	       mHotPostTitle = FileTypeUtil.dealWithSpecialChar(mHotPostTitle);
           String mHotPostContext=getHotPostContent(position);
           mHotPostContext = FileTypeUtil.replaceBlank(FileTypeUtil.dealWithSpecialChar(mHotPostContext));
           // Body becomes a span with replacements for matches of ExpressionUtil.mRegexExpress.
           SpannableString mSpanHotContent=ExpressionUtil.getExpressionString(mContext,mHotPostContext,ExpressionUtil.mRegexExpress);
           String postAttImageUrl1 = getImageOne(position);
           String postAttImageUrl2 = getImageTow(position);
           String postByCheck= getHotPostList().get(position).views;
           // Each counter must be an integer string; Integer.parseInt throws on null or
           // non-numeric text, which aborts the whole bind into the catch.
           postByCheck = Util.convertNum(Integer.parseInt(postByCheck));
           String postByComment= getHotPostList().get(position).replies;
           postByComment = Util.convertNum(Integer.parseInt(postByComment));
           String postByExellent= getHotPostList().get(position).recommend_add;
           postByExellent = Util.convertNum(Integer.parseInt(postByExellent));
           int recommentFlag = getHotPostList().get(position).recomment_flag;
           Bitmap bit = null;
                // An avatar is loaded only when its URL is non-empty and avatarstatus is not "0";
                // otherwise the default avatar is shown.
                if(!("".equals(mHeadImageUrl))&&!("0".equals(mstutas))){
			           if(mContext instanceof MainActivity){
			        	   // During a fling only the cache is asked; a miss shows the default
			        	   // avatar instead of starting a load.
			        	   if(stateFling){
			        		   bit=((MainActivity)mContext).appState.mBlockImages.getDisplayImageCache(mHeadImageUrl,new ImageViewAware(viewHolder.hotPostHeaderImage));
							   if(bit == null){
								   if(mLocatbitmap != null){
									   viewHolder.hotPostHeaderImage.setImageBitmap(mLocatbitmap);
									}
							   }else{
								   viewHolder.hotPostHeaderImage.setImageBitmap(bit);
							   }
			        	   }else{
			        		   ((MainActivity)mContext).appState.mBlockImages.SynDisplayImage(mHeadImageUrl,new ImageViewAware(viewHolder.hotPostHeaderImage));
			        	   }
				    }
				    // Same avatar logic for the profile host; any other host leaves the avatar
				    // view as it was.
				    if(mContext instanceof FansInfoActivity){
						if(stateFling){
							bit=((FansInfoActivity)mContext).appState.mBlockImages.getDisplayImageCache(mHeadImageUrl,new ImageViewAware(viewHolder.hotPostHeaderImage));
						   if(bit == null){
							   if(mLocatbitmap != null){
								   viewHolder.hotPostHeaderImage.setImageBitmap(mLocatbitmap);
								}
						   }else{
							   viewHolder.hotPostHeaderImage.setImageBitmap(bit);
						   }
		        	    }else{
		        		   ((FansInfoActivity)mContext).appState.mBlockImages.SynDisplayImage(mHeadImageUrl,new ImageViewAware(viewHolder.hotPostHeaderImage));
		        	    }
					 }
                }else{
                	// With the default avatar released by clearBitmapImage, the view keeps its
                	// previous image.
                	if(mLocatbitmap != null){
                		viewHolder.hotPostHeaderImage.setImageBitmap(mLocatbitmap);
                	}
                }
                 // Visibility is reset first because a recycled row may have had this view hidden.
                 viewHolder.attachmentImageOne.setVisibility(View.VISIBLE);
                 // When Util.isShownImage is false, both attachment views are hidden.
                 if(Util.isShownImage()){
                 	// Empty values and values starting with "#" hide the first attachment.
                 	if("".equals(postAttImageUrl1)|| postAttImageUrl1.startsWith("#")){
                 		viewHolder.attachmentImageOne.setVisibility(View.GONE);
                 	}else if(!("".equals(postAttImageUrl1))&&postAttImageUrl1.indexOf("#")==0&&FileTypeUtil.isImageEx(postAttImageUrl1)){
                 		if(mContext instanceof MainActivity){
                 			if(stateFling){
                 				bit =((MainActivity)mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl1.substring(1),new ImageViewAware(viewHolder.attachmentImageOne));
                 				if(bit == null){
                 					if(mcontentLocatbitmap != null){
                 						viewHolder.attachmentImageOne.setImageBitmap(mcontentLocatbitmap);
                 					}
                 				}else{
                 					viewHolder.attachmentImageOne.setImageBitmap(bit);
                 				}
                 			}else{
                 				((MainActivity)mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl1.substring(1),new ImageViewAware(viewHolder.attachmentImageOne));
                 			}
                 		}
                 		if(mContext instanceof FansInfoActivity){
                 			if(stateFling){
                 				bit =((FansInfoActivity)mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl1.substring(1),new ImageViewAware(viewHolder.attachmentImageOne));
                 				if(bit == null){
                 					if(mcontentLocatbitmap != null){
                 						viewHolder.attachmentImageOne.setImageBitmap(mcontentLocatbitmap);
                 					}
                 				}else{
                 					viewHolder.attachmentImageOne.setImageBitmap(bit);
                 				}
                 			}else{
                 				((FansInfoActivity)mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl1.substring(1),new ImageViewAware(viewHolder.attachmentImageOne));
                 			}
                 		}
                 	}else if(!("".equals(postAttImageUrl1))&&FileTypeUtil.isImageEx(postAttImageUrl1)){
                 		// A plain URL with an image extension is loaded; during a fling only the
                 		// cache is asked and a miss shows the placeholder.
                 		if(mContext instanceof MainActivity){
                 			if(stateFling){
                 				bit =((MainActivity)mContext).appState.mBlockImages.getDisplayImageCache(postAttImageUrl1,new ImageViewAware(viewHolder.attachmentImageOne));
                 				if(bit == null){
                 					if(mcontentLocatbitmap != null){
                 						viewHolder.attachmentImageOne.setImageBitmap(mcontentLocatbitmap);
                 					}
                 				}else{
                 					viewHolder.attachmentImageOne.setImageBitmap(bit);
                 				}
                 			}else{
                 				((MainActivity)mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl1,new ImageViewAware(viewHolder.attachmentImageOne));
                 			}
                 		}
                 		if(mContext instanceof FansInfoActivity){
                 			if(stateFling){
                 				bit =((FansInfoActivity)mContext).appState.mBlockImages.getDisplayImageCache(postAttImageUrl1,new ImageViewAware(viewHolder.attachmentImageOne));
                 				if(bit == null){
                 					if(mcontentLocatbitmap != null){
                 						viewHolder.attachmentImageOne.setImageBitmap(mcontentLocatbitmap);
                 					}
                 				}else{
                 					viewHolder.attachmentImageOne.setImageBitmap(bit);
                 				}
                 			}else{
                 				((FansInfoActivity)mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl1,new ImageViewAware(viewHolder.attachmentImageOne));
                 			}
                 		}
                 	}else{
                 		// Values that are not image files keep the view visible with the
                 		// placeholder.
                 		if(mcontentLocatbitmap != null){
                 			 viewHolder.attachmentImageOne.setImageBitmap(mcontentLocatbitmap);
                 		}
                 	}
                 }else{
                	 viewHolder.attachmentImageOne.setVisibility(View.GONE);
                }
                 
                 // The second attachment follows the same rules as the first.
                 viewHolder.attachmentImageTwo.setVisibility(View.VISIBLE);
                if(Util.isShownImage()){
                	// Empty values and values starting with "#" hide the second attachment.
                	if("".equals(postAttImageUrl2)|| postAttImageUrl2.startsWith("#")){
                		viewHolder.attachmentImageTwo.setVisibility(View.GONE);
                	}else if(!("".equals(postAttImageUrl2))&&postAttImageUrl2.indexOf("#")==0&&FileTypeUtil.isImageEx(postAttImageUrl2)){
                		if(mContext instanceof MainActivity){
                			if(stateFling){
                				bit =((MainActivity)mContext).appState.mBlockImages.getDisplayImageCache(postAttImageUrl2.substring(1),new ImageViewAware(viewHolder.attachmentImageTwo));
                				if(bit == null){
                					if(mcontentLocatbitmap != null){
                						viewHolder.attachmentImageTwo.setImageBitmap(mcontentLocatbitmap);
                					}
                				}else{
                					viewHolder.attachmentImageTwo.setImageBitmap(bit);
                				}
                			}else{
                				((MainActivity)mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl2.substring(1),new ImageViewAware(viewHolder.attachmentImageTwo));
                			}
                		}
                		if(mContext instanceof FansInfoActivity){
                			if(stateFling){
                				bit =((FansInfoActivity)mContext).appState.mBlockImages.getDisplayImageCache(postAttImageUrl2.substring(1),new ImageViewAware(viewHolder.attachmentImageTwo));
                				if(bit == null){
                					if(mcontentLocatbitmap != null){
                						viewHolder.attachmentImageTwo.setImageBitmap(mcontentLocatbitmap);
                					}
                				}else{
                					viewHolder.attachmentImageTwo.setImageBitmap(bit);
                				}
                			}else{
                				((FansInfoActivity)mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl2.substring(1),new ImageViewAware(viewHolder.attachmentImageTwo));
                			}
                		}
                	}else if(!("".equals(postAttImageUrl2))&&FileTypeUtil.isImageEx(postAttImageUrl2)){
                		// As for the first attachment: cache only while flinging, full load
                		// otherwise.
                		if(mContext instanceof MainActivity){
                			if(stateFling){
                				bit =((MainActivity)mContext).appState.mBlockImages.getDisplayImageCache(postAttImageUrl2,new ImageViewAware(viewHolder.attachmentImageTwo));
                				if(bit == null){
                					if(mcontentLocatbitmap != null){
                						viewHolder.attachmentImageTwo.setImageBitmap(mcontentLocatbitmap);
                					}
                				}else{
                					viewHolder.attachmentImageTwo.setImageBitmap(bit);
                				}
                			}else{
                				((MainActivity)mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl2,new ImageViewAware(viewHolder.attachmentImageTwo));
                			}
                		}
                		if(mContext instanceof FansInfoActivity){
                			if(stateFling){
                				bit =((FansInfoActivity)mContext).appState.mBlockImages.getDisplayImageCache(postAttImageUrl2,new ImageViewAware(viewHolder.attachmentImageTwo));
                				if(bit == null){
                					if(mcontentLocatbitmap != null){
                						viewHolder.attachmentImageTwo.setImageBitmap(mcontentLocatbitmap);
                					}
                				}else{
                					viewHolder.attachmentImageTwo.setImageBitmap(bit);
                				}
                			}else{
                				((FansInfoActivity)mContext).appState.mBlockImages.DisplayContentImage(postAttImageUrl2,new ImageViewAware(viewHolder.attachmentImageTwo));
                			}
                		}
                	}else{
                		// Values that are not image files show the placeholder.
                		if(mcontentLocatbitmap != null){
                			viewHolder.attachmentImageTwo.setImageBitmap(mcontentLocatbitmap);
                		}
	            	}
                }else{
                	viewHolder.attachmentImageTwo.setVisibility(View.GONE);
                }
                 //收藏状态
                 if(recommentFlag ==1){
                 	// Flag 1 means recommended and shows the pressed drawable; it is set as the
                 	// background, while the response handler sets the image resource.
                 	viewHolder.hotPostByExellentImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.coolyou_postexellent_press));
                 }else{
                 	viewHolder.hotPostByExellentImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.coolyou_postexellent));
                 }
	            // Text fields are set last, after every parse above has succeeded.
	            viewHolder.hotPostUserName.setText(mHotPostName);
	            viewHolder.hotPostSendPostTime.setText(mHotPostUpdate);
	            viewHolder.hotPostTitle.setText(mHotPostTitle);
	            viewHolder.hotPostContent.setText(mSpanHotContent);
	            //查看
	            viewHolder.hotPostByCheck.setText(postByCheck);
	            //评论
	            viewHolder.hotPostByComment.setText(postByComment);
	            //优秀回复信息
	            viewHolder.hotPostByExellent.setText(postByExellent);
		}catch(Exception e){
			Log.d(TAG, "result of server back is failure.");
            e.printStackTrace();
		}
    }
    
	/**
	 * Releases both placeholders; afterwards the null checks in downloadThumbImage skip them. A
	 * bitmap already recycled elsewhere keeps its reference.
	 */
	public void clearBitmapImage() {
		if (mLocatbitmap != null) {
			if (!mLocatbitmap.isRecycled()) {
				mLocatbitmap.recycle();
				mLocatbitmap = null;
			}
		}
		if (mcontentLocatbitmap != null) {
			if (!mcontentLocatbitmap.isRecycled()) {
				mcontentLocatbitmap.recycle();
				mcontentLocatbitmap = null;
			}
		}
	}
	@SuppressLint("NewApi")
	public boolean setExcellentNum() {
		boolean ret = false;
		// Guards the index; mpostion is 0 until a row is opened, so an empty or shrunken list
		// returns false.
		if (getHotPostList() != null && getHotPostList().size() > 0
				&& mpostion < getHotPostList().size()) {
			// Integer.valueOf throws on a non-numeric count, and nothing here catches it.
			int excelNum = Integer
					.valueOf(getHotPostList().get(mpostion).recommend_add);
			excelNum++;
			if (mExcellentTextView != null) {
				mExcellentTextView.setText(Util.convertNum(excelNum));
				getHotPostList().get(mpostion).recommend_add = String
						.valueOf(excelNum);
				ret = true;
				// The analytics event uses the same "position_tid" value as a row tap and is sent
				// only from MainActivity.
				if(mContext instanceof MainActivity){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(mContext.getResources().getString(R.string.coolyou_postid), String.valueOf(mpostion)+"_"+mHotPostList.get(mpostion).tid);
					MobclickAgent.onEvent(mContext, "PostExcellentRecomment",map);
				}	
			}
		}
		return ret;
	}

	/**
	 * Adds one to the reply count of the last opened row, e.g. "7" becomes "8" on screen and in
	 * the entry; returns false when no row was opened or no counter view was captured.
	 */
	public boolean setCommentNum() {
		boolean ret = false;
		if (getHotPostList() != null && getHotPostList().size() > 0
				&& mpostion < getHotPostList().size()) {
			// A non-numeric replies value throws out of this method.
			int commentNum = Integer
					.valueOf(getHotPostList().get(mpostion).replies);
			commentNum++;
			if (mCommentTextView != null) {
				if(mContext instanceof MainActivity){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(mContext.getResources().getString(R.string.coolyou_postid), String.valueOf(mpostion)+"_"+mHotPostList.get(mpostion).tid);
					MobclickAgent.onEvent(mContext, "PostCommentRecomment",map);
				}	
				mCommentTextView.setText(Util.convertNum(commentNum));
				getHotPostList().get(mpostion).replies = String
						.valueOf(commentNum);
				ret = true;
			}
		}
		return ret;
	}
	public boolean isStateFling() {
		return stateFling;
	}
	/**
	 * Only affects rows bound after the change; rows already on screen keep what they showed.
	 */
	public void setStateFling(boolean stateFling) {
		this.stateFling = stateFling;
	}
	
	/**
	 * Raw attachment values, which may be empty or start with "#"; downloadThumbImage decides how
	 * to show them.
	 */
	private String getImageOne(int pos){
	      return  getHotPostList().get(pos).attachmentimg_1;
	}
	
	private String getImageTow(int pos){
	      return  getHotPostList().get(pos).attachmentimg_2;
	}
	
	/**
	 * Raw message body, cleaned and converted to a span by downloadThumbImage.
	 */
	private String getHotPostContent(int position){
        return getHotPostList().get(position).message;
	}
}
