package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3 Request. Instead of calling graph.facebook.com it answers
 * from an in-memory graph kept in this class (static, shared by the whole process). Requests
 * run on a background thread and call back on the main thread (see RequestAsyncTask).
 * Answers, for the user signed in to the request's session:
 *   GET  "me"           {"id":..., "name":...} (a GraphUser)
 *   POST "me/scores"    param "score" (int or text) replaces the user's score; {"success":true}
 *   GET  "<any>/scores" {"data":[{"score":N,"user":{"id":...,"name":...}},...]}, highest first
 *   POST "me/feed"      keeps a copy of the params (see feed()); {"id":"<user id>_<n>"}
 * A request whose session is null or not open, any other request, or missing parameters give
 * an error Response (getGraphObject() null, getError() not null).
 */
public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static final Map<String, Score> scores = new LinkedHashMap<String, Score>();
	private static final List<Bundle> feed = new ArrayList<Bundle>();

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					GraphObject answer = response.getGraphObject();
					callback.onCompleted(answer instanceof GraphUser ? (GraphUser) answer : null,
							response);
				}
			}
		});
	}

	public RequestAsyncTask executeAsync() {
		return new RequestAsyncTask(this).execute();
	}

	/** Empties the in-memory graph (scores and feed posts) and forgets the active session. */
	public static void reset() {
		synchronized (Request.class) {
			scores.clear();
			feed.clear();
		}
		Session.setActiveSession(null);
	}

	/** The params of every "me/feed" post so far, oldest first. */
	public static synchronized List<Bundle> feed() {
		return new ArrayList<Bundle>(feed);
	}

	/** Answers this request from the in-memory graph; called on the background thread. */
	Response respond() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError("session is not open"));
		}
		try {
			return new Response(answer(session.userId(), session.userName()), null);
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError(e.toString()));
		}
	}

	/** Hands the response to the callback; called on the main thread. */
	void complete(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	@SuppressWarnings("deprecation")
	private GraphObject answer(String id, String name) throws JSONException {
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		synchronized (Request.class) {
			if (httpMethod == HttpMethod.GET && path.equals("me")) {
				return new User(new JSONObject().put("id", id).put("name", name));
			}
			if (httpMethod == HttpMethod.POST && path.equals("me/scores")) {
				Object value = parameters.get("score");
				int score = value instanceof Number ? ((Number) value).intValue()
						: Integer.parseInt(String.valueOf(value));
				scores.put(id, new Score(id, name, score));
				return wrap(new JSONObject().put("success", true));
			}
			if (httpMethod == HttpMethod.GET && path.endsWith("/scores")) {
				List<Score> sorted = new ArrayList<Score>(scores.values());
				Collections.sort(sorted, new Comparator<Score>() {
					@Override
					public int compare(Score a, Score b) {
						return Integer.compare(b.score, a.score);
					}
				});
				JSONArray data = new JSONArray();
				for (Score s : sorted) {
					data.put(new JSONObject().put("score", s.score)
							.put("user", new JSONObject().put("id", s.id).put("name", s.name)));
				}
				return wrap(new JSONObject().put("data", data));
			}
			if (httpMethod == HttpMethod.POST && path.equals("me/feed")) {
				feed.add(new Bundle(parameters));
				return wrap(new JSONObject().put("id", id + "_" + feed.size()));
			}
		}
		throw new IllegalArgumentException("unsupported request " + httpMethod + " " + graphPath);
	}

	private static GraphObject wrap(final JSONObject json) {
		return new GraphObject() {
			@Override
			public JSONObject getInnerJSONObject() {
				return json;
			}
		};
	}

	private static final class Score {
		final String id;
		final String name;
		final int score;

		Score(String id, String name, int score) {
			this.id = id;
			this.name = name;
			this.score = score;
		}
	}

	private static final class User implements GraphUser {
		private final JSONObject json;

		User(JSONObject json) {
			this.json = json;
		}

		@Override
		public JSONObject getInnerJSONObject() {
			return json;
		}

		@Override
		public String getId() {
			return json.optString("id");
		}

		@Override
		public String getName() {
			return json.optString("name");
		}
	}
}
