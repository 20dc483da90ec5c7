package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics' Tracker (Analytics SDK v2). Instead of sending an event to
 * Google Analytics it writes the event to android.util.Log under the tag "Tracker".
 */
public class Tracker {
	public void trackEvent(String category, String action, String label, Long value) {
		Log.i("Tracker", "event category=" + category + " action=" + action
				+ " label=" + label + " value=" + value);
	}
}
