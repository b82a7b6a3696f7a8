// Stand-in for the Facebook SDK: opens the stand-in login screen and takes its answer.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.Graph;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	public static final int REQUEST_CODE = 0xFB01;
	private static final LoginManager instance = new LoginManager();
	private Collection<String> asked = new ArrayList<>();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	/**
	 * Shares one path with read login and checks no permissions, unlike the SDK, which throws on
	 * mixing read and publish ones.
	 */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		asked = permissions;
		Intent screen = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
		activity.startActivityForResult(screen, REQUEST_CODE);
	}

	/** Any answer but RESULT_OK with a user id and a name changes nothing. */
	public void onActivityResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("id") && data.hasExtra("name")) {
			AccessToken.setCurrentAccessToken(Graph.signIn(data.getStringExtra("id"), data.getStringExtra("name"), asked));
		}
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
