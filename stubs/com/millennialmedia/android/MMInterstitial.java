package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Millennial Media's full-screen ad MMInterstitial. There is no ad inventory:
 * fetch() reports to its listener, on the main thread, that the request failed with code 25
 * and the message "No ads available", and display() shows nothing and returns false.
 */
public class MMInterstitial implements MMAd {
	private static final int NO_ADS_CODE = 25;
	private static final String NO_ADS_MESSAGE = "No ads available";

	private String apid;
	private RequestListener listener;

	public MMInterstitial(Context context) {
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	@Override
	public String getApid() {
		return apid;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void fetch() {
		final RequestListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.requestFailed(MMInterstitial.this, new MMException(NO_ADS_CODE, NO_ADS_MESSAGE));
			}
		});
	}

	/** Nothing was fetched, so nothing is shown. */
	public boolean display() {
		return false;
	}
}
