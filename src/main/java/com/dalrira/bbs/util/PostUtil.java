/*
 * Helpers for composing and reading forum posts. They split a ConcreteContent into its text and
 * image items, and break a post into several posts of at most DIVNUM images each. They also pull
 * image URLs and thread ids out of strings, show a currency tip, and check post text against
 * byte-length limits. Those limits and the posting intervals come from the postParamLimit
 * preferences file, falling back to the constants declared here when a key is absent.
 */
package com.dalrira.bbs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.ConcreteContent;
import com.dalrira.bbs.entity.ContentImage;
import com.dalrira.bbs.entity.ContentText;
import com.dalrira.bbs.entity.ContentType;
import com.dalrira.bbs.entity.Currency;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 有关Post的小工具
 *
 * 包含发帖和回帖的字节长度限制的处理
 */
public class PostUtil {
	/**
	 * Markers tested by getTid: a URL containing KEY_STRING_1 goes to getTid_A, and one containing
	 * both KEY_STRING_2 and KEY_STRING_3 goes to getTid_B.
	 */
	public static final String KEY_STRING_1 = "bbs.forum.example/thread";
	public static final String KEY_STRING_2 = "http://bbs.forum.example/forum.php?mod=";
	public static final String KEY_STRING_3 = "tid=";
	public static final String KEY_STRING_4 = "http://bbs.forum.example/home.php?mod=space&uid=";
	public static final String KEY_STRING_5 = "http://bbs.forum.example/space-uid-";
	public static final String KEY_STRING_6 = "http://bbs.forum.example/forum-";
	public static final String KEY_STRING_7 = "fid=";
	
	/**
	 * Selector values for getSubTypes; any other value makes it return null.
	 */
	public static final int TEXTFLAG = 0x0000;//文字的tag
    public static final int IMAGEFLAG = 0x0001;//图片的tag
    public static final int DIVNUM = 4;//发跟贴 内容中，图片的数量每达到这个值就拆分为一个新帖.
    
    public static final String TAG = "PostUtil";
    
    // 回帖规则 ontop判定常量
    public static final int POST_ALSUPPLE = 22;
    public static final int POST_ALREPLY = 24;
    public static final int POST_ALINCLUDE = 25;
    public static final int POST_ALRESOLVE = 27;
    
    // 回帖是否可见常量
    public static int POST_REPLY_INVISIBLE = 0;
    public static int POST_REPLY_VISIBLE = 1;

    // Post参数限制 Sharedpreference name
    public static final String POST_PARAM_LIMIT = "postParamLimit";
    public static final int SEND_POST_MIN_LENGTH = 10;// 发新帖/新主题最少输入文字数目（字节长度）
    public static final int REPLY_POST_MIN_LENGTH = 0;// 回复帖/回复主题最少输入文字数目（字节长度）
    public static final long SEND_POST_INTERVAL_TIME_LIMIT = 15000L;// 发新帖/新主题的“时间间隔限制”（毫秒数）
    public static final long REPLY_POST_INTERVAL_TIME_LIMIT = 5000L;// 回复帖/回复主题的“时间间隔限制”（毫秒数）
    
    /**
     * 从一组串联起来的ContentType里面，gets textLine or imageLine
     * @param source
     * @return
     */
    public static ArrayList<ContentType> getSubTypes(ConcreteContent source, int type){
    	// Both lists are filled in one pass. An item that is neither ContentText nor ContentImage
    	// goes into neither list.
    	ArrayList<ContentType> textLine = new ArrayList<ContentType>();
    	ArrayList<ContentType> imageLine = new ArrayList<ContentType>();
    	
    	Iterator<ContentType> ite = source.iterator();
    	while(ite.hasNext()){
    		ContentType t = ite.next();
    		if(t instanceof ContentText){
    			textLine.add(t);
    		}
    		if(t instanceof ContentImage){
    			imageLine.add(t);
    		}
    	}
    	switch(type){
    	case TEXTFLAG:
    		return textLine;
    	case IMAGEFLAG:
    		return imageLine;
    	default:
    		break;
    	}
    	return null;
    }
    
