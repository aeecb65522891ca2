// Stand-in for the Fabric SDK: starting it only logs the kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	private Fabric() {
	}

	public static Fabric with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.d("FabricStub", "kit " + kit.getClass().getSimpleName());
		}
		return new Fabric();
	}
}
