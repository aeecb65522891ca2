// Stand-in for the Facebook Audience Network SDK's InterstitialAd: no ad ever loads or shows.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
	private final String placementId;
	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	@Override
	public void loadAd() {
		AdError.noFill(this, listener, placementId);
	}

	/** Nothing loaded, so nothing shows. */
	public boolean show() {
		return false;
	}

	@Override
	public void destroy() {
		listener = null;
	}
}
