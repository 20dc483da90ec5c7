package com.millennialmedia.android;

/**
 * Stand-in for Millennial Media's MMRequest (ad targeting data). It carries nothing, since the
 * stand-in ad views never request ads.
 */
public class MMRequest {
}
