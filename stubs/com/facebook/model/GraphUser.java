package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3 GraphUser: the "me" answer of the stand-in graph, giving the
 * signed-in stand-in user's id and name.
 */
public interface GraphUser extends GraphObject {
	String getId();

	String getName();
}
