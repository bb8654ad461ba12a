/*
 * Error response that carries a code and a message. The no-argument form leaves -1 and "".
 */
package com.dalrira.bbs.entity;

public class XMLError extends XMLData {
	public int mCode = -1;
	public String mMessage = "";
	public XMLError() {
		super();
	}
	
	public XMLError(int errorCode, String errorMessage) {
		super();
		mCode = errorCode;
		mMessage = errorMessage;
	}
}
