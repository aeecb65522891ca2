// Stand-in for the Crashlytics kit (Fabric): crash reports only go to the log.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
