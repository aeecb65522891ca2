// Stand-in for the maker's banner-ad wrapper (an AdMob-style loader): no ad ever loads, so the
// container it is given stays empty.
package mobi.alriro.lib.ad;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class AdLoader {
	private final String size;

	AdLoader(String size) {
		this.size = size;
	}

	public void loadAdView(Activity activity, FrameLayout container, String adUnitId) {
		Log.d("AdLoaderStub", "no " + size + " ad for " + adUnitId);
	}
}
