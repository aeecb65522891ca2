package mobi.alriro.squarequick.utils;

import android.widget.ImageView;

import mobi.alriro.lib.bitmap.BitmapUtil;

public class FOBitmapUtil {

	/**
	 * Detaches any drawable from the view and recycles the bitmap behind it when the app made it.
	 * Selectors, colours and resource bitmaps are only detached: the Resources cache shares them,
	 * and the next screen sets them again.
	 */
	public static void recycleImageView(ImageView view) {
		BitmapUtil.RecycleImageView(view);
	}
}
