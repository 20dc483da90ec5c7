package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Stand-in for the Facebook SDK 3 Response: the result of a stand-in Request against the
 * in-memory graph. On success getGraphObject() wraps the JSON answer and getError() is null;
 * on failure getGraphObject() is null and getError() is not.
 */
public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: "
				+ (graphObject == null ? null : graphObject.getInnerJSONObject())
				+ ", error: " + error + "}";
	}
}
