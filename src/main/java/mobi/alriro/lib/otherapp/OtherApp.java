/*
 * Tries three intents in turn, the app's own activity, the store app's page for the package, then
 * the store's web page, and stops at the first that starts. If all three fail, nothing is shown
 * and no error reaches the caller.
 */
package mobi.alriro.lib.otherapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens another app, or its store page when it is not installed. */
public class OtherApp {

	public static void openIntentOrInMarket(Context context, String pkg, String activityClass) {
		Intent app = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, activityClass));
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
		for (Intent intent : new Intent[] { app, market, web }) {
			// A context that is not an Activity has no task to start into, so Android needs
			// FLAG_ACTIVITY_NEW_TASK to launch from it.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// A SecurityException is also caught, so an activity that exists but can't be launched
			// falls through to the store.
			try {
				context.startActivity(intent);
				return;
			} catch (ActivityNotFoundException | SecurityException e) {
				// not installed: try the next way in
			}
		}
	}
}
