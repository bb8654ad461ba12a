package com.dalvanex.cfs.exception;

/**
 * 服务器返回了错误状态，消息为服务器的返回内容
 */
public class CfsKnownException extends CfsException {

	private static final long serialVersionUID = 1L;

	public CfsKnownException(String message) {
		super(message);
	}
}
