/*
 * Shows a grid of hot tags loaded as JSON over HTTP, and starts KuPaiHotTagActivity with the
 * tapped tag's id. onCreateView either reuses the static tag list or calls init, which sends a
 * Volley GET carrying a cookie header when online, or reads the "kupaihotindex" cache entry when
 * offline. The parsed response and the cached object take the same path: mDataList is replaced,
 * tag image URLs are gathered into imageUrls, and the adapter is set so getView fills in titles
 * and loads images through downloadThumbImage. onDestroy saves the last response under that same
 * cache key when online and shuts down the request queue.
 */
package com.dalrira.bbs.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.dalrira.bbs.CacheOperation;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.KuPaiHotTagActivity;
import com.dalrira.bbs.entity.KuPaiHotInfo;
import com.dalrira.bbs.image.MyNonImageViewAware;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.views.ScaleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KupaiHotFragment extends BaseFragment{
	private String url="https://forum.example/apkapi/coolpynew.php?act=taglist";
	private GridView m_gv_hot;
	private LinearLayout mProgressLayout,mProgressLayoutFail,errorLayoutFail;
	private KupaiHotAdapter mKupaiHotAdapter;
	private LinearLayout mNoimgLayout;
	
	private RequestQueue mRequestQueue;
	private StringRequest mRequest;
	private Gson mGson = new Gson();
	/**
	 * Static, so the list is shared by every instance and outlives the fragment while the class
	 * stays loaded; that is what lets onCreateView skip the request when it is not empty.
	 */
	private static ArrayList<KuPaiHotInfo.Data> mDataList = new ArrayList<KuPaiHotInfo.Data>();
	/**
	 * Last response from the network or cache; onDestroy hands it to the cache so an offline init
	 * can read it back.
	 */
	private KuPaiHotInfo mInfo;//jsondata
	/**
	 * Holds the tagimg of each mDataList entry in list order, so downloadThumbImage can look up a
	 * cell's image by its position.
	 */
	private ArrayList<String> imageUrls=new ArrayList<String>();
	/**
	 * Collects what onDestroy passes to the cache save thread.
	 */
	private ArrayList<Object> CacheList = new ArrayList<Object>();
	private String bitmapType;

	public KupaiHotFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView =  inflater.inflate(R.layout.coolyou_kupai_hot_main, container, false);
		m_gv_hot=(GridView) mView.findViewById(R.id.gv_hot);
		m_gv_hot.setVisibility(View.GONE);
		mProgressLayout = (LinearLayout)mView.findViewById(R.id.loading_dataprogress);
		m_gv_hot.setVisibility(View.GONE);
		mProgressLayoutFail = (LinearLayout)mView.findViewById(R.id.loading_dataprogress_fail);
		m_gv_hot.setVisibility(View.GONE);
		mProgressLayoutFail.setOnClickListener(onClickLayoutListener);
		errorLayoutFail = (LinearLayout)mView.findViewById(R.id.loading_data_error);
		errorLayoutFail.setOnClickListener(onClickLayoutListener);
		mNoimgLayout = (LinearLayout)mView.findViewById(R.id.kupai_noimg_layout);
		// The queue is set to null in onDestroy, so a later onCreateView builds a fresh one.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		bitmapType = mContext.getSharedPreferences("myinfo", Context.MODE_PRIVATE).getString("bitmapType", "0");
		// bitmapType "3" shows the no-image layout instead of the grid
		if("3".equals(bitmapType)){
			mNoimgLayout.setVisibility(View.VISIBLE);
		}else{
			mNoimgLayout.setVisibility(View.GONE);
			// When tags are already loaded, the grid is shown from memory and imageUrls is rebuilt
			// so its order matches mDataList again.
			if(mDataList != null && !mDataList.isEmpty()){
					mProgressLayout.setVisibility(View.GONE);
					mProgressLayoutFail.setVisibility(View.GONE);
					m_gv_hot.setVisibility(View.VISIBLE);
					imageUrls.clear();
					for(int i = 0; i < mDataList.size(); i++){
						imageUrls.add(mDataList.get(i).tagimg);
					}
					if(mKupaiHotAdapter == null){
						mKupaiHotAdapter = new KupaiHotAdapter();
						m_gv_hot.setAdapter(mKupaiHotAdapter);
					}else{
						mKupaiHotAdapter.notifyDataSetChanged();
					}
			}else{
				init();
			}
		}
		// The tapped index is looked up in mDataList, the same list the adapter draws from, so
		// index and tag match.
		m_gv_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> mParent, View mView,
					int mIndex, long id) {

				Intent oTag = new Intent(getActivity(), KuPaiHotTagActivity.class);
				oTag.putExtra("tagid", mDataList.get(mIndex).tagid);
				startActivity(oTag);
			}
		});
		return mView;
	}
	private void init() {
		// Online, the progress view stays up until one of the two Volley callbacks replaces it
		// with the grid or the retry layout.
		if ( appState.isNetworkConnected()) {
			mProgressLayout.setVisibility(View.VISIBLE);
			m_gv_hot.setVisibility(View.GONE);
			mRequest = new StringRequest(
					StringRequest.Method.GET,
					url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							parseKuPaiHotJson(response);
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							setErrorVisible();
						}
					}){
	
							@Override
							public Map<String, String> getHeaders()
									throws AuthFailureError {
								HashMap<String, String> headers = new HashMap<String, String>();
								// Every request sends the cookie string from FileTypeUtil as its
								// cookie header.
								headers.put("cookie", FileTypeUtil.getCookies());
								return headers;
							}
				
			};
			mRequestQueue.add(mRequest);
		}else{
			// Offline path, which reads the entry onDestroy stored under the same "kupaihotindex"
			// key.
			CacheOperation.CacheThread cacheRead = appState.creatCacheReadThread("kupaihotindex");
			// give the cache reader thread time to load the saved data
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The result is read only once after the pause, and nothing waits any longer; a null
			// result ends in the connection-failure dialog.
			Serializable cachelist = cacheRead.getReadSer();
		    if(cachelist != null){
		    	mInfo = (KuPaiHotInfo) cachelist;
	        	mProgressLayout.setVisibility(View.GONE);
	        	mProgressLayoutFail.setVisibility(View.GONE);
	        	m_gv_hot.setVisibility(View.VISIBLE);
	        	// Only a "success" message replaces the list; any other message keeps the previous
	        	// list, although the grid is still shown.
	        	if(mInfo.message.equals("success")){
					mDataList = mInfo.data;
					for(int i = 0; i < mDataList.size(); i++){
						imageUrls.add(mDataList.get(i).tagimg);
					}
				}
	        	if(mKupaiHotAdapter == null){
	        		mKupaiHotAdapter = new KupaiHotAdapter();
	        	}
	        	// The adapter is set again even when it already exists, so the grid redraws from
	        	// the new mDataList.
	        	m_gv_hot.setAdapter(mKupaiHotAdapter);
		    }else{
		    	FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
		    }
		}	
	}
	private void parseKuPaiHotJson(String response) {
		try {
			// Gson fills KuPaiHotInfo from the body. An empty body yields null, and malformed JSON
			// throws, which the catch below turns into the error view.
			mInfo = (KuPaiHotInfo) mGson.fromJson(response,
					new TypeToken<KuPaiHotInfo>() {
			}.getType());
			if (mInfo == null) {
				setErrorVisible();
			} else {
				mProgressLayout.setVisibility(View.GONE);
				mProgressLayoutFail.setVisibility(View.GONE);
				m_gv_hot.setVisibility(View.VISIBLE);
				// Calling equals on message throws if the field is missing, and the catch routes
				// that to setErrorVisible.
				if(mInfo.message.equals("success")){
					mDataList = mInfo.data;
					for(int i = 0; i < mDataList.size(); i++){
						imageUrls.add(mDataList.get(i).tagimg);
					}
				}
				if(mKupaiHotAdapter == null){
				mKupaiHotAdapter = new KupaiHotAdapter();
				}
				m_gv_hot.setAdapter(mKupaiHotAdapter);
			}
		} catch (Exception e) {
			setErrorVisible();
			e.printStackTrace();
		}

	}
	
	/**
	 * Keeps each cell's title and image views on the cell's tag, so findViewById runs only when a
	 * cell is inflated.
	 */
	class ViewHolder {
		TextView tvTitle;
		ScaleImageView ivBg;
	}
	
	/**
	 * Reads mDataList directly on each call, so after the list is replaced a call to setAdapter or
	 * notifyDataSetChanged is enough to refresh the grid.
	 */
	public class KupaiHotAdapter extends BaseAdapter {

		public KupaiHotAdapter() {
			
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mDataList.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// A recycled convertView already carries its holder, and the rounded-corner setup runs
			// only once per inflated cell.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.coolyou_kupai_hot_main_item, null);
				mViewHolder.ivBg = (ScaleImageView) convertView.findViewById(R.id.iv_bg);
				mViewHolder.ivBg.setRound(true);
				mViewHolder.ivBg.setIsDownRound(true);
				mViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.tvTitle.setText(mDataList.get(position).tagname);
			mViewHolder.ivBg.setId(position);
			downloadThumbImage(mViewHolder,position);
			return convertView;
		}
	}
	
	public void downloadThumbImage(final ViewHolder viewHolder, int position) {
		// With no URLs collected, for example after a non-success response, no image load starts
		// and the cell shows only its title.
		if(imageUrls.size()!=0){
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			// Target width is the screen width minus twice the padding, and height is a fixed
			// dimension. For example, 1080 px wide with 16 px padding gives 1048 px.
			int mImageWidth = dm.widthPixels- (int)mContext.getResources().getDimension(R.dimen.coolyou_recomm_padding)*2;
			int mImageHeight = (int)mContext.getResources().getDimension(R.dimen.coolyou_advert_imageview_size);
			// The modulo keeps the index in range if positions outnumber URLs. For example, 5 URLs
			// and position 7 use index 2.
			String mAdvetImageUrl = imageUrls.get(position%imageUrls.size());
			appState.mBlockImages.DisplayAdvertImage(mAdvetImageUrl, new MyNonImageViewAware(viewHolder.ivBg, new ImageSize(mImageWidth, mImageHeight),ViewScaleType.CROP), new ImageLoadingListener() {
	              @Override    
	              public void onLoadingStarted(String imageUri, View view) {
	            	  // A placeholder is stretched while loading, centered without scaling on
	            	  // failure, and the final bitmap is center-cropped.
	            	  if (view != null) {
	            		  ImageView imageView = (ImageView)view;
	            		  imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	            		  imageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
	            	  }
	              }    
	              @Override    
	              public void onLoadingFailed(String imageUri, View view,    
	                      FailReason failReason) {   
	            	  if (view != null) {
    					ImageView imageView = (ImageView)view;
    				  	imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    				  	imageView.setImageResource(R.drawable.coolyou_kupai_default_loading);
    				  }
	                  
	              }    
	              @Override    
	              public void onLoadingComplete(String imageUri, View view,    
	                      Bitmap loadedImage,LoadedFrom loadedFrom, Drawable bitmapDrawable) {  
	            	  if (view != null && loadedImage != null) {
    				    	ImageView imageView = (ImageView)view;
    				    	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    				    	imageView.setImageBitmap(loadedImage);
    				    }
	              }
	              @Override    
	              public void onLoadingCancelled(String imageUri, View view) {    
	              } 
	           });

		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The response is only saved when online, which leaves the offline cache entry in place
		// when the fragment is destroyed without a connection.
		if(appState.isNetworkConnected() ){
			setKupaiList(mInfo,"kupaihotindex");
			appState.creatCacheSaveThread(CacheList,"kupaihotindex");
		}
		// Cancelling first keeps the pending callbacks from touching views after the fragment is
		// gone; the queue is then stopped and released.
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}
	
	/**
	 * A null response adds nothing, so CacheList can be empty when it reaches the save thread.
	 */
	private void setKupaiList(KuPaiHotInfo mKupai,String keystr) {
		if(mKupai != null){
			mKupai.setCacheKey(keystr);
			CacheList.add(mKupai);
		}
	}
	
	/**
	 * Shows the tap-to-retry layout, hides the grid, progress and error views, and also opens the
	 * connection-failure dialog.
	 */
	private void setErrorVisible() {
		m_gv_hot.setVisibility(View.GONE);
		mProgressLayoutFail.setVisibility(View.VISIBLE);
		errorLayoutFail.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.GONE);
		FileTypeUtil.showMsgDialog(mContext, R.string.coolyou_network_connect_fail);
	}
	
	private View.OnClickListener onClickLayoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Both the fail layout and the error layout register this listener, and a tap on
			// either of them reruns init.
			if(R.id.loading_data_error == id || R.id.loading_dataprogress_fail == id){
				init();
			}
		}
	};
	
	/**
	 * Applies a new image-mode value at runtime. It reads the view fields, so it must only be
	 * called after onCreateView has assigned them.
	 */
	public void refreshBitmap(String bitmapType) {
		this.bitmapType = bitmapType;
		// Unlike onCreateView, this branch also hides the grid and both progress layouts, because
		// they may already be visible.
		if("3".equals(bitmapType)){
			mNoimgLayout.setVisibility(View.VISIBLE);
			m_gv_hot.setVisibility(View.GONE);
			mProgressLayout.setVisibility(View.GONE);
			mProgressLayoutFail.setVisibility(View.GONE);
		}else{
			mNoimgLayout.setVisibility(View.GONE);
			if(mDataList != null && !mDataList.isEmpty()){
					mProgressLayout.setVisibility(View.GONE);
					mProgressLayoutFail.setVisibility(View.GONE);
					m_gv_hot.setVisibility(View.VISIBLE);
					imageUrls.clear();
					for(int i = 0; i < mDataList.size(); i++){
						imageUrls.add(mDataList.get(i).tagimg);
					}
					if(mKupaiHotAdapter == null){
						mKupaiHotAdapter = new KupaiHotAdapter();
						m_gv_hot.setAdapter(mKupaiHotAdapter);
					}else{
						mKupaiHotAdapter.notifyDataSetChanged();
					}
			}else{
				init();
			}
		}
	}
}
