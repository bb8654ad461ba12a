package com.dalrira.bbs.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.BugListDetailActivity;
import com.dalrira.bbs.activity.PostFinalActivity;
import com.dalrira.bbs.activity.PostFinalActivity2;
import com.dalrira.bbs.activity.SendPostActivity;
import com.dalrira.bbs.entity.Currency;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.util.Util;

import java.util.List;

/**
 * Message handling of the thread reading, reply and new-thread pages:
 * 10007 location result (obj is the address), 10014 picture upload failed (obj is the error message),
 * 10003 posting result (SendPostQuest: error/tid/thread_url/return/currency in the bundle; arg1 1204/1206 means a parse or network failure).
 * -1 (location failed) is ignored; the page keeps its "locating" text.
 */
public class BlockHandler extends Handler {

	private Context mContext = null;

	public BlockHandler(Context context) {
		mContext = context;
	}

	public void clear() {
		if (mContext != null) {
			mContext = null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		if (mContext == null) {
			return;
		}
		switch (msg.what) {

		// Location found
		case 10007:
			String address = String.valueOf(msg.obj);
			if (mContext instanceof PostFinalActivity) {
				((PostFinalActivity) mContext).showLocation(address);
			} else if (mContext instanceof PostFinalActivity2) {
				((PostFinalActivity2) mContext).showLocation(address);
			} else if (mContext instanceof BugListDetailActivity) {
				((BugListDetailActivity) mContext).showLocation(address);
			} else if (mContext instanceof SendPostActivity) {
				((SendPostActivity) mContext).showLocation(address);
			}
			break;

		// Picture upload failed
		case 10014:
			String error = String.valueOf(msg.obj);
			if (mContext instanceof SendPostActivity) {
				((SendPostActivity) mContext).uploadImageFailure(error);
			} else if (mContext instanceof PostFinalActivity2) {
				((PostFinalActivity2) mContext).uploadImageFailure(error);
			} else {
				FileTypeUtil.showMsgDialog(mContext, error);
				if (Util.waitingDialog != null) {
					Util.dismissDialog();
				}
			}
			break;

		// Posting result
		case 10003:
			if (mContext instanceof SendPostActivity) {
				SendPostActivity activity = (SendPostActivity) mContext;
				switch (msg.arg1) {
				case 1204:
					activity.gerResultfDataFailure(R.string.coolyou_http_get_entity_error);
					break;

				case 1206:
					activity.gerResultfDataFailure(R.string.coolyou_http_server_unkown_exception);
					break;

				default:
					Bundle bundle = msg.getData();
					activity.setResultData(bundle.getString("error"), bundle.getString("tid"),
							bundle.getString("thread_url"), bundle.getString("return"),
							(List<Currency>) bundle.getSerializable("currency"));
					break;
				}
			}
			break;

		default:
			break;
		}

		super.handleMessage(msg);
	}
}
