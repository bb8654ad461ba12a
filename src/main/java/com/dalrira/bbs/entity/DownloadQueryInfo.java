package com.dalrira.bbs.entity;

/**
 * Result of DownloadProvider.containsDownloadItem: the status is DOWNLOAD, DOWNLOADED or DOWNLOADING;
 * id is the number of the existing download record (-1 when there is none).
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
