package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.content.pm.PackageManager;

public class SysInfoUtil {

	/** True when the device has no WebView, which web-based ads need. */
	public static boolean isWebViewMayNotOpen(Context context) {
		return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
	}
}
