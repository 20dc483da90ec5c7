package com.android.vending.billing;

import android.app.Activity;

/**
 * Plain stand-in for the app-store billing service, which is not rebuilt here. It answers
 * every purchase as not paid, so nothing is ever credited. (A test may replace service with
 * its own subclass.)
 */
public class InAppBilling {
	public static InAppBilling service = new InAppBilling();

	/** Returns true only when the purchase of sku was paid; this stand-in never does. */
	public boolean purchase(Activity activity, String sku) {
		return false; /* unpaid */
	}
}
