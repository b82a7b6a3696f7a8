// Stand-in for the Facebook SDK: posts a content to the in-memory Graph.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Graph;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
	/** Posts only with a token that holds publish_actions; the callback is called before this returns. */
	public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null || !token.getPermissions().contains("publish_actions")) {
			callback.onError(new FacebookException("publish_actions is not granted"));
		} else {
			callback.onSuccess(new Sharer.Result(Graph.post(token)));
		}
	}
}
