// Stand-in for the Facebook Audience Network SDK's AdError: every load ends in this "no fill" error.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdError {
	private final String message;

	AdError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}

	/** Tells the listener, on the main looper, that no ad loaded, so the caller's fallback runs. */
	static void noFill(final Ad ad, final AdListener listener, String placementId) {
		Log.d("FacebookAdsStub", "no ad for placement " + placementId);
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(ad, new AdError("No fill (stand-in SDK)"));
			}
		});
	}
}
