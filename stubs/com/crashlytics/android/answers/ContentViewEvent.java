// Stand-in for Fabric Answers' ContentViewEvent: only carries its text to the log.
package com.crashlytics.android.answers;

public class ContentViewEvent {
	private String contentType;

	public ContentViewEvent putContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}

	@Override
	public String toString() {
		return "contentType=" + contentType;
	}
}
