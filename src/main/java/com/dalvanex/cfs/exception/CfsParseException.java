package com.dalvanex.cfs.exception;

/**
 * 服务器返回内容无法解析
 */
public class CfsParseException extends CfsException {

	private static final long serialVersionUID = 1L;

	public CfsParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
