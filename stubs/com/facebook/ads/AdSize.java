// Stand-in for the Facebook Audience Network SDK's AdSize: the two banner heights the app asks for.
package com.facebook.ads;

public enum AdSize {
	BANNER_HEIGHT_50, BANNER_HEIGHT_90
}
