// Stand-in for the Facebook SDK: what a screen shows, kept as the extras of its Intent.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
	final Bundle extras = new Bundle();

	public Bundle getExtras() {
		return extras;
	}
}
