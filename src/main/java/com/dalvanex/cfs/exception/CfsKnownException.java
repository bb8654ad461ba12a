package com.dalvanex.cfs.exception;

/**
 * The server returned an error status; the message is the server's response
 */
public class CfsKnownException extends CfsException {

	private static final long serialVersionUID = 1L;

	public CfsKnownException(String message) {
		super(message);
	}
}
