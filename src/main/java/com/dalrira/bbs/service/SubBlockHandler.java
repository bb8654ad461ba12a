/*
 * Routes messages on the handler's thread to the screen that owns it, choosing the target by the
 * message code. Codes 10000, 10009 and 10001 reach SubBlockActivity methods, and only when the
 * context is that activity. The reply, result, upload and location codes go to the ReplyInterface
 * methods instead. After clear, late messages are ignored.
 */
package com.dalrira.bbs.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalrira.bbs.R;
import com.dalrira.bbs.ReplyInterface;
import com.dalrira.bbs.activity.SubBlockActivity;
import com.dalrira.bbs.data.PostSendReplyQuest;

import java.util.ArrayList;

public class SubBlockHandler extends Handler {
	
	private ReplyInterface mActivity = null;
	private Context mContext = null;
	
	/**
	 * The context must implement ReplyInterface, or the cast throws ClassCastException during
	 * construction.
	 */
	public SubBlockHandler(Context context){
		mContext = context;
		mActivity = (ReplyInterface) context;
	}
	
	/**
	 * Call this when the owner goes away. Both references are nulled together, so the guard in
	 * handleMessage, which checks only mContext, also keeps mActivity from being used.
	 */
	public void clear() {
		if (mContext != null) {
			mContext = null;
		}
		if (mActivity !=null){
			mActivity = null;
		}
	}

	public void handleMessage(Message msg) {
		if (mContext == null) {
			return;
		}
		switch (msg.what) {
		
		case 10000:
			
			if (mContext instanceof SubBlockActivity) {
				((SubBlockActivity) mContext).setSubBlockData((ArrayList) msg.obj);
			}
			break;
			
            // 上拉加载失败
			case 10009:
			    if (mContext instanceof SubBlockActivity) {
			           ((SubBlockActivity) mContext).loadingFailData(String.valueOf(msg.arg1));
			        }
			    break;
			
			// 加载
			case 10001:
			    if (mContext instanceof SubBlockActivity) {
			        ((SubBlockActivity) mContext).setProgressVisible(false);
			    }
				break;
				
			case 10006:
				// Expects a Bundle with "error", "thread_url" and "return" and a ReplyFloorInfo in
				// obj; a missing key is passed on as null.
				Bundle bundle = msg.getData();
				String mError = bundle.getString("error");
				String mUrl = bundle.getString("thread_url");
				String mResult = bundle.getString("return");
				PostSendReplyQuest.ReplyFloorInfo mRplyFloorInfo = (PostSendReplyQuest.ReplyFloorInfo) msg.obj;
				mActivity.loadReplyUrl(mError, mUrl, mResult, mRplyFloorInfo);
				break;
				
			case 10011:
				
				// Only arg1 values 1204 and 1206 are mapped to error strings; other codes are
				// ignored.
				switch(msg.arg1){
					
				case 1204:
					mActivity.gerResultfDataFailure(R.string.coolyou_http_get_entity_error);
					break;
					
				case 1206:
					mActivity.gerResultfDataFailure(R.string.coolyou_http_server_unkown_exception);
					break;
					
				default:
					break;
				}	
				
				break;
				
			case 10013:
				// Reads "result" and "message" from the data Bundle; a missing key reaches
				// updateExcellentNum as null.
				Bundle mBundle = msg.getData();
				String result = mBundle.getString("result");
				String message = mBundle.getString("message");
				mActivity.updateExcellentNum(result, message);
				break;
				
			case 10014:
				// String.valueOf turns a null obj into the text "null" rather than throwing.
				mActivity.uploadImageFailure(String.valueOf(msg.obj));
				break;
				
			case 10007:
				mActivity.showLocation(String.valueOf(msg.obj));
				break;
				
			default:
				break;
			}
			
		super.handleMessage(msg);
	}
}
