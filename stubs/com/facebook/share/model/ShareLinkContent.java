// Stand-in for the Facebook SDK: a link to share: "title", "description", "contentUrl", "imageUrl".
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
	public static class Builder {
		private final ShareLinkContent content = new ShareLinkContent();

		public Builder setContentTitle(String title) {
			content.extras.putString("title", title);
			return this;
		}

		public Builder setContentDescription(String description) {
			content.extras.putString("description", description);
			return this;
		}

		/**
		 * A null Uri throws here, unlike the SDK, which stores it.
		 */
		public Builder setContentUrl(Uri url) {
			content.extras.putString("contentUrl", url.toString());
			return this;
		}

		public Builder setImageUrl(Uri url) {
			content.extras.putString("imageUrl", url.toString());
			return this;
		}

		public ShareLinkContent build() {
			return content;
		}
	}
}
