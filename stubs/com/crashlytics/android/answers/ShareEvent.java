// Stand-in for Fabric Answers' ShareEvent: only carries its text to the log.
package com.crashlytics.android.answers;

public class ShareEvent {
	private String method;

	public ShareEvent putMethod(String method) {
		this.method = method;
		return this;
	}

	@Override
	public String toString() {
		return "method=" + method;
	}
}
