// Stand-in for the Getui push SDK's PushManager: initialising only logs; no push ever arrives.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		Log.d("PushStub", "initialize");
	}
}
