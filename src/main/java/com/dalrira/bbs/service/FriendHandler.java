package com.dalrira.bbs.service;

import android.os.Handler;
import android.os.Message;

import com.dalrira.bbs.activity.AtFriendActivity;
import com.dalrira.bbs.entity.AtFriendItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Message handling of the @-friend page. Holds a weak reference to the page.
 * 50001: obj is the friend list, arg1 the page count, arg2 1 (friend list) or 2 (search results);
 * 50002: no data, arg2 picks the hint text; 50003: loading failed.
 */
public class FriendHandler extends Handler {

	private WeakReference<AtFriendActivity> outer;

	public FriendHandler(AtFriendActivity activity) {
		outer = new WeakReference<AtFriendActivity>(activity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		AtFriendActivity activity = outer.get();
		if (activity == null) {
			return;
		}
		switch (msg.what) {
		case 50001:
			ArrayList<AtFriendItem> list = (ArrayList<AtFriendItem>) msg.obj;
			int totalPage = msg.arg1;
			if (msg.arg2 == 1) {
				activity.setFriendData(list, totalPage);
			} else if (msg.arg2 == 2) {
				activity.setSearchFriendData(list, totalPage);
			}
			break;
		case 50002:
			activity.setNodataVisible(false, msg.arg2);
			break;
		case 50003:
			activity.setProgressVisible(false);
			break;
		default:
			break;
		}
	}
}
