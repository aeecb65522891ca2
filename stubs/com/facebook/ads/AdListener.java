// Stand-in for the Facebook Audience Network SDK's AdListener (before 4.22): only onError is ever called.
package com.facebook.ads;

public interface AdListener {
	void onError(Ad ad, AdError adError);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);
}
