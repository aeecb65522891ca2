// Stand-in for the Facebook Audience Network SDK's NativeAd (4.x API): no ad ever loads, so its
// texts and images stay empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
	private final String placementId;
	private AdListener listener;

	public NativeAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public void loadAd() {
		AdError.noFill(this, listener, placementId);
	}

	@Override
	public void destroy() {
		listener = null;
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdBody() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}

	public Image getAdIcon() {
		return null;
	}

	public Image getAdCoverImage() {
		return null;
	}

	public void registerViewForInteraction(View view) {
	}

	public void unregisterView() {
	}

	/** Nothing to download: the view is left as it is. */
	public static void downloadAndDisplayImage(Image image, ImageView imageView) {
	}

	public static class Image {
		private final int width;
		private final int height;

		Image(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
