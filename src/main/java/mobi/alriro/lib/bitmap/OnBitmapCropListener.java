package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;

/** Receives a decoded image on the UI thread; the bitmap is null when decoding failed. */
public interface OnBitmapCropListener {
	void onBitmapCropFinish(Bitmap bmp);
}
