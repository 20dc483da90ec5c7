package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3 GraphObject: a Graph API answer, backed by its JSON object.
 */
public interface GraphObject {
	JSONObject getInnerJSONObject();
}
