// Stand-in for the Facebook SDK: the graph server, its users, permissions, scores
// and posts kept in memory, each answer computed from what was sent to it.
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Graph {
	private static final Map<String, String> names = new HashMap<>();
	private static final Map<String, Set<String>> grants = new HashMap<>();
	private static final Map<String, Integer> scores = new HashMap<>();
	private static final List<String> posts = new ArrayList<>();

	/** Records the user's name and returns a token with the asked permissions added to those granted before. */
	public static AccessToken signIn(String id, String name, Collection<String> permissions) {
		names.put(id, name);
		Set<String> granted = grants.computeIfAbsent(id, k -> new HashSet<>());
		granted.addAll(permissions);
		return new AccessToken(id, new HashSet<>(granted));
	}

	/** Records a post by the token's user and returns its id. */
	public static String post(AccessToken token) {
		posts.add(token.getUserId());
		return token.getUserId() + "_" + posts.size();
	}

	static GraphResponse answer(AccessToken token, String path, Bundle params, HttpMethod method) {
		if (token == null) {
			return error("No access token");
		}
		String user = token.getUserId();
		path = path.replaceFirst("^/", "").replaceFirst("\\?.*", "");
		try {
			if (path.equals("me") && method == HttpMethod.GET) {
				return new GraphResponse(new JSONObject().put("id", user).put("name", names.get(user)), null);
			}
			if (path.equals("me/scores") && method == HttpMethod.POST) {
				scores.put(user, Integer.parseInt(params.getString("score")));
				return new GraphResponse(new JSONObject().put("success", true), null);
			}
			if (path.equals("me/scores") && method == HttpMethod.GET) {
				return scores(user);
			}
			if (path.equals(FacebookSdk.getApplicationId() + "/scores") && method == HttpMethod.GET) {
				return scores(null);
			}
		} catch (NumberFormatException | JSONException e) {
			return error(e.toString());
		}
		return error("Unknown path: " + method + " " + path);
	}

	/** {"data":[{"user":{"id","name"},"score"}]}, highest score first, for one user or, with null, for all. */
	private static GraphResponse scores(String only) throws JSONException {
		List<String> ids = new ArrayList<>(scores.keySet());
		ids.sort((a, b) -> Integer.compare(scores.get(b), scores.get(a)));
		JSONArray data = new JSONArray();
		for (String id : ids) {
			if (only == null || only.equals(id)) {
				JSONObject user = new JSONObject().put("id", id).put("name", names.get(id));
				data.put(new JSONObject().put("user", user).put("score", scores.get(id)));
			}
		}
		return new GraphResponse(new JSONObject().put("data", data), null);
	}

	private static GraphResponse error(String message) {
		return new GraphResponse(null, new FacebookRequestError(message));
	}
}
