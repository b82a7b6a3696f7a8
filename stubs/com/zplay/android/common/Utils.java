// Stand-in for the ZPlay common library's Utils: reads a picture file.
package com.zplay.android.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
	/** Decodes the file at the path; a path that can't be read fails with its exception. */
	public static Bitmap getBitmapInputStream(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
