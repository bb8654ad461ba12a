package com.dalvanex.cfs.exception;

/**
 * Network request failed or was cancelled
 */
public class CfsHttpException extends CfsException {

	private static final long serialVersionUID = 1L;

	public CfsHttpException(String message) {
		super(message);
	}
}
