package mobi.alriro.squarequick.share;

import android.net.Uri;

/** Hears how a SaveToSD call ended; called from the saving thread, once it is done with the bitmap. */
public interface SaveDoneListener {
	void onSavingException(Exception e);

	void onSaveDone(String filePath, Uri uri);
}
