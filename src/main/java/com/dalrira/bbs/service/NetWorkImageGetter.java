/*
 * Supplies drawables for images in post HTML rendered into a TextView. Each source is
 * percent-encoded, loaded through the shared image loader at a capped size, then centered in the
 * text's width, and enlarged when that still fits the screen; a placeholder stands in when no
 * bitmap is ready. When a load completes from anywhere but memory cache, the listener re-runs
 * Html.fromHtml on the stored text with this same getter, so the next pass finds the bitmap and
 * lays it out. Building a getter also sets the TextView's color from the saved theme.
 */
package com.dalrira.bbs.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.nostra15.universalimageloader.core.imageaware.ImageNonViewAware;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetWorkImageGetter implements Html.ImageGetter{
	/**
	 * Enlargement factor for small images: a 100-pixel-wide image is drawn 180 pixels wide when
	 * the enlarged size fits the screen.
	 */
	private final double displayScale = 1.8d;
	private Context context;
	private TextView contentTxt;
	private String text;
	private Drawable mDefaultDrawable;
	/**
	 * Width used to center images. It starts as the screen width and is replaced by the TextView's
	 * own width once that is laid out and greater than zero.
	 */
	private int parentWidth;
	private CoolYouAppState state;
	public NetWorkImageGetter(Context context,TextView txt,String text){
		this.context = context;
		this.contentTxt = txt;

        // Text color follows the current theme
		SharedPreferences pref = context.getSharedPreferences("mytheme", Context.MODE_PRIVATE);
		int model = pref.getInt("theme", 0);

		// Any saved theme value other than 0 selects the night color.
		if(model != 0){
			contentTxt.setTextColor(context.getResources().getColor(R.color.coolyou_post_final_night));
		}else{
			contentTxt.setTextColor(context.getResources().getColor(R.color.coolyou_post_final_day));
		}

		this.text = text;
		//当前编辑框宽度，默认取屏幕宽度
		parentWidth = context.getResources().getDisplayMetrics().widthPixels;
		try {
			mDefaultDrawable = context.getResources().getDrawable(R.drawable.coolyou_post_image_default);
		} catch (Resources.NotFoundException e1) {
			Log.i("NetWorkImageGetter","default not found");
			e1.printStackTrace();
		}
	}
	
	@Override
	public Drawable getDrawable(String source) {
		Drawable d = null;
		//图片模式为"3"时不加载网络图片
		
		Bitmap bitmap = null;
		// Picture mode "3" skips loading, so bitmap stays null and the placeholder branch below
		// runs.
		if(!Util.getPictureMode(context).equals("3")){
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
    		int disPlayWidth = dm.widthPixels;//手机屏幕宽度
    		int disPlayHeight = dm.heightPixels;//手机屏幕高度
    		state = CoolYouAppState.getInstance();
    		// If either dimension exceeds its limit, both are set, so a 1080x1920 screen decodes
    		// at a 600x800 target.
    		if(disPlayWidth > 600 || disPlayHeight > 800){
    			disPlayWidth = 600;
    			disPlayHeight = 800;
    		}
    		try {
				// Percent-encodes the source, turns '+' into %20, then restores ':' and '/'. For
				// example, "a b.jpg" becomes "a%20b.jpg" while the scheme and path separators stay
				// readable.
				source = URLEncoder.encode(source, "utf-8").replaceAll("\\+", "%20");
				source = source.replaceAll("%3A", ":").replaceAll("%2F", "/");
			} catch (UnsupportedEncodingException e) {
				Log.e("network", e.getMessage());
			}
    		bitmap = state.mBlockImages.SynDisplayImage(source, new ImageNonViewAware(new ImageSize(disPlayWidth,disPlayHeight),ViewScaleType.CROP), d,
    				new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage, LoadedFrom loadedFrom, Drawable d) {
							// Skipping memory-cache hits stops a re-render from starting another
							// re-render when the image is already cached.
							if(loadedFrom != LoadedFrom.MEMORY_CACHE){
								contentTxt.setText(Html.fromHtml(text,NetWorkImageGetter.this,new PostTagHandler(context)));
							}
						}
					});
		}
		if(bitmap != null){
			int width = bitmap.getWidth();
			//图片真实高度
			int height = bitmap.getHeight();
			//更新当前控件的宽度
			if(contentTxt.getWidth() > 0){
				parentWidth = contentTxt.getWidth();
			}
			d = new BitmapDrawable(null,bitmap);
			//当当前图片为内置表情
			if(source.contains("static/image/")){
				d.setBounds(0, 0, width, height);
			}else{
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				int disPlayWidth = dm.widthPixels;
				int disPlayHeight = dm.heightPixels;
				//如果放大1.8倍后超出屏幕，按实际尺寸显示
				if(width*displayScale > disPlayWidth || height*displayScale > disPlayHeight){
					d.setBounds((parentWidth-width)/2, 0, (parentWidth + width)/2, height);
				}else{
					//放大1.8倍显示
					d.setBounds(((int)(parentWidth-width*displayScale))/2, 0, ((int)(parentWidth + width*displayScale))/2, (int)(height*displayScale));
				}
			}
		}else{
			//显示默认bitmap
			try {
				if(contentTxt.getWidth() > 0){
					parentWidth = contentTxt.getWidth();
				}
				//当当前图片为内置表情
				if(!source.contains("static/image/")){
					mDefaultDrawable.setBounds((parentWidth-mDefaultDrawable.getIntrinsicWidth())/2, 0, (parentWidth + mDefaultDrawable.getIntrinsicWidth())/2, mDefaultDrawable.getIntrinsicHeight());
					d = mDefaultDrawable;
				}else{
					// For these sources the placeholder gets empty bounds, so it takes no space.
					mDefaultDrawable.setBounds(0, 0, 0, 0);
					d = mDefaultDrawable;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return d;
	}
}
