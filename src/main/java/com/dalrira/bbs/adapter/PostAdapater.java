/*
 * Binds one page of a forum thread to a list, one row per floor. When the activity's low page
 * cursor is zero, row 0 is the opening post's header and the next rows each show one chunk of the
 * opening post's content. All later rows are reply floors. getTotalItems sets the row count, and
 * both getItemViewType and getView turn a row position into a floor index using getListItemsNum of
 * floor 0. Each floor's content becomes a vertical layout of HTML text views and image views
 * loaded by the app-wide image loader. Clicks open a profile, editor, letter, login or image
 * browser screen, or send a reply request to the handler. Several paths cast the context to
 * PostFinalActivity2, so the adapter must be created with that activity.
 */
package com.dalrira.bbs.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.nostra15.universalimageloader.core.imageaware.ImageNonViewAware;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.activity.KupaiImageBroserActivity;
import com.dalrira.bbs.activity.LetterContentActivity;
import com.dalrira.bbs.activity.LoginActivity;
import com.dalrira.bbs.activity.PostFinalActivity2;
import com.dalrira.bbs.activity.VersionIntroActivity;
import com.dalrira.bbs.activity.SendPostActivity;
import com.dalrira.bbs.entity.ConcreteContent;
import com.dalrira.bbs.entity.ContentImage;
import com.dalrira.bbs.entity.ContentText;
import com.dalrira.bbs.entity.ContentType;
import com.dalrira.bbs.entity.PostContentInfo.PostFloorInfo;
import com.dalrira.bbs.service.NetWorkImageGetter;
import com.dalrira.bbs.service.PostLinkMovementMethod;
import com.dalrira.bbs.service.PostTagHandler;
import com.dalrira.bbs.util.PostUtil;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PostAdapater extends BaseAdapter {

    public static final int RESET_HTML_CONTENT = 0x377;

    /**
     * Floors of the current page. On the first page, element 0 is the opening post, and every
     * row-to-floor mapping indexes into this list.
     */
    private List<PostFloorInfo> mFloorList = null;
    /**
     * Holds the floor whose reply button was pressed last; the same object is sent as the handler
     * message's obj.
     */
    private PostFloorInfo savedFloorInfo = null;
    private Context mContext;
    private String postTid;
    /**
     * Row count returned by getCount. It changes only through setTotalNum, so replacing the list
     * alone leaves the old count in place.
     */
    private int num;
    /**
     * Read by getTotalItems: only page 1 recomputes how many rows the opening post spans.
     */
    private int pageIndex = 1;
    /**
     * Passed to Util.setFontSize for the header title. Nothing in this class changes it from 1.
     */
    private int fontsize = 1;
    private Handler mHandler;
    /**
     * Picture mode read once, in the constructor. The value "3" makes getImageView load an empty
     * url instead of the image url.
     */
    private String imgMode;
    /**
     * Holders of the row bound most recently. getView reassigns them on every call, so they carry
     * no state from one row to the next.
     */
    private LouzhuViewHolder louzhuHolder = null;
    private FloorViewHolder floorHolder = null;
    private ContentHolder contentHolder = null;
    /**
     * Opening post, set when the header row is bound. initFloorData compares each floor's author
     * with it, and leaves the position label unchanged while it is still null.
     */
    private PostFloorInfo louzhuInfo;
    private CoolYouAppState appState = null;
	
    /**
     * View type ids returned by getItemViewType. getViewTypeCount must stay larger than the
     * biggest of them, 4.
     */
    private static final int LOUZHU_HEAD = 3;
    private static final int LOUZHU_CONTENT = 2;
    private static final int FLOOR_TYPE = 4;
    
    /**
     * Default avatar decoded by initFloorData for each floor without an avatar. Each decode
     * replaces the previous reference, and clearBitmapImage recycles only the latest one.
     */
    private Bitmap mLocatbitmap;
    /**
     * Rows taken by the opening post on page 1: one header plus one row per content chunk. Zero
     * means no such span, so every row is a plain floor.
     */
    private int saveLouZhuNum;
    private static final String INFO_PREF_NAME = "myinfo";
    /**
     * Floor rows cached by row position. getView reuses them for the same position instead of the
     * recycled convertView.
     */
    private HashMap<Integer, View> viewMap = new HashMap<Integer,View>();
	/**
	 * Content of the opening post, overwritten each time a content row is bound.
	 */
	private ConcreteContent wholeFloorContent;

    /**
     * Views of one opening-post content row: the chunk's container, the source line shown on the
     * last chunk, and a divider that is always hidden.
     */
    static class ContentHolder {
        public TextView fromText;
        public LinearLayout contentLayout;
        public ImageView bomDivide;
    }
    
    static class LouzhuViewHolder {
        public RoundImageView LouzhuUserImg;
        public RelativeLayout LouzhuHeadLayout;
        public TextView LouzhuUserName;
        public TextView LouzhuPostTime;
        public TextView LouzhuTitle;
        public TextView LouzhuCollection;
        public TextView sendLetter;
        public ImageView contentEdit;
        public ImageView postImg;
        public ImageView postReplyImg;
        public ImageView vipImg;
        public ImageView honorImg;
        public ImageView testImg;
        public TextView groupTV;
        public ImageView groupImg;
  }
    
    static class FloorViewHolder {
        public RoundImageView FloorUserImg;
        public ImageView TopDivide;
        public TextView FloorUserName;
        public TextView FloorPosition;
        public TextView FloorComeFromTx;
        public TextView FloorReplayBtn;
        public TextView FloorReplayTime;
        public LinearLayout ReplyFloorLayout;
        public LinearLayout FloorContentLayout;
        public ImageView vipImg;
        public ImageView honorImg;
        public ImageView testImg;
        public TextView groupTV;
        public ImageView groupImg;
   }
    
    /**
     * pageIndex must be assigned before setTotalNum runs, because getTotalItems decides from it
     * whether to compute the opening post's row span.
     */
    public PostAdapater(Context context, List<PostFloorInfo> FloorList, Handler handler,
                        String TID, int page) {
        mContext = context;
        mFloorList = FloorList;
        mHandler = handler;
        postTid = TID;
        pageIndex = page;
        imgMode = Util.getPictureMode(mContext);
        setTotalNum(mFloorList, false);
        appState = CoolYouAppState.getInstance();
    }

    /**
     * Only swaps the list: num is not recomputed, so call setTotalNum afterwards or getCount keeps
     * the old size.
     */
    public void setFloorList(List<PostFloorInfo> FloorList) {
        mFloorList = FloorList;
    }

    /**
     * With replyInsert true, the opening post span saved by an earlier call is kept rather than
     * recomputed from floor 0, even on page 1.
     */
    public void setTotalNum(List<PostFloorInfo> mFloorList, boolean replyInsert) {
        num = getTotalItems(mFloorList, replyInsert);
    }

    public void setPageIndex(int page) {
        pageIndex = page;
    }

    /**
     * The cast requires the context to be PostFinalActivity2. A zero cursor selects the layout
     * with the header and content rows.
     */
    private boolean checkLowPageCursorIsZero() {
        return (0 == ((PostFinalActivity2) mContext).getlowPageCursor());
    }

 @Override
    public int getCount() {
        return num;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Example with a nonzero cursor: every row is a floor. With a zero cursor and a first floor of
     * 2 chunks: row 0 is the header, rows 1 and 2 are content, and rows 3 and above are floors.
     */
    @Override
    public int getItemViewType(int position) {
    	int viewType = FLOOR_TYPE;
    	if(!checkLowPageCursorIsZero()){
    		viewType = FLOOR_TYPE;
    	}else if(position == 0){
    		viewType = LOUZHU_HEAD;
    	}else if(position > 0 && position <= getListItemsNum(mFloorList.get(0))){
    		viewType = LOUZHU_CONTENT;
    	}
    	return viewType;
    }
    
    /**
     * ListView requires every returned type to be below this count; the largest type used is
     * FLOOR_TYPE, 4.
     */
    @Override
    public int getViewTypeCount() {
    	return 7;
    }
    
    @Override
    public boolean isEnabled(int position) {
    	//正常显示第一页时，第一个条目不可以点击
    	boolean enabled = true;
    	if (position == 0 && checkLowPageCursorIsZero()) {
    		enabled = false;
		}
    	return enabled;
    }
    

    /**
     * Dispatches on the row type. Header and content rows reuse convertView when its tag has the
     * matching holder type, while floor rows come from viewMap.
     */
    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
    	int postion = index;
    	int viewType = getItemViewType(postion);
    	// firstFloorChunks is the first floor's chunk count. It is both the index of the last content row and
    	// the offset between row and floor index.
    	int firstFloorChunks = (mFloorList==null)?0:getListItemsNum(mFloorList.get(0));
    	switch (viewType) {
        	
		case LOUZHU_HEAD:
			// The tag check keeps a recycled view built for another row type from being cast to
			// the header holder; initLouZhuHeadLayout sets the tag on a new view.
			if (convertView != null && convertView.getTag() instanceof LouzhuViewHolder ) {
				louzhuHolder = (LouzhuViewHolder) convertView.getTag();
			}else{
				louzhuHolder = new LouzhuViewHolder();
				convertView = (LinearLayout)LayoutInflater.from(mContext)
						   .inflate(R.layout.coolyou_normal_post_header_info, null);
				initLouZhuHeadLayout(louzhuHolder, convertView);
			}
			initLouzhuData(louzhuHolder);
			  break;
		case LOUZHU_CONTENT:
			if (convertView != null && convertView.getTag() instanceof ContentHolder) {
				contentHolder = (ContentHolder)convertView.getTag();
				// A reused content row still holds its previous chunk, so it is emptied before the
				// new chunk is added.
				contentHolder.contentLayout.removeAllViews();
			}else {
				contentHolder = new ContentHolder();
				convertView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.coolyou_postcontent_split, null);
				initLouzhuLayout(contentHolder, convertView);
				convertView.setTag(contentHolder);
			}
			  
			contentHolder.bomDivide.setVisibility(View.GONE);
			
			PostFloorInfo info = mFloorList.get(0);
			wholeFloorContent = info.contents;
			try {
				// Row 1 shows chunk 0, hence position - 1. A NullPointerException from missing
				// content is caught below and leaves the row without a chunk.
				ConcreteContent divideContent = PostUtil.divideContent(wholeFloorContent).get(postion - 1);
				contentHolder.contentLayout.addView(formContentLayout(mContext, divideContent, wholeFloorContent));
				// Only the last content row shows the source line. With 2 chunks, that is row 2.
				if(postion == firstFloorChunks){
					contentHolder.fromText.setVisibility(View.VISIBLE);
					String from = info.moblieFrom;
					String version = info.mobileVersion;
					// With a mobile version, the line reads "from" plus device and version in
					// brackets; without one, a fixed string is used.
					if(!TextUtils.isEmpty(version)){
						contentHolder.fromText.setText("来自"+from+"("+version+")");
					}else{
						contentHolder.fromText.setText("来自360手机社区PC端"); 
						
					}
				} else {
					contentHolder.fromText.setVisibility(View.GONE);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			 
		    break;

		case FLOOR_TYPE:
			// Reuse goes by row position, not by the view ListView offers. The cached row's
			// content container is emptied before it is rebound.
			if (viewMap.containsKey(index) && viewMap.get(index) != null) {
				convertView = viewMap.get(index);
				floorHolder = (FloorViewHolder) convertView.getTag();
				floorHolder.FloorContentLayout.removeAllViews();
			} else {
				floorHolder = new FloorViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_postcontent_floor_item, null);
				initFloorLayout(convertView, floorHolder);
				viewMap.put(index, convertView);
			}
			
			// The header and the chunk rows together span firstFloorChunks + 1 rows for floor 0.
			// Example: with 2 chunks, row 3 maps to floor 1. With a nonzero cursor, the row is the
			// floor index itself.
			if(checkLowPageCursorIsZero() && (index - firstFloorChunks) >= 0){
				initFloorData(floorHolder,index - firstFloorChunks);
			}else{
				initFloorData(floorHolder,index);
			}
			break;
		}
        return convertView;
    }

	private void initLouZhuHeadLayout(LouzhuViewHolder holder, View convertView) {
		holder.LouzhuHeadLayout = (RelativeLayout) convertView.findViewById(R.id.louzhu_head_layout);
		holder.LouzhuUserImg = (RoundImageView) convertView.findViewById(R.id.louzhu_iamge);
		holder.LouzhuUserName = (TextView)convertView.findViewById(R.id.louzhu_username);
		holder.LouzhuCollection = (TextView)convertView.findViewById(R.id.post_collection);
		holder.LouzhuPostTime = (TextView)convertView.findViewById(R.id.post_Time);
		holder.LouzhuTitle = (TextView)convertView.findViewById(R.id.post_title);
		holder.postImg = (ImageView)convertView.findViewById(R.id.tv_order);
		holder.vipImg = (ImageView)convertView.findViewById(R.id.person_ID_V);
		holder.honorImg = (ImageView)convertView.findViewById(R.id.person_group_honor);
		holder.testImg = (ImageView)convertView.findViewById(R.id.person_group_test);
		holder.groupTV = (TextView) convertView.findViewById(R.id.person_info_title);
		holder.groupImg = (ImageView) convertView.findViewById(R.id.person_groupid);
		holder.sendLetter = (TextView)convertView.findViewById(R.id.send_letter);
		holder.contentEdit = (ImageView)convertView.findViewById(R.id.contenedit);
		holder.postReplyImg = (ImageView)convertView.findViewById(R.id.contentanswer);
		holder.LouzhuTitle.setTextIsSelectable(false);
		convertView.setTag(holder);
	}
	
	private void initLouzhuLayout(ContentHolder contentHolder, View convertView) {
		contentHolder.contentLayout = (LinearLayout)convertView.findViewById(R.id.content);
        contentHolder.bomDivide = (ImageView)convertView.findViewById(R.id.divide_top);
        contentHolder.fromText = (TextView)convertView.findViewById(R.id.content_from);
	}
    
	private void initFloorLayout(View convertView, FloorViewHolder holder) {
		holder.TopDivide = (ImageView)convertView.findViewById(R.id.divide_top);
	      holder.FloorUserImg=(RoundImageView)convertView.findViewById(R.id.useriamge);
	      holder.FloorUserName=(TextView)convertView.findViewById(R.id.post_replay_username);
	      holder.vipImg = (ImageView)convertView.findViewById(R.id.person_ID_V);
	      holder.honorImg = (ImageView)convertView.findViewById(R.id.person_group_honor);
	      holder.testImg = (ImageView)convertView.findViewById(R.id.person_group_test);
	      holder.groupTV = (TextView) convertView.findViewById(R.id.person_info_title);
	      holder.groupImg = (ImageView) convertView.findViewById(R.id.person_groupid);
	      holder.FloorPosition =(TextView)convertView.findViewById(R.id.post_floor);
	      holder.FloorContentLayout = (LinearLayout)convertView.findViewById(R.id.content);
	      holder.FloorComeFromTx=(TextView)convertView.findViewById(R.id.come_from_text);
	      holder.FloorReplayBtn=(TextView)convertView.findViewById(R.id.replay_button);
	      holder.FloorReplayTime=(TextView)convertView.findViewById(R.id.replay_Time);
	      holder.ReplyFloorLayout=(LinearLayout)convertView.findViewById(R.id.reply_floor_info);
	      convertView.setTag(holder);
	}
	
	@SuppressWarnings("deprecation")
	private void initFloorData(final FloorViewHolder holder, final int index) {
		// Fills a floor row from mFloorList.get(index) and attaches its click handlers. The
		// handlers capture index, so they act on the floor the row was bound to last.
		String floorImagUrl = mFloorList.get(index).avatarUrl;
    	int floorPosition = mFloorList.get(index).position;
    	String floorUserName = mFloorList.get(index).authorName;
    	String floorVipflag = mFloorList.get(index).vipflag;
    	String floorIshonor = mFloorList.get(index).ishonor; //group_honor
    	String floorIstest = mFloorList.get(index).istest; //group_test
    	String custonstatus = mFloorList.get(index).custonstatus; //自定义头衔
    	final String floorUserId = mFloorList.get(index).authordId;
    	String floorAvatarstatus = mFloorList.get(index).avatarstatus;
    	String floorPhonerVersion = mFloorList.get(index).moblieFrom;
    	String apkVersion = mFloorList.get(index).apkVersion;
    	String floorMobileVersion = mFloorList.get(index).mobileVersion;
    	String floorReplayTime = mFloorList.get(index).dateLine;
    	String grouptitle = mFloorList.get(index).grouptitle;
    	String groupid = mFloorList.get(index).groupid;
    	
	        
        ConcreteContent wholeFloorContent = mFloorList.get(index).contents;
        // The whole floor is passed both as the content to render and as the source for image
        // indexes, so an image click finds its position among all of the floor's images.
        holder.FloorContentLayout.addView(formContentLayout(mContext,wholeFloorContent, wholeFloorContent));
        // Each badge is shown only when its flag equals "1" and is hidden otherwise, so a reused
        // row never keeps a stale badge.
        if(floorVipflag!=null&& floorVipflag.equals("1")){
	        holder.vipImg.setVisibility(View.VISIBLE);
		 }else{
			 holder.vipImg.setVisibility(View.GONE);
		 }
		 if(floorIshonor!=null&& floorIshonor.equals("1")){
	        holder.honorImg.setVisibility(View.VISIBLE);
		 }else{
			 holder.honorImg.setVisibility(View.GONE);
		 }
		 if(floorIstest!=null&& floorIstest.equals("1")){
	        holder.testImg.setVisibility(View.VISIBLE);
		 }else{
			 holder.testImg.setVisibility(View.GONE);
		 }
		 // The group image appears only when Util.getGroupImage returns a positive resource id for
		 // the group id.
		 if(!TextUtils.isEmpty(grouptitle)){
			 holder.groupTV.setVisibility(View.VISIBLE);
			 holder.groupTV.setText(grouptitle);
			 
			 int group = Util.getGroupImage(groupid);
			 if(group > 0){
				 holder.groupImg.setVisibility(View.VISIBLE);
				 holder.groupImg.setImageResource(group);
			 }else{
				 holder.groupImg.setVisibility(View.GONE);
			 }
		 }else{
			 holder.groupTV.setVisibility(View.GONE);
			 holder.groupImg.setVisibility(View.GONE);
		 }
		 // An empty url or avatarstatus "0" gets the bundled default avatar. Otherwise, the image
		 // loader fills the avatar, but only when the context is PostFinalActivity2.
		 if("".equals(floorImagUrl)||"0".equals(floorAvatarstatus)){
			 mLocatbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.coolyou_head_default);
	          if (mLocatbitmap != null)
	          {
	        	  holder.FloorUserImg.setImageBitmap(mLocatbitmap);
	          }
		  }else{
			  if(mContext instanceof PostFinalActivity2){
					((PostFinalActivity2)mContext).appState.mBlockImages
					.SynDisplayImage(floorImagUrl, new ImageViewAware(holder.FloorUserImg));
			  }
		  }
        // With no device name and no mobile version, the row shows the PC source string; otherwise
        // it shows the source prefix followed by device and version.
        if (floorPhonerVersion.equals("")&&TextUtils.isEmpty(floorMobileVersion) ) {

        	  holder.FloorComeFromTx.setText(mContext.getResources().getString(R.string.coolyou_come_from_PC));
		} else {
			holder.FloorComeFromTx.setText(mContext.getResources().getString(R.string.coolyou_come_from)
					+ floorPhonerVersion + "("
					+ floorMobileVersion + ")");
		}
        
        holder.FloorUserImg.setOnClickListener(new OnClickListener() {				
			public void onClick(View v) {
				// The profile screen opens only when the network is connected; otherwise a short
				// toast is shown.
				if (appState.isNetworkConnected()) {
					Intent intent = new Intent();
					intent.setClass(
							mContext,
							FansInfoActivity.class);
					intent.putExtra("uid",
							floorUserId);
					mContext.startActivity(intent);

				} else {
					Toast.makeText(
							mContext,
							R.string.coolyou_cool_cloud_network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		});	
        
        holder.FloorReplayBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// When logged in, the floor goes to the activity's handler as message 666669.
				// Otherwise a login flow starts, with the activity as its listener.
				if (Util.isLogin(mContext)) {
					savedFloorInfo = mFloorList.get(index);

					if (null != savedFloorInfo) {
						Message msg = new Message();
						msg.what = 666669;
						msg.obj = savedFloorInfo;
						mHandler.sendMessage(msg);
					}

				} else {
					LoginActivity mLoginActivity = new LoginActivity(mContext,
							false);
					mLoginActivity.setLoginListener((PostFinalActivity2)mContext);
					mLoginActivity.Login();

				}
				
			}
		});
        holder.FloorReplayTime.setText(floorReplayTime);
        // The label is red "author" when the floor's author matches the opening post's author, and
        // grey "N floor" otherwise. Example: position 5 reads 5 followed by the floor string.
        if(louzhuInfo!=null){
	        if(louzhuInfo.authordId.equals(floorUserId)){
	        	  holder.FloorPosition.setTextColor(0xFFF84E4E);
	        	  holder.FloorPosition.setText(mContext.getResources().getString(R.string.coolyou_floor_author));
	          	  
	          }else{
	        	  holder.FloorPosition.setTextColor(0xFF7C7C7C);
	        	  holder.FloorPosition.setText(floorPosition+mContext.getResources().getString(R.string.coolyou_floor));
	          }
        }
        holder.FloorUserName.setText(floorUserName);
	}

	/**
	 * Binds the header row from floor 0 and records it in louzhuInfo, which initFloorData reads
	 * later. It casts the context to PostFinalActivity2 for image loading and for the login and
	 * edit actions.
	 */
	private void initLouzhuData(LouzhuViewHolder holder) {
		louzhuInfo = mFloorList.get(0);
		SharedPreferences myinfo = mContext.getSharedPreferences(INFO_PREF_NAME, 0); // PRIVATE
		String myUserID = myinfo.getString("uid", "1");
		
		// The author may edit the post, others may send the author a letter; the stored uid is
		// read with a default of "1".
		if(louzhuInfo.authordId.equals(myUserID)){
			holder.contentEdit.setVisibility(View.VISIBLE);
			holder.sendLetter.setVisibility(View.GONE);
		}else{
			//非楼主不可以编辑文本内容
			holder.contentEdit.setVisibility(View.GONE);
			holder.sendLetter.setVisibility(View.VISIBLE);
		}
		// The avatar is requested only for a non-empty url; an empty url leaves whatever image the
		// view already holds.
		if(!"".equals(louzhuInfo.avatarUrl)){
			((PostFinalActivity2)mContext).appState.mBlockImages
			.SynDisplayImage(louzhuInfo.avatarUrl, new ImageViewAware(holder.LouzhuUserImg));
		}
		
		holder.LouzhuUserName.setText(louzhuInfo.authorName);
		holder.LouzhuPostTime.setText(louzhuInfo.dateLine);
		// These flags only switch badges on here; a badge whose flag is not "1" keeps the
		// visibility it already had.
		if(louzhuInfo.vipflag.equals("1")){
			holder.vipImg.setVisibility(View.VISIBLE);
		}
		if(louzhuInfo.ishonor.equals("1")){
			holder.honorImg.setVisibility(View.VISIBLE);
		}
		if(louzhuInfo.istest.equals("1")){
			holder.testImg.setVisibility(View.VISIBLE);
		}
		String grouptitle = louzhuInfo.grouptitle;
		String groupid = louzhuInfo.groupid;
		if(!TextUtils.isEmpty(grouptitle)){
			holder.groupTV.setVisibility(View.VISIBLE);
			holder.groupTV.setText(grouptitle);
			
			int group = Util.getGroupImage(groupid);
			if(group > 0){
				holder.groupImg.setVisibility(View.VISIBLE);
				holder.groupImg.setImageResource(group);
			}
		}
		String tag = louzhuInfo.stamp_tag;
		// A stamp tag that maps to a positive image id shows the status image; an unmapped tag
		// hides it, and an empty tag leaves it unchanged.
		if(!TextUtils.isEmpty(tag)){
			int img = Util.getPostStatusImg(tag);
			if(img > 0){
				holder.postImg.setVisibility(View.VISIBLE);
				holder.postImg.setImageResource(img);
			}else
			holder.postImg.setVisibility(View.GONE);
			}
		Util.setFontSize(true, fontsize, holder.LouzhuTitle);
		holder.LouzhuTitle.setText(louzhuInfo.subject);
		// Tapping the header opens the author's profile. Without network it shows a toast first
		// and returns; with network it records the "viewUserInfo" analytics event.
		holder.LouzhuHeadLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (!appState.isNetworkConnected()) {
					Toast.makeText(mContext, R.string.coolyou_cool_cloud_network_error, Toast.LENGTH_SHORT).show();
					return;
				}
				MobclickAgent.onEvent(mContext, "viewUserInfo");
				Intent intent = new Intent();
				intent.setClass(mContext, FansInfoActivity.class);
				intent.putExtra("uid", louzhuInfo.authordId);
				mContext.startActivity(intent);
			}
		});
		// Opens the editor with the whole opening post, the thread id, its chunk count as
		// "pagenum" and the forum id. The "isRunFirstSharp" preference is cleared with a
		// synchronous commit before launch.
		holder.contentEdit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putSerializable("editcontent", mFloorList.get(0));
				bundle.putString("tid", postTid);
				bundle.putInt("pagenum", getListItemsNum(mFloorList.get(0)));
				bundle.putString("coolfans_block_id", ((PostFinalActivity2) mContext).getForumId());
				bundle.putString("is_come_from_sendpost", "yes");
				mContext.getSharedPreferences(INFO_PREF_NAME, 0).edit().putBoolean("isRunFirstSharp", false).commit();
				Intent intent = new Intent(mContext, SendPostActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);

			}
		});
		// Not logged in: with no network a toast is shown, otherwise login starts; both paths
		// return before the letter screen opens.
		holder.sendLetter.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "postSendLetter");
				if (!Util.isLogin(mContext)) {
					if (!appState.isNetworkConnected()) {
						makeToast(R.string.coolyou_cool_cloud_network_error);
						return;
					} else {
						LoginActivity mLoginActivity = new LoginActivity(
								mContext, false);
						mLoginActivity
								.setLoginListener((PostFinalActivity2) mContext);
						mLoginActivity.Login();
						return;
					}
				}

				SharedPreferences myinfo = mContext.getSharedPreferences(
						INFO_PREF_NAME, 0);
				// The stored uid and head url both default to "1" when absent, and they are passed
				// on as they are.
				String myUserID = myinfo.getString("uid", "1");
				String myheadurl = myinfo.getString("myheadurl", "1");
				Bundle mBundle = new Bundle();
				mBundle.putString("CommUserID", mFloorList.get(0).authordId);
				mBundle.putString("CommName", mFloorList.get(0).authorName);
				mBundle.putString("myUserID", myUserID);
				mBundle.putString("myheadurl", myheadurl);
				Intent mintent = new Intent(mContext,
						LetterContentActivity.class);
				mintent.putExtras(mBundle);
				mContext.startActivity(mintent);
			}
		});
	}
        
    /**
     * 正常的帖子页面每页内容数目
     * @param mFloorList
     * @param replyInsert
     */
    private int getTotalItems(List<PostFloorInfo> mFloorList, boolean replyInsert) {
        // Empty or null list gives 0 rows.
        int result = 0;
        if (mFloorList == null || mFloorList.size() <= 0) {
            return result;
        }
        
        // Only page 1, when not inserting a reply, refreshes the span. Other pages reuse the
        // stored value, which is 0 after resetData.
        if ((pageIndex == 1) && (!replyInsert)) {
            PostFloorInfo info = mFloorList.get(0);
            saveLouZhuNum = getListItemsNum(info) + 1;
        }
        // Example: a span of 3 (header + 2 chunks) and 10 floors gives 3 + 10 - 1 = 12 rows, since
        // floor 0 is counted in the span.
        return saveLouZhuNum == 0 ? mFloorList.size() : saveLouZhuNum + mFloorList.size() - 1;
    }
    
    /**
     * Counts the content rows of one floor: one per group of four images, plus one more unless the
     * image count is a positive multiple of four and the content ends with an image. Examples: 0
     * images gives 1; 6 images gives 2; 8 images ending in an image gives 2; 8 images ending in
     * text gives 3.
     */
    public int getListItemsNum(PostFloorInfo postFloorInfo) {
    	if (postFloorInfo == null) {
    		return 0;
		}
    	 ConcreteContent content = postFloorInfo.contents;
         int images = content.getImageNum();
         int  div = 4;
         int  num = images / div;
         if (images >= div&& content.get(content.size() - 1) instanceof ContentImage 
         		&&(images % div == 0)){
         }else{
         	num += 1;
         }
    	return num;
	}
    
    /**
     * Recycles the default avatar only if it exists and is not recycled yet, then drops the
     * reference.
     */
    public void clearBitmapImage() {
    	if(mLocatbitmap != null && !mLocatbitmap.isRecycled()){
    		mLocatbitmap.recycle();
    		mLocatbitmap = null;
    	}
        
    }
    
    public int getLouZhuItems() {
    	return saveLouZhuNum;
    }
    
    /**
     * Zeroes the opening post span. The next getTotalItems call outside page 1 then counts every
     * element as a plain floor.
     */
    public void resetData(){
    	saveLouZhuNum = 0;
    }

    /**
     * Builds a full-width vertical layout for one content list, turning each entry in order into a
     * view. wholeFloorContent is passed on to image views so their clicks can index the full
     * floor.
     */
    private LinearLayout formContentLayout(Context context, ConcreteContent floorContent, ConcreteContent wholeFloorContent) {

        LinearLayout contentLayout = new LinearLayout(context); 
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(layoutParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Entries that are neither text nor image add no view.
        for (ContentType type : floorContent) {
            if (type instanceof ContentText) {
                contentLayout.addView(getTextView(context, type));
                continue;
            }

            if (type instanceof ContentImage) {
                String url = type.getData();
                contentLayout.addView(getImageView(context, url, wholeFloorContent));
            }
        }
        return contentLayout;
    }
    

    private String getfontSizeSize(Context context){
    	return context.getSharedPreferences(INFO_PREF_NAME, 0).getString("fontSizeSelect", "3");
    }
    
    /**
     * Renders one text entry as HTML. The image getter receives the same source string and the
     * view, and the tag handler handles the custom tags; links respond to taps through
     * PostLinkMovementMethod.
     */
    public TextView getTextView(final Context context, ContentType type) {
    	final TextView tx = new TextView(context);
		tx.setTextColor(context.getResources().getColor(R.color.coolyou_post_text_color));
		tx.setTextSize(15);
		tx.setLineSpacing(24, 1f);
		tx.setMovementMethod(PostLinkMovementMethod.getInstance());
		tx.setText(Html.fromHtml(type.getData(), new NetWorkImageGetter(context, tx, type.getData()),
				new PostTagHandler(context)));
		// A long press opens a two-item dialog. Item 0 copies the view's displayed text to the
		// clipboard and shows a toast; any other choice does nothing.
		tx.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							
							String text = tx.getText().toString();
							Log.d("COPY_TEXT", text);
							ClipboardManager mClipboardManager = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
							mClipboardManager.setText(text);
							Toast.makeText(context, R.string.coolyou_copy_toast, Toast.LENGTH_SHORT).show();
							break;

						default:
							break;
						}

					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(null).setIcon(null)
						.setItems(new String[] {context.getString(R.string.coolyou_copy), context.getString(R.string.coolyou_cancel) }, listener).create().show();
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		return tx;
	}  
    
    /**
     * Creates an image view with bottom margin 12 and loads the image into it through the app's
     * image loader. Its size is set once the bitmap arrives.
     */
    private ImageView getImageView(final Context context, final String url,final ConcreteContent whole) {
    	final ImageView img = new ImageView(context);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT , 1);
        lp.setMargins(0, 0, 0, 12);
        img.setLayoutParams(lp);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics(); 
        final int disPlayWidth = metrics.widthPixels;
        final int disPlayHeight = metrics.heightPixels;
        String loacalUrl = url;
        CoolYouAppState appState = CoolYouAppState.getInstance();
        // In picture mode "3", the loader gets an empty url instead of the image's address.
        if(imgMode.equals("3")){
        	loacalUrl = "";
        }
    	// The load target is not bound to the view; it is sized to the screen with crop scaling.
    	// The listener below sets the placeholder and the final bitmap on img itself.
    	appState.mBlockImages.SynDisplayImage(loacalUrl,
					new ImageNonViewAware(new ImageSize(disPlayWidth,disPlayHeight),
							ViewScaleType.CROP), 
							null,
							new ImageLoadingListener() {
                                // Placeholder kept per load so that onLoadingComplete can recycle
                                // it.
                                Bitmap defaultBitmap = null;
                                @Override
								public void onLoadingStarted(String imageUri, View view) {
                                    // The placeholder is decoded in RGB_565 with purgeable,
                                    // shareable input to keep its memory small.
                                    BitmapFactory.Options opt = new BitmapFactory.Options();
                                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                                    opt.inPurgeable = true;
                                    opt.inInputShareable = true;
                                    defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.coolyou_kupai_default_loading,opt);
                                    img.setImageBitmap(defaultBitmap);
								
								}
									
								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage,
								        LoadedFrom loadedFrom,
								        Drawable drawable) {

								    if(loadedImage!=null){
											int width = loadedImage.getWidth();
											int height = loadedImage.getHeight();
											// Inside VersionIntroActivity, images keep their pixel
											// size. Elsewhere, an image narrower than a quarter of
											// the screen keeps its size; wider ones fill the
											// screen width minus 20dp. All of these are centred.
											if(context instanceof VersionIntroActivity ){
											    lp.width = width;
											    lp.height = height;
											}else{
											    if(width < disPlayWidth/4){
											        lp.width = width;
											        lp.height = height;
											    }else{
											        lp.width = disPlayWidth-Util.dip2px(mContext, 20);
											        // Height keeps the aspect ratio. Example: a screen
											        // of 1080 with 20dp = 60px gives width 1020, and an
											        // 800x600 image gets height 1020*600/800 = 765.
											        lp.height = lp.width*height/width;
											    }
											    lp.gravity = Gravity.CENTER_HORIZONTAL;
											}
											img.setImageBitmap(loadedImage);
									        // The placeholder is recycled only after the loaded
									        // bitmap has replaced it in the view.
									        if (defaultBitmap != null && ! defaultBitmap.isRecycled()) {
									            defaultBitmap.recycle();
									            defaultBitmap = null;
									        }
									}
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									
								}
							});
    	// Outside picture mode "3", a tap opens the image browser with every image url of the
    	// whole floor, the originals list and this image's index.
    	img.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 if(!(Util.getPictureMode(context).equals("3"))) {
                         List<String> wholeImages = PostUtil.getImageUrls(whole);
                         Intent intent = new Intent();
                         Bundle mBundle = new Bundle();
                         mBundle.putBoolean("isComeFromPost", true);
                         // indexOf returns the first matching url, so duplicate images open at the
                         // first occurrence; an absent url gives -1.
                         mBundle.putInt("imageIndex", wholeImages.indexOf(url));
                         mBundle.putSerializable("imgOringinalUrlList", (Serializable) PostUtil.
                                 getOringinalUrlList(wholeImages));
                         intent.putExtras(mBundle);
                         intent.setClass(context, KupaiImageBroserActivity.class);
                         context.startActivity(intent);
                 }
             }
         });
		 return img;
    }
    
    /**
     * Unlike the other toasts in this class, this one uses the long duration.
     */
    private void makeToast(int resouceId) {
        Toast.makeText(mContext, resouceId, Toast.LENGTH_LONG).show();
    }
}
