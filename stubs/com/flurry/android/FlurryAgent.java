// Stand-in for the Flurry analytics SDK (old static API): events only go to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	public static void setLogEnabled(boolean enabled) {
	}

	public static void init(Context context, String apiKey) {
		Log.d("FlurryStub", "init");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d("FlurryStub", eventId + " " + parameters);
	}
}
