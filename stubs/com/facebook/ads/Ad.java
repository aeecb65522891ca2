// Stand-in for the Facebook Audience Network SDK's Ad (4.x API): no ad ever loads.
package com.facebook.ads;

public interface Ad {
	void loadAd();

	void destroy();
}
