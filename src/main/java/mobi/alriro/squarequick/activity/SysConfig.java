package mobi.alriro.squarequick.activity;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.squarequick.application.SquareQuickApplication;

/** Sizes that depend on the device: screen class and the pixel size of decoded and saved images. */
public class SysConfig {

	/** True when the screen is less than 450 dp high. */
	public static boolean isMinScreen() {
		return SquareQuickApplication.context != null
				&& ScreenInfoUtil.screenHeightDp(SquareQuickApplication.context) < 450;
	}

	/** The side in px of decoded photos and saved results: 640 on a small or low-memory device. */
	public static int getImageQuality() {
		return isMinScreen() || SquareQuickApplication.isLowMemoryDevice ? 640 : 1080;
	}

	/** The side in px of a saved collage. */
	public static int getCollageImageQuality() {
		return isMinScreen() || SquareQuickApplication.isLowMemoryDevice ? 1080 : 1600;
	}
}
