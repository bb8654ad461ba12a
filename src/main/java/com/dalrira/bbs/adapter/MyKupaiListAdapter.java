/*
 * Shows posts as a two-column grid: each list row holds two posts, so the row count is half the
 * post count rounded up. getView fills the left cell with post 2*position and the right cell with
 * post 2*position+1, or hides the right cell when that post does not exist. Tapping a post sends
 * message 70003 with its author and tid to the Handler passed in. Tapping the praise view sends a
 * "laud" request, and resultListener then updates the count and may send 70004. The praise click
 * and the response share mpostion and mExcellentTextView, so the response acts on the post tapped
 * most recently.
 */
package com.dalrira.bbs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.data.KupaiAsyncHttpClient;
import com.dalrira.bbs.entity.KupaiPostInfo;
import com.dalrira.bbs.image.AsynLoadImages;
import com.dalrira.bbs.image.MyNonImageViewAware;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.KupaiHelper;
import com.dalrira.bbs.util.StringUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.util.ViewUtil;
import com.dalrira.bbs.views.RoundImageView;
import com.dalrira.bbs.views.ScaleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class MyKupaiListAdapter extends ArrayListAdapter<KupaiPostInfo>{
	
	/**
	 * View-type constants: type is set to MAIN_TYPE in the constructor, and getView only builds
	 * rows for MAIN_TYPE; any other type returns convertView unchanged.
	 */
	private static final int COMMON_TYPE=1;
	private static final int MAIN_TYPE=2;

	private static final String TAG =  "MyKupaiListAdapter";
	/**
	 * Placeholder bitmap shown while an image loads, when it fails, or when a post has no image
	 * URL; clearBitmapImage recycles it and sets it to null.
	 */
	private Bitmap mLocatbitmap;
	private Context mContext;
	/**
	 * Praise text view from the most recent accepted praise tap; the response listener updates it
	 * through setExcellentNum.
	 */
	private TextView mExcellentTextView;
	private int pictureQuality = 100;
	private boolean stateFling = false;
	/**
	 * Row views keyed by row position; getView reuses these instead of convertView, and entries
	 * are only ever added here, so each row position is inflated once.
	 */
	private HashMap<Integer,View> viewMap = new HashMap<Integer, View>();
	private StringBuilder builder;
	private Handler mHandler;
	/**
	 * Index into mList of the post last acted on; written by the praise and avatar clicks and read
	 * later by setExcellentNum when the response arrives.
	 */
	private int mpostion;
	/**
	 * Read only in the constructor from the "myinfo" preferences, falling back to "unLogin", so it
	 * keeps the value from when the adapter was built.
	 */
	private String myUserID;
    private AsynLoadImages mBlockImages;
	/**
	 * URLs that have finished loading; onLoadingStarted skips the placeholder for these so an
	 * image loaded before is not replaced by the default bitmap.
	 */
	private HashSet<String> imgUrlMap;
	private ArrayList<KupaiPostInfo> mList;
	private int type;
	
	public MyKupaiListAdapter(Context context,ArrayList<KupaiPostInfo> list, Handler handler) {
		super(context);
		mContext    = context;
		mHandler    = handler;
		mList = list;
		//系统默认图片
		mLocatbitmap=ViewUtil.readBitMap(mContext,R.drawable.coolyou_kupai_default_loading);
		mBlockImages = new AsynLoadImages(context);
		imgUrlMap=new HashSet<String>();			
		type= MAIN_TYPE;
		myUserID =mContext.getSharedPreferences("myinfo", 0).getString("uid", "unLogin");
	}

	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	@Override
	public KupaiPostInfo getItem(int position) {
		// Indexes the post list directly, so here position is a post index, unlike the row
		// position used by getView and getCount.
		return (mList != null) ? mList.get(position) : null;
	}

	
	@Override
	public ArrayList<KupaiPostInfo> getList() {
		return mList;
	}

	@Override
	public void setList(ArrayList<KupaiPostInfo> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// 每行显示两项
		int listCount=0;
		if( getList() != null){
			int count = getList().size();
			// Example: 5 posts give 5/2 + 1 = 3 rows, and the third row has only a left cell.
			listCount= (count %2 == 0 ) ? count/2 : count/2 + 1;
		}
		return listCount;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int adapterType=type;
		switch (adapterType) {
		case MAIN_TYPE:
			ViewMainHolderParent mainParentHolder = null;
			// 每个位置的View缓存在viewMap中
			if (viewMap.containsKey(position) && viewMap.get(position) != null  ) {	
				convertView = viewMap.get(position);
				mainParentHolder = (ViewMainHolderParent) convertView.getTag();
			}else{
				mainParentHolder = new ViewMainHolderParent();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_kupai_listitem_my, null);
				// 容器
				mainParentHolder.leftItemLayout = (FrameLayout) convertView
						.findViewById(R.id.item_left);
				mainParentHolder.rightItemLayout = (FrameLayout) convertView
						.findViewById(R.id.item_right);
				
				mainParentHolder.leftChildHolder = new ViewMainHolder();
				mainParentHolder.rightChildHolder = new ViewMainHolder();
				
				//初始化View
				initHolderView(mainParentHolder.leftItemLayout,mainParentHolder.leftChildHolder);
				initHolderView(mainParentHolder.rightItemLayout,mainParentHolder.rightChildHolder);
				
				convertView.setTag(mainParentHolder); 
				viewMap.put(position, convertView);			
			}
			// Example: row 2 binds posts 4 and 5. Data and listeners are rebound on every call,
			// including cache hits.
			initMainViewData(mainParentHolder.leftChildHolder, position * 2);
			onMainClick(mainParentHolder.leftItemLayout, position * 2);
			// With an odd post count the last row's right cell is made INVISIBLE, which keeps its
			// space, so the left cell stays half-width.
			if ((position * 2 + 1) < getList().size()) {
			   mainParentHolder.rightItemLayout.setVisibility(View.VISIBLE);
			   initMainViewData(mainParentHolder.rightChildHolder, position * 2 + 1);
			   onMainClick(mainParentHolder.rightItemLayout, position * 2 + 1);	
		    }else {
		    	mainParentHolder.rightItemLayout.setVisibility(View.INVISIBLE);
			}
			break;		
		default:
			break;

		}
		return convertView;
	}

	
	/**
	 * 初始化Holder View
	 * */
	
	private void initHolderView(View parent,ViewMainHolder childHolder) {
		// 图片
		childHolder.iv_image = (ScaleImageView) parent
				.findViewById(R.id.iv_image);
		childHolder.userNameText = (TextView) parent.findViewById(R.id.user_name_text);
	}


	
	/**
	 * 点击事件
	 */
	void onCommonClick(ImageView img, TextView tv_text_left, int position) {

		// 图片点击事件
		img.setTag(position);
		tv_text_left.setTag(position);
		contentViewClick(img, position);
		// 优秀点击事件
		excellentNumClick(tv_text_left);
	}

	
	/**
	 * Stores the post index as the tag, then attaches the post click listener.
	 */
	void onMainClick(FrameLayout ll_left,  int position) {
		// 点击事件
		ll_left.setTag(position);
		// 帖子点击事件
		contentViewClick(ll_left, position);
	}
	
    /**
     * 点击优秀
     */
    private void excellentNumClick(final View text_praise_layout){
    	
    	// Praise is allowed only when logged in, when the post is not the user's own, and when
    	// recomment_flag is 0; each failed check shows its own dialog.
    	text_praise_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Util.isLogin(mContext)){
					mpostion = (Integer) text_praise_layout.getTag();
					if(!myUserID.equals(mList.get(mpostion).uid)){
						if(mList.get(mpostion).recomment_flag==0){
							mExcellentTextView = (TextView) text_praise_layout;
							String postId=mList.get(mpostion).tid;	
							// The request is sent and the view is updated right away, before any
							// response arrives.
							KupaiAsyncHttpClient mExcellentQuest = new KupaiAsyncHttpClient(true);
							mExcellentQuest.setOnSuccessListener(new resultListener());
							mExcellentQuest.kupaiPost(KupaiHelper.REQUEST_URL, KupaiHelper.getPraiseReqParams("laud",postId), FileTypeUtil.getCookies());   		
							mExcellentTextView.setBackgroundResource(R.drawable.coolyou_kupai_praise_sel);
							//更新赞数量
							String recommsum=String.valueOf(Integer.parseInt(mList.get(mpostion).recommend_add)+1);					
							mExcellentTextView.setText(recommsum);
							//显示点赞动画
							int[] location = new int[2];
							mExcellentTextView.getLocationOnScreen(location);
							// The popup is placed at the praise view's screen position and
							// dismissed 1000 ms later by a Handler created on the calling thread.
							LinearLayout floatView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.coolyou_kupai_excellent, null);
							final PopupWindow window = new PopupWindow(floatView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							window.setAnimationStyle(R.style.AnimationExcllent_kupai);
							window.setFocusable(false);
							window.update();
							window.showAtLocation(mExcellentTextView, Gravity.NO_GRAVITY, location[0],location[1]);	
							new android.os.Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									window.dismiss();
								}
							}, 1000);
							// Marks the post as praised locally, so a second tap shows the
							// already-praised dialog without sending another request.
							mList.get(mpostion).recomment_flag=1;
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(mContext.getResources().getString(R.string.coolyou_postid), postId);
							MobclickAgent.onEvent(mContext, "kupaiItemExc", map);
						}else{FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_have_praise);}
					}else{FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_no_praise);}
				}else{
					FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_reply_notlogin);
				}
			}
		});
    }
    
    
    /**
     * 点击用户头像
     */
    private void userImgClick(RoundImageView userNameOutImg) {
    	
    	userNameOutImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the post index in mList, set by whoever attaches this listener.
				mpostion =(Integer) v.getTag();//就是个position，无需点赞判断
				String usedId=mList.get(mpostion).uid;
				// Without network only a toast is shown; otherwise FansInfoActivity opens with the
				// post author's uid as the "uid" extra.
				if (!FileTypeUtil.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error,Toast.LENGTH_SHORT).show();				
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(mContext.getResources().getString(R.string.coolyou_postid), mList.get(mpostion).tid);
					MobclickAgent.onEvent(mContext, "kupaiItemUser", map);
					Intent intent = new Intent();
					intent.setClass(mContext, FansInfoActivity.class);
					intent.putExtra("uid",usedId);
					mContext.startActivity(intent);
					
				}
				

			}
    	});

		
    }    

	class ViewCommonHolder {
		ScaleImageView iv_image; // 图片
		TextView tv_text; // 内容
		TextView tv_text_praise; //点赞数
	}

    class ViewMainHolder {
		ScaleImageView iv_image; // 图片
		TextView userNameText;//评语
		ImageView itemLeftImg;//左侧倒V
		ImageView itemRightImg;//右侧倒V
	}
    
    class ViewMainHolderParent {
    	FrameLayout leftItemLayout;// 左侧容器
    	FrameLayout rightItemLayout;// 右侧容器
    	ViewMainHolder leftChildHolder;// 左边holder
    	ViewMainHolder rightChildHolder;// 右边holder
	}
    
    /**
     * Handles the praise response: result "0" means already praised, "1" means accepted, and "2"
     * means not allowed; any other value shows the server message.
     */
    class resultListener implements KupaiAsyncHttpClient.OnResultListener {
        //成功返回数据接口
        @Override
		public void onSuccess(int httpCode, Header[] headers, byte[] responseBody) {
			String excellentInfo = new String(responseBody);
			// An empty body is ignored; malformed JSON or a missing field throws and is only
			// printed by the catch below.
			if (!excellentInfo.equals("")) {
				try {		
					JSONObject jsonObj = new JSONObject(excellentInfo);			
					String message = jsonObj.getString("message");
					String result = jsonObj.getString("result");
					Log.d(TAG,message);
					if(result.equals("0")){
						FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_have_praise);	
						// isSelected marks the view as already settled, and setExcellentNum(false)
						// only selects it without changing the number.
						if(!mExcellentTextView.isSelected()){
							if(setExcellentNum(false)){
								Message mMsg = mHandler
										.obtainMessage();
								// Message 70004 is sent only when setExcellentNum succeeds, that
								// is, when the index is in range and the view exists.
								mMsg.what = 70004;
								mHandler.sendMessage(mMsg);	
							}
						}	
		
					}else if(result.equals("1")){
						if(setExcellentNum(true)){
							Message mMsg = mHandler
									.obtainMessage();
							mMsg.what = 70004;
							mHandler.sendMessage(mMsg);	
						}
						
					}else if(result.equals("2")){
						FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_kupai_no_praise);	
					}else{
						FileTypeUtil.showMsgDialogBottom(mContext, message);
					}						
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		//失败返回接口
		@Override
		public void onFailure(int httpCode, Header[] headers,
				byte[] responseBody, Throwable error) {			
		}
	}
    
    
    
    
    /**
     * Returns true only when the list is non-empty, mpostion is in range, and mExcellentTextView
     * is set. Example: recommend_add "7" with isChange true sets the text to "8" and stores "8".
     */
    private boolean setExcellentNum(boolean isChange) {
		// 设置优秀数

    	boolean ret = false;
		if (getList() != null && getList().size() > 0 && mpostion < getList().size() ) {
			
			// Integer.valueOf throws on a non-numeric count; from onSuccess that exception lands
			// in its catch.
			int excelNum = Integer.valueOf(getList().get(mpostion).recommend_add)+1;		
			if (mExcellentTextView != null) {			
				if (isChange) {
					mExcellentTextView.setText(excelNum + "");
					getList().get(mpostion).recommend_add = String.valueOf(excelNum);					
				}
				mExcellentTextView.setSelected(true);
				ret = true;
			}		
		}
		return ret;
	}
    
    /**
     * Each cell is half the device width and 140 dp tall; the size is set on the view before
     * loading so the thumbnail URL and the decode size match the cell.
     */
    public void initMainViewData(ViewMainHolder child,int position){
   		try {
	        KupaiPostInfo itemInfo=getList().get(position);
	    	
	   	    int width=Util.getDeviceWidth(mContext);
   		    int curWidth=width/2;
   		    int curHeight=Util.dip2px(mContext, 140);;
 		    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(curWidth,curHeight);
   		    child.iv_image.setLayoutParams(lp);
   		    child.iv_image.setImageWidth(curWidth);
   		    child.iv_image.setImageHeight(curHeight);
   		    if(!StringUtil.isNullOrEmpty(itemInfo.imgurl)){
   				// Builds a thumbnail URL for the cell size and pictureQuality. An empty result
   				// shows the no-image drawable, while an empty imgurl shows the default bitmap
   				// instead.
   				String url=KupaiHelper.KuyunCreateBreviary(mContext,itemInfo.imgurl,curWidth,curHeight,pictureQuality,true);
  	  			if(!StringUtil.isNullOrEmpty(url)){
  	    			mBlockImages.DisplaySpecialImage(url, new MyNonImageViewAware(child.iv_image,new ImageSize(curWidth, curHeight),ViewScaleType.CROP),new ImageLoadingListener() {				
  	  						@Override
  	  						public void onLoadingStarted(String imageUri, View view) {
  	  							if (view != null) {
  	  							   // The placeholder is shown only for URLs not yet in imgUrlMap.
  	  							   if (imageUri.equals("") ||  !imgUrlMap.contains(imageUri) ) {
  	  								   ((ScaleImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
  	  								   ((ScaleImageView)view).setImageBitmap(mLocatbitmap);
  	  							    }
  	  							}	
  	  						}					
  							@Override
  							public void onLoadingFailed(String imageUri, View view,
  									FailReason failReason) {
  								if (view != null) {
  									  ((ScaleImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
  									  ((ScaleImageView)view).setImageBitmap(mLocatbitmap);
  								}
  							}			
  							@Override
  							public void onLoadingComplete(String imageUri, View view,
  									Bitmap loadedImage,LoadedFrom loadedFrom, Drawable drawable) {
  								// The URL is recorded even when loadedImage is null.
  								imgUrlMap.add(imageUri);
  								if(view!=null && null!=loadedImage){
  						  		    ((ScaleImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
  								   ((ScaleImageView)view).setImageBitmap(loadedImage);
  						    	  }	
  							}
  							@Override
  							public void onLoadingCancelled(String imageUri, View view) {
  							}
  						});
  	    			}else{
  	    		 	  	child.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
  		  	    		child.iv_image.setImageResource(R.drawable.qiku_no_image);
  					}
   		    	}else{
   	   			child.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
   	    		child.iv_image.setImageBitmap(mLocatbitmap);
   		    	}
   		    
   	   			child.userNameText.setText(itemInfo.description);

		} catch (Exception e) {
			e.printStackTrace();
		}	
    }
    
	 /**
		 * 点击帖子 
		 */
		void contentViewClick(View mPostView, final int pos){		
			
			// The listener captures pos when it is bound and sends 70003 with arg1 = pos and a
			// bundle holding "author" and "tid".
			mPostView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String postId=mList.get(pos).tid;					
					String author=mList.get(pos).author;
					Message mMsg = mHandler
							.obtainMessage();
					mMsg.what = 70003;
					mMsg.arg1 = pos;				
					Bundle bundle=new Bundle();
					bundle.putString("author", author);
					bundle.putString("tid", postId);
					mMsg.setData(bundle);
					mHandler.sendMessage(mMsg);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(mContext.getResources().getString(R.string.coolyou_postid), postId);
					MobclickAgent.onEvent(mContext, "kupaiItemImg", map);
				}
			});
	
		}	
		
		/**
		 * 清理本地缓存
		 */
		public void clearBitmapImage() {
			if (mLocatbitmap != null && !mLocatbitmap.isRecycled()) {
				mLocatbitmap.recycle();;
				mLocatbitmap = null;
			}
		}
		/**
		 * pictureQuality is passed to the thumbnail URL builder, so a change affects only cells
		 * bound afterwards.
		 */
		public int getPictureQuality() {
			return pictureQuality;
		}

		public void setPictureQuality(int pictureQuality) {
			this.pictureQuality = pictureQuality;
		}
		
		
		public boolean isStateFling() {
			return stateFling;
		}

		public void setStateFling(boolean stateFling) {
			this.stateFling = stateFling;
		}

		/**
		 * Reuses one StringBuilder, clearing it on each call. It returns the fans text, grade text
		 * and groupType separated by two spaces, or "" for a null post; a non-numeric fansNum
		 * throws NumberFormatException.
		 */
		private String  getUserInfoStr(KupaiPostInfo userInfo) {
			String ret = "";
			if (userInfo != null) {
				if (builder == null) {
					builder = new StringBuilder();
				} else {
					builder.delete(0, builder.length());
				}  
	            String strFansNum = Util.convertNum(Integer.parseInt(userInfo.fansNum));
	            builder.append(mContext.getResources().getString(R.string.coolyou_kupai_fans,strFansNum)).append("  ").append(mContext.getResources().getString(R.string.coolyou_kupai_grade,userInfo.userGrade)).append("  ").append(userInfo.groupType);
				ret = builder.toString();
			}
			return ret;
		}
        


}
