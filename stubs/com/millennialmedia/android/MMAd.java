package com.millennialmedia.android;

/**
 * Stand-in for Millennial Media's MMAd interface: an ad placement identified by its APID.
 * The stand-ins of this package serve no ads.
 */
public interface MMAd {
	String getApid();
}
