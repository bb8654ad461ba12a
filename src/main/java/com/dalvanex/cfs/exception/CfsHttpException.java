package com.dalvanex.cfs.exception;

/**
 * 网络请求失败或被取消
 */
public class CfsHttpException extends CfsException {

	private static final long serialVersionUID = 1L;

	public CfsHttpException(String message) {
		super(message);
	}
}
