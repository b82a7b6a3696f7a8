package com.galmeria.addone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.share.widget.ShareDialog;

/**
 * Launcher: starts FBTools, holds the ShareDialog that the share jobs take, and hands every result
 * on to FBTools so that login and share answers reach it.
 */
public class MainActivity extends Activity {

	public ShareDialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FBTools.getInstance().init(this);
		shareDialog = new ShareDialog(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FBTools.getInstance().onActResult(FBTools.getInstance().getCallbackManager(), requestCode, resultCode, data);
	}
}
