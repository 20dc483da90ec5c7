package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 Settings class. The stand-in has no SDK debug logging to
 * switch on, so addLoggingBehavior accepts the behavior and does nothing.
 */
public final class Settings {
	private Settings() {
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
	}
}