    /**
     * Collects getData() of each image item in source order. Content without images gives an empty
     * list, not null, because IMAGEFLAG always selects a list.
     */
    public static List<String> getImageUrls(ConcreteContent source){
    	List<String> imageList = new ArrayList<String>();
    	ArrayList<ContentType> imageLine = PostUtil.getSubTypes(source, PostUtil.IMAGEFLAG);
    	for(ContentType t:imageLine){
    		imageList.add(t.getData());
    	}
    	return imageList;
    }
    
    /**
     * 将一个内容拆分成一系列的内容
     * 
     * @param source
     * @return
     */
    public static List<ConcreteContent> divideContent(ConcreteContent source) {
	// Null or empty input returns null rather than an empty list, so callers must check for it.
	if (source == null || source.isEmpty()) {
	    Log.i("ConcreteContent", "DivideContent params is null!");
	    return null;
	}

	List<ConcreteContent> tmp = new ArrayList<ConcreteContent>();
	ConcreteContent c = new ConcreteContent();
	Iterator<ContentType> ite = source.iterator();
	while (ite.hasNext()) {
	    ContentType t = ite.next();

	    if (t instanceof ContentText) {
		c.add(t);
	    }

	    // Text items stay in whichever chunk is being built, so text after a cut opens the next
	    // post. A cut is made right after an image whenever c's image count, as getImageNum
	    // reports it, reaches a multiple of DIVNUM. If that count is per chunk, nine images give
	    // chunks of 4, 4 and 1.
	    if (t instanceof ContentImage) {
		c.add(t);
		int num = c.getImageNum();
		if (num != 0 && (num % DIVNUM) == 0) {
		    tmp.add(c);
		    c = new ConcreteContent();
		}
	    }
	}
	// The chunk in progress is always appended, so the returned list is never empty. When the last
	// item triggered a cut, the list ends with an empty ConcreteContent.
	tmp.add(c);
	return tmp;
    }
    
    /**
     * Keeps the part after the first '#' of each entry, e.g. "small#big#x" gives "big". Entries
     * without '#' pass through unchanged, and the output order and count match the input.
     */
    public static final List<String> getOringinalUrlList(List<String> imgList){
    	List<String> imgOringinalUrlList = new ArrayList<String>();
    	
    	for(String str:imgList){
    		String url;
    		if(str.contains("#")){
    			url = str.split("#")[1];
    		}else{
    			url = str;
    		}
    		imgOringinalUrlList.add(url);
    	}
    	return imgOringinalUrlList;
    }
    
    /**
     * 显示酷币信息UI
     * @param context
     * @param cur
     */
    public static void currenciesTipsShow(Context context, List<Currency> cur){
		// An empty list shows nothing. Otherwise each currency's toString is followed by two
		// spaces and joined into one line, shown at size 18 through
		// FileTypeUtil.showMsgDialogBottom.
		if (cur.size() > 0) {
			String toast = "";
			for (Currency c : cur) {
				toast += c.toString() + "  ";
			}
			TextView text = new TextView(context);
			text.setText(toast);
			text.setTextSize(18);
			text.setTextColor(context.getResources().getColor(R.color.coolyou_default_new));
			FileTypeUtil.showMsgDialogBottom(context, text);
		}
    }
    
    /**
     * Splitting on '-' puts the id at index 1: ".../thread-123-1-1.html" splits into ".../thread",
     * "123", "1", "1.html" and yields "123".
     */
    public static String getTid_A(String tidUrl){
		String[] postMsg = tidUrl.split("-");
		return postMsg[1];
	}
	
	/**
	 * Returns the value after the last '=' of the last '&'-separated part that contains "tid",
	 * e.g. "mod=viewthread&tid=88&page=2" gives "88". Returns null if no part contains it.
	 */
	public static String getTid_B(String tidUrl){
		String tid = null;
		String[] urlPostMsg = tidUrl.split("&");
		for(int i =0;i<urlPostMsg.length;i++){
			if(urlPostMsg[i].contains("tid")){
				String[] postMsg = urlPostMsg[i].split("=");
				tid = postMsg[postMsg.length-1];
			}
		}
		return tid;
	}
	
