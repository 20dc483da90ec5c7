package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 SessionState enum: the states a stand-in Session goes
 * through (CREATED or CREATED_TOKEN_LOADED, then OPENING, OPENED, OPENED_TOKEN_UPDATED,
 * CLOSED).
 */
public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
