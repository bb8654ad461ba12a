package com.dalrira.bbs.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalrira.bbs.activity.LetterContentActivity;
import com.dalrira.bbs.entity.LetterItemInfo;

import java.util.ArrayList;

/**
 * 私信对话页面的消息处理（LetterParseData 的结果）：
 * 501 私信内容，507 发送结果，508 获取失败，509 发送失败，512 删除结果。
 */
public class LetterHander extends Handler {

	private Context mContext;

	public LetterHander(Context context) {
		mContext = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		if (!(mContext instanceof LetterContentActivity)) {
			return;
		}
		LetterContentActivity activity = (LetterContentActivity) mContext;
		Bundle data = msg.getData();
		switch (msg.what) {
		case 501:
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
