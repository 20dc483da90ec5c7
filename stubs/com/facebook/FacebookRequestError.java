package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 FacebookRequestError: the error carried by a failed
 * Response of the stand-in Request (session not open, unsupported graph path or bad
 * parameters). toString() gives its message.
 */
public class FacebookRequestError {
	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + message;
	}
}