	/**
	 * Takes the third '='-separated piece: "forum.php?mod=viewthread&tid=88" splits into
	 * "forum.php?mod", "viewthread&tid", "88" and yields "88".
	 */
	public static String getTid_C(String tidUrl){
		String[] postMsg = tidUrl.split("=");
		return postMsg[2];
	}
	
	/**
	 * Returns the text before the first '.' of the last '-'-separated part that contains ".html",
	 * e.g. "a-b-7.html" gives "7". Returns null when there is no such part.
	 */
	public static String getTid_D(String tidUrl){
		String tid = null;
		String[] urlPostMsg = tidUrl.split("-");
		for(int i =0;i<urlPostMsg.length;i++){
			if(urlPostMsg[i].contains(".html")){
				String[] postMsg = urlPostMsg[i].split("\\.");
				tid = postMsg[0];
			}
		}
		return tid;
	}
	
	/**
	 * Returns "" when the URL matches neither pattern or the chosen parser throws, since
	 * exceptions are only printed.
	 */
	public static String getTid(String url){
		String tid = "";
		if(url.contains(KEY_STRING_1)){// 形如 thread-<tid>-1-1.html
			try{
				tid = getTid_A(url);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(url.contains(KEY_STRING_2)&&url.contains(KEY_STRING_3)){// 形如 forum.php?mod=viewthread&tid=<tid>&...
			try{
				tid = getTid_B(url);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return tid;
	}
    
    /**
     * 发新帖最少需要的输入文字字节数
     * @param context
     * @return
     */
    public static int getSendPostMinLength(Context context) {
        int limit = 0;
        // Reads the int stored under sendPostMinLength, falling back to SEND_POST_MIN_LENGTH.
        // SharedPreferences throws ClassCastException if that key holds a value of another type.
        SharedPreferences sp = context.getSharedPreferences(POST_PARAM_LIMIT, Context.MODE_PRIVATE);
        limit = sp.getInt("sendPostMinLength", SEND_POST_MIN_LENGTH);
        return limit;
    }

    /**
     * 判断一个字符串所占的字节长度是否满足指定的最小长度（minLength）
     * @param content
     * @return
     */
    public static boolean isSatisfiedBytesLength(String content, int minLength) {
        // Null or empty text fails even when minLength is 0.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            // Counts UTF-8 bytes, not characters. A common Chinese character takes three bytes, so
            // against a limit of 10, four such characters (12 bytes) pass while three (9) fail,
            // and ten ASCII letters pass exactly.
            int bytesLength = content.getBytes("UTF-8").length;

            if (bytesLength >= minLength) {
                return true;
            } else {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 回帖最少需要的输入文字字节数
     * @param context
     * @return
     */
    public static int getReplyPostMinLength(Context context) {
        int limit = 0;
        SharedPreferences sp = context.getSharedPreferences(POST_PARAM_LIMIT, Context.MODE_PRIVATE);
        // The key is replyPostLengthMin, a different word order from sendPostMinLength, so writers
        // must use this exact key. With the default of 0, any non-empty reply passes
        // isSatisfiedBytesLength.
        limit = sp.getInt("replyPostLengthMin", REPLY_POST_MIN_LENGTH);
        return limit;
    }
    
    /**
     * 发新帖的时间间隔限制（毫秒数）
     */
    public static long getSendPostIntervalLimit(Context context) {
        long limit = 0;
        SharedPreferences sp = context.getSharedPreferences(POST_PARAM_LIMIT, Context.MODE_PRIVATE);
        // Stored as a long; the default is 15 seconds.
        limit = sp.getLong("sendPostIntervalLimit", SEND_POST_INTERVAL_TIME_LIMIT);
        return limit;
    }

    /**
     * 回帖的时间间隔限制（毫秒数）
     */
    public static long getReplyPostIntervalLimit(Context context) {
        long limit = 0;
        SharedPreferences sp = context.getSharedPreferences(POST_PARAM_LIMIT, Context.MODE_PRIVATE);
        // Stored as a long; the default is 5 seconds.
        limit = sp.getLong("replyPostIntervalLimit", REPLY_POST_INTERVAL_TIME_LIMIT);
        return limit;
    }
}
