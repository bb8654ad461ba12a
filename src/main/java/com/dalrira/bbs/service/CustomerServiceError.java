package com.dalrira.bbs.service;

/**
 * 网络访问失败（主机不可达或多次重试后仍出错）。
 */
public class CustomerServiceError extends Exception {

	private static final long serialVersionUID = 1L;

	public CustomerServiceError(String message) {
		super(message);
	}
}
