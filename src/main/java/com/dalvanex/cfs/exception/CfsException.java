package com.dalvanex.cfs.exception;

/**
 * 云文件客户端异常的基类
 */
public class CfsException extends Exception {

	private static final long serialVersionUID = 1L;

	public CfsException(String message) {
		super(message);
	}

	public CfsException(String message, Throwable cause) {
		super(message, cause);
	}
}
