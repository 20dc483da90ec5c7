package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 LoggingBehavior enum. Only the value the game passes to
 * Settings.addLoggingBehavior exists; the stand-in logs nothing extra for it.
 */
public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
