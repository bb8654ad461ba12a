package com.dalvanex.cfs.exception;

/**
 * The server's response could not be parsed
 */
public class CfsParseException extends CfsException {

	private static final long serialVersionUID = 1L;

	public CfsParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
