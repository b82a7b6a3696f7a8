// Stand-in for the Facebook SDK: reads the app id that the manifest's meta-data names.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;

public final class FacebookSdk {
	private static String applicationId;

	public static void sdkInitialize(Context context) {
		try {
			applicationId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
			throw new FacebookException(e.toString());
		}
	}

	public static String getApplicationId() {
		return applicationId;
	}
}
