// Stand-in for the Facebook SDK: the signed-in user's token, kept in memory.
package com.facebook;

import java.util.Set;

public final class AccessToken {
	private static AccessToken current;
	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String userId, Set<String> permissions) {
		this.userId = userId;
		this.permissions = permissions;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	/** The token lives in memory only, so there is nothing to refresh. */
	public static void refreshCurrentAccessTokenAsync() {
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
