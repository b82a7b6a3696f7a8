// Stand-in for the Facebook SDK: opens the stand-in share screen, an Intent
// "com.facebook.SHARE" started for a result with the content's fields as extras.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
	public enum Mode {
		AUTOMATIC
	}

	public static final int REQUEST_CODE = 0xFB02;
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/** Links always show; photos only when an app on the device answers "com.facebook.SHARE". */
	public boolean canShow(ShareContent content, Mode mode) {
		return content != null && (!(content instanceof SharePhotoContent)
				|| activity.getPackageManager().resolveActivity(new Intent("com.facebook.SHARE"), 0) != null);
	}

	public void show(ShareContent content) {
		activity.startActivityForResult(new Intent("com.facebook.SHARE").putExtras(content.getExtras()), REQUEST_CODE);
	}
}
