package com.dalrira.bbs;

/**
 * Result callbacks for reply, upload, location etc., dispatched by SubBlockHandler to the posting screen
 */
public interface ReplyInterface {

	public void loadReplyUrl(String error, String url, String result, Object replyInfo);

	public void gerResultfDataFailure(int resId);

	public void updateExcellentNum(String result, String message);

	public void uploadImageFailure(String error);

	public void showLocation(String location);
}
