package mobi.alriro.lib.filter.listener;

import android.graphics.Bitmap;

public interface OnPostFilteredListener {
	/** On the UI thread, with a new bitmap that the listener owns. */
	void postFiltered(Bitmap result);
}
