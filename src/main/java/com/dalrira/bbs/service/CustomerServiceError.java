package com.dalrira.bbs.service;

/**
 * Network access failed (host unreachable, or still failing after several retries).
 */
public class CustomerServiceError extends Exception {

	private static final long serialVersionUID = 1L;

	public CustomerServiceError(String message) {
		super(message);
	}
}
