// Stand-in for the Facebook SDK: opens the stand-in invite screen, an Intent
// "com.facebook.INVITE" started for a result with the app link and preview image URLs as extras.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	public static final int REQUEST_CODE = 0xFB03;

	public static boolean canShow() {
		return true;
	}

	public static void show(Activity activity, AppInviteContent content) {
		activity.startActivityForResult(new Intent("com.facebook.INVITE").putExtras(content.getExtras()), REQUEST_CODE);
	}
}
