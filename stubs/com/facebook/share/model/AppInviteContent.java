// Stand-in for the Facebook SDK: an invitation: "applinkUrl", "previewImageUrl".
package com.facebook.share.model;

public final class AppInviteContent extends ShareContent {
	public static class Builder {
		private final AppInviteContent content = new AppInviteContent();

		public Builder setApplinkUrl(String url) {
			content.extras.putString("applinkUrl", url);
			return this;
		}

		public Builder setPreviewImageUrl(String url) {
			content.extras.putString("previewImageUrl", url);
			return this;
		}

		/**
		 * Reused instance, unlike the SDK, which builds anew.
		 */
		public AppInviteContent build() {
			return content;
		}
	}
}
