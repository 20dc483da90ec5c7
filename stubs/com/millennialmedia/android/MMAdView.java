package com.millennialmedia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Millennial Media's banner view MMAdView. It is a plain View that layouts can
 * hold; it requests and loads no ad, so it stays blank.
 */
public class MMAdView extends View {
	public MMAdView(Context context) {
		super(context);
	}

	public MMAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The request is not used: no ad is ever requested. */
	public void setMMRequest(MMRequest request) {
	}

	/** Loads nothing; the view stays blank. */
	public void getAd() {
	}
}
