package com.dalvanex.cfs.exception;

/**
 * Base class of the cloud file client's exceptions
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
