/*
 * Serializable base for parsed responses. It names the root and timestamp tags and stores a
 * timestamp, which defaults to 111.
 */
package com.dalrira.bbs.entity;

import java.io.Serializable;

public class XMLData implements Serializable{
	
	public final static String LABEL = "response";
	
	public final static String TIMESTAMP = "timestamp";
	private long mTimeStamp = 111;
	
	public long getmTimeStamp() {
		return mTimeStamp;
	}

	public void setmTimeStamp(long mTimeStamp) {
		this.mTimeStamp = mTimeStamp;
	}

	
}
