// Stand-in for the Facebook SDK: pictures to share, as the extra "photos" (a list of bitmaps).
package com.facebook.share.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class SharePhotoContent extends ShareContent {
	public static class Builder {
		private final ArrayList<Bitmap> photos = new ArrayList<>();

		public Builder addPhoto(SharePhoto photo) {
			photos.add(photo.bitmap);
			return this;
		}

		public SharePhotoContent build() {
			SharePhotoContent content = new SharePhotoContent();
			content.extras.putParcelableArrayList("photos", photos);
			return content;
		}
	}
}
