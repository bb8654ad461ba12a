/*
 * Turns custom av tags in post HTML into clickable spans and routes taps to in-app screens or the
 * browser. Html.fromHtml calls handleTag for each tag it does not know. On an opening av, the
 * handler records the output offset and the href and onclick attributes, read by reflection from
 * the parser's current element. On the closing tag, it attaches a NoLineClickSpan over the text in
 * between. On a tap, the span chooses a screen from the URL's shape and passes the id that
 * PostUtil extracts.
 */
package com.dalrira.bbs.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.FansInfoActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.util.PostUtil;

import java.lang.reflect.Field;

import org.xml.sax.XMLReader;

public class PostTagHandler implements Html.TagHandler {
	private static final String TAG = "PostTagHandler";
	private Context context;
	/**
	 * Only one pending start offset and attribute pair is held, so av tags must not nest; an inner
	 * opening tag overwrites the outer one's values.
	 */
	private int start = 0;  
    private int end = 0;
    private String mUrlAttribute = null;
    private String onClickAttribute = null;
    public PostTagHandler(Context context) {
		super();
		this.context = context;
	}
    
	@SuppressLint("DefaultLocale")
	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("av")) {
            if (opening) { 
            	//记录标签的URL地址
            	start = output.length();
                mUrlAttribute = getTagAttribute(xmlReader, "href");
                onClickAttribute = getTagAttribute(xmlReader, "onclick");
            } else {
            	end = output.length();
            	//使用自定义NoLineClickSpan来处理点击事件
            	output.setSpan(new NoLineClickSpan(mUrlAttribute,onClickAttribute), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
	}
	
	/**
	 * Reaches through the parser's private fields to its current element's attribute store and
	 * scans its flat string array. It returns null when a field is missing or the attribute is
	 * absent.
	 */
	private String getTagAttribute(XMLReader xmlReader,String tagAttr){
		String attributeValue = null;
		Field elementField;
		try {
			elementField = xmlReader.getClass().getDeclaredField("theNewElement");
			elementField.setAccessible(true);
			try {
				Object element = elementField.get(xmlReader);
				//由于Attributes是个类,不方便读取它,所以通过反射读取其内部的字符串数组
				Field attsField = element.getClass().getDeclaredField("theAtts");
                attsField.setAccessible(true);
                Object atts = attsField.get(element); 
                Field dataField = atts.getClass().getDeclaredField("data");
                dataField.setAccessible(true);
                String[] data = (String[]) dataField.get(atts);
                Field lengthField = atts.getClass().getDeclaredField("length");
                lengthField.setAccessible(true);
                int len = (Integer) lengthField.get(atts);
                for (int i = 0; i < len; ++i) { 
                	String name,value;
                	//记住五个数组元素才相当于一组数据,并进行赋值
                    name = data[i * 5 + 1];  
                    value = data[i * 5 + 4];
                    // The loop has no break, so if a name repeats, the last value wins.
                    if(tagAttr.equals(name)){
                    	attributeValue = value;
                    }
                }
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return attributeValue;
	}
	
	private class NoLineClickSpan extends ClickableSpan{
		private String url;
		private String onClickAttr;
		public NoLineClickSpan(String url,String onClickAttr) {
			super();
			this.url = url;
			this.onClickAttr = onClickAttr;
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.BLUE);
			// Links are always blue, and only this exact onclick value removes the underline.
			if(onClickAttr != null && onClickAttr.equals("javascript:return false")){
				ds.setUnderlineText(false);
			}else{
				ds.setUnderlineText(true);
			}
		}
		
		@Override
		public void onClick(View widget) {
			startActivity(url, widget);
		}
		
		private void startActivity(String url,View widget){
			// A null or empty href makes the tap do nothing.
			if(url != null && !url.equals("")){
				Uri uri = Uri.parse(url);
				Context context = widget.getContext();
				String postID = null;
				// Branches are tested in order and the first substring match wins. If PostUtil
				// yields no id, the tap does nothing.
				if(url.contains("forum.example/thread")){
					try {
						postID = PostUtil.getTid_A(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(postID != null){
						Intent intent = new Intent(context,PostFinalActivity.class);
						intent.putExtra("urladdress", url);
						intent.putExtra("tid", postID);
						context.startActivity(intent);
					}
				}else if(url.contains("http://forum.example/forum.php?mod=") && url.contains("tid=")){
					try {
						postID = PostUtil.getTid_B(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(postID != null){	
						Intent intent = new Intent(context,PostFinalActivity.class);
						intent.putExtra("urladdress", url);
						intent.putExtra("tid", postID);
						context.startActivity(intent);
					}
				}else if(url.contains("http://forum.example/home.php?mod=space&uid=")){
					try {
						postID = PostUtil.getTid_C(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(postID != null){	
						Intent intent = new Intent();
						intent.setClass(context,FansInfoActivity.class);
						intent.putExtra("uid", postID);
						context.startActivity(intent);
					}
				}else if(url.contains("http://forum.example/space-uid-")){
					try {
						postID = PostUtil.getTid_D(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(postID != null){	
						Intent intent = new Intent();
						intent.setClass(context,FansInfoActivity.class);
						intent.putExtra("uid", postID);
						context.startActivity(intent);
					}
				}else if(url.contains("http://forum.example/forum-")){
					try {
						getFid_A(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(url.contains("fid=")){
					try {
						getFid_B(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					//其他链接交给浏览器打开
					startBroswer(uri);
				}
			}
		}
		private String getFid_A(String urlAddress) {

			// Takes the second dash-separated piece, so "x-12-1.html" gives "12". A URL with no
			// dash throws, which the caller catches.
			String arrys[] = urlAddress.split("-");
			return arrys[1];
		}
		private String getFid_B(String urlAddress) {
			String fid = null;
			// Takes the text after the last '=' in the last '&'-separated piece that contains
			// "fid=". For example, "a?x=1&fid=7&page=2" gives "7".
			String urlPostMsg[] = urlAddress.split("&");
			for (int i = 0; i < urlPostMsg.length; i++) {
				if (urlPostMsg[i].contains("fid=")) {
					String arrys[] = urlPostMsg[i].split("=");
					fid = arrys[arrys.length - 1];
				}
			}
			return fid;
		}
	}
	
	/**
	 * Uses the handler's own context rather than the widget's, so FLAG_ACTIVITY_NEW_TASK is set in
	 * case it is not an Activity. If no app can open the link, a toast is shown.
	 */
	void startBroswer(Uri uri) {
		try {
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {
			Log.e(TAG, "StartRuleActivity intent to Browser Exception=" + e);
			Toast.makeText(context, R.string.can_not_find_browser, Toast.LENGTH_LONG).show();
		}
	}
}
