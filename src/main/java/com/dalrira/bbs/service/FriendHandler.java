package com.dalrira.bbs.service;

import android.os.Handler;
import android.os.Message;

import com.dalrira.bbs.activity.AtFriendActivity;
import com.dalrira.bbs.entity.AtFriendItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @好友页面的消息处理。持有页面的弱引用。
 * 50001：obj 为好友列表，arg1 为总页数，arg2 为 1（好友列表）或 2（搜索结果）；
 * 50002：无数据，arg2 选择提示文字；50003：加载失败。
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
