package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3 Session. There is no Facebook login: opening a session signs
 * in a local stand-in user at once. That user's id and name come from the System properties
 * "facebook.user.id" and "facebook.user.name" (defaults "100001" and "Player One"), read when a
 * session signs in without a cached sign-in. The sign-in (id, name, permissions; first
 * permissions ["basic_info"]) is cached in the app's SharedPreferences "com.facebook.standin",
 * so a later new Session(context) starts in CREATED_TOKEN_LOADED and signs in as the cached
 * user; closeAndClearTokenInformation forgets it. Opening sets OPENING at once; the state then
 * becomes OPENED and the status callbacks are called later, from a Handler on the main looper.
 */
public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}
	}

	private static final String PREFS_NAME = "com.facebook.standin";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_PERMISSIONS = "permissions";
	private static final String KEY_OPENED = "opened";
	private static final String BUNDLE_KEY = "com.facebook.standin.session";

	private static Session activeSession;

	private final SharedPreferences cache;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private volatile SessionState state;
	private volatile String userId;
	private volatile String userName;

	public Session(Context context) {
		cache = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (cache.contains(KEY_ID)) {
			userId = cache.getString(KEY_ID, null);
			userName = cache.getString(KEY_NAME, null);
			String cached = cache.getString(KEY_PERMISSIONS, "");
			if (cached.length() > 0) {
				permissions.addAll(Arrays.asList(cached.split(",")));
			}
			state = SessionState.CREATED_TOKEN_LOADED;
		} else {
			state = SessionState.CREATED;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new session the active one and opens it, if allowLoginUI is true or a cached
	 * sign-in exists; otherwise returns null and leaves the active session alone.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session(activity);
		if (!allowLoginUI && session.state != SessionState.CREATED_TOKEN_LOADED) {
			return null;
		}
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/** Stores the session's user, permissions and whether it is open in the bundle. */
	public static void saveSession(Session session, Bundle bundle) {
		if (session == null) {
			return;
		}
		Bundle saved = new Bundle();
		saved.putBoolean(KEY_OPENED, session.isOpened());
		saved.putString(KEY_ID, session.userId);
		saved.putString(KEY_NAME, session.userName);
		saved.putStringArrayList(KEY_PERMISSIONS, new ArrayList<String>(session.permissions));
		bundle.putBundle(BUNDLE_KEY, saved);
	}

	/**
	 * Rebuilds a session stored by saveSession (OPENED if it was open, otherwise as new
	 * Session(context) would), with the callback added; null if the bundle holds none.
	 */
	public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
			StatusCallback callback, Bundle bundle) {
		Bundle saved = bundle.getBundle(BUNDLE_KEY);
		if (saved == null) {
			return null;
		}
		Session session = new Session(context);
		if (saved.getBoolean(KEY_OPENED)) {
			session.userId = saved.getString(KEY_ID);
			session.userName = saved.getString(KEY_NAME);
			session.permissions.clear();
			session.permissions.addAll(saved.getStringArrayList(KEY_PERMISSIONS));
			session.state = SessionState.OPENED;
		}
		if (callback != null) {
			session.callbacks.add(callback);
		}
		return session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	/**
	 * Signs in: as the cached user if there is one, otherwise as the user named by the System
	 * properties, with the permissions ["basic_info"], and caches that sign-in.
	 */
	public void openForRead(OpenRequest openRequest) {
		if (openRequest.callback != null && !callbacks.contains(openRequest.callback)) {
			callbacks.add(openRequest.callback);
		}
		if (userId == null) {
			userId = System.getProperty("facebook.user.id", "100001");
			userName = System.getProperty("facebook.user.name", "Player One");
			permissions.clear();
			permissions.add("basic_info");
			saveCache();
		}
		state = SessionState.OPENING;
		changeStateLater(SessionState.OPENED);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Grants the asked permissions at once; the callbacks then get OPENED_TOKEN_UPDATED. */
	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		for (String permission : newPermissionsRequest.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		saveCache();
		changeStateLater(SessionState.OPENED_TOKEN_UPDATED);
	}

	/** Forgets the cached sign-in and closes the session; the callbacks then get CLOSED. */
	public void closeAndClearTokenInformation() {
		cache.edit().clear().commit();
		userId = null;
		userName = null;
		permissions.clear();
		state = SessionState.CLOSED;
		changeStateLater(SessionState.CLOSED);
	}

	/** No login or permission activity is ever started, so there is no result to handle. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	String userId() {
		return userId;
	}

	String userName() {
		return userName;
	}

	private void saveCache() {
		StringBuilder joined = new StringBuilder();
		for (String permission : permissions) {
			if (joined.length() > 0) {
				joined.append(',');
			}
			joined.append(permission);
		}
		cache.edit()
				.putString(KEY_ID, userId)
				.putString(KEY_NAME, userName)
				.putString(KEY_PERMISSIONS, joined.toString())
				.commit();
	}

	private void changeStateLater(final SessionState newState) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				state = newState;
				for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}
}
