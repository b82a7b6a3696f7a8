// Stand-in for the Facebook SDK: a request to the in-memory Graph.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken token;
	private final String path;
	private final Bundle params;
	private final HttpMethod method;
	private final Callback callback;

	public GraphRequest(AccessToken token, String path, Bundle params, HttpMethod method, Callback callback) {
		this.token = token;
		this.path = path;
		this.params = params;
		this.method = method;
		this.callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
		return new GraphRequest(token, path, null, HttpMethod.GET, callback);
	}

	/** Returns at once; the answer reaches the callback later, on the main looper. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(Graph.answer(token, path, params, method)));
	}
}
