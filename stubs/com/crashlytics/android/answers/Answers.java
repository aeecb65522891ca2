// Stand-in for Fabric Answers analytics: events only go to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
	private static final Answers INSTANCE = new Answers();

	public static Answers getInstance() {
		return INSTANCE;
	}

	public void logContentView(ContentViewEvent event) {
		Log.d("AnswersStub", "content view " + event);
	}

	public void logShare(ShareEvent event) {
		Log.d("AnswersStub", "share " + event);
	}

	public void logCustom(CustomEvent event) {
		Log.d("AnswersStub", "custom " + event);
	}
}
