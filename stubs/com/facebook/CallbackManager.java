// Stand-in for the Facebook SDK: hands the login screen's answer to LoginManager.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/** Returns false for a request code that no stand-in screen uses. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LoginManager.REQUEST_CODE) {
			return false;
		}
		LoginManager.getInstance().onActivityResult(resultCode, data);
		return true;
	}
}
