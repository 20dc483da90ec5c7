package com.millennialmedia.android;

/**
 * Stand-in for Millennial Media's RequestListener: the callbacks an ad request reports to.
 * With the stand-in MMInterstitial only requestFailed is ever called.
 */
public interface RequestListener {
	void MMAdOverlayLaunched(MMAd mmAd);

	void MMAdRequestIsCaching(MMAd mmAd);

	void requestCompleted(MMAd mmAd);

	void requestFailed(MMAd mmAd, MMException exception);
}
