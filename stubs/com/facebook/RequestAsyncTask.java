package com.facebook;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK 3 RequestAsyncTask. execute() runs its requests, in order, on
 * a new background thread against the stand-in's in-memory graph (see Request) and calls each
 * request's callback on the main thread.
 */
public class RequestAsyncTask {
	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public RequestAsyncTask execute() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final Request request : requests) {
					final Response response = request.respond();
					main.post(new Runnable() {
						@Override
						public void run() {
							request.complete(response);
						}
					});
				}
			}
		}, "RequestAsyncTask").start();
		return this;
	}
}
