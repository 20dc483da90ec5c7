package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 HttpMethod enum: the method of a Graph API Request.
 */
public enum HttpMethod {
	GET, POST
}
