// Stand-in for the Facebook Audience Network SDK's banner AdView: an empty view; no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
	private final String placementId;
	private AdListener listener;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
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
}
