/*
 * Routes results posted to this Handler onto the letter conversation screen. Each message code
 * picks one callback on LetterContentActivity and passes along msg.obj and Bundle fields such as
 * page_total and error. Messages have no effect unless the Context given at construction is that
 * activity.
 */
package com.dalrira.bbs.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalrira.bbs.activity.LetterContentActivity;
import com.dalrira.bbs.entity.LetterItemInfo;

import java.util.ArrayList;

/**
 * Message handling of the private-letter conversation page (results of LetterParseData):
 * 501 letter content, 507 send result, 508 fetch failed, 509 send failed, 512 delete result.
 */
public class LetterHander extends Handler {

	private Context mContext;

	public LetterHander(Context context) {
		mContext = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// This guards the cast below: a handler built with any other Context returns here for
		// every message, so no callback runs and super is never reached.
		if (!(mContext instanceof LetterContentActivity)) {
			return;
		}
		LetterContentActivity activity = (LetterContentActivity) mContext;
		Bundle data = msg.getData();
		switch (msg.what) {
		case 501:
			// The unchecked cast relies on the sender of code 501 putting an ArrayList of
			// LetterItemInfo in obj.
			activity.setThreadData((ArrayList<LetterItemInfo>) msg.obj,
					data.getInt("page_total"), data.getInt("error"));
			break;
		case 507:
			activity.loadReplyUrl(data.getInt("error"), (LetterItemInfo) msg.obj);
			break;
		case 508:
			activity.setLoadFaildata();
			break;
		case 509:
			activity.SendLetterFailure();
			break;
		case 512:
			activity.ShowDeleteResult(data.getInt("error"));
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
