/*
 * Reads the display metrics from the context's resources on every call, with nothing cached, and
 * converts between pixels and dp.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen size in px and dp. */
public class ScreenInfoUtil {

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int screenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int screenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static int screenWidthDp(Context context) {
		// Dividing by density truncates: 1080 px at density 2.625 gives 411.4, returned as 411.
		return (int) (metrics(context).widthPixels / metrics(context).density);
	}

	public static int screenHeightDp(Context context) {
		return (int) (metrics(context).heightPixels / metrics(context).density);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at 2.625 is 7.875, plus 0.5 is 8.375,
		// giving 8.
		return (int) (dp * metrics(context).density + 0.5f);
	}
}
