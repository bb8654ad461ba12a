package com.dalrira.bbs.entity;

/**
 * DownloadProvider.containsDownloadItem 的查询结果：状态为 DOWNLOAD、DOWNLOADED 或 DOWNLOADING，
 * id 为已有下载记录的编号（没有记录时为 -1）。
 */
public class DownloadQueryInfo {

	private int mStatus;
	private int mId;

	public DownloadQueryInfo(int status, int id) {
		mStatus = status;
		mId = id;
	}

	public int getStatus() {
		return mStatus;
	}

	public int getId() {
		return mId;
	}
}
