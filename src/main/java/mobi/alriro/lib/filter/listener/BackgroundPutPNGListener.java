package mobi.alriro.lib.filter.listener;

import android.graphics.Bitmap;

public interface BackgroundPutPNGListener extends OnPostFilteredListener {
	/**
	 * On the worker thread, before postFiltered: a copy of the result (not the object that
	 * postFiltered gets), for the listener to store or keep.
	 */
	void putBitmapToPNG(Bitmap bitmap);
}
