package com.millennialmedia.android;

/**
 * Stand-in for Millennial Media's MMException: an exception with a numeric error code and a
 * message, handed to RequestListener.requestFailed.
 */
public class MMException extends Exception {
	private final int code;

	public MMException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
