package mobi.alriro.squarequick.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import mobi.alriro.lib.bitmap.AsyncBitmapCropExecute;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;

/**
 * Thumbnails of picked images, decoded off the UI thread and kept in a small LRU cache. Cached
 * bitmaps are shared, so callers detach rather than recycle them; one found recycled is decoded anew.
 */
public class IconBitmapPool {
	private static IconBitmapPool singleton;
	private final LruCache<String, Bitmap> cache = new LruCache<>(48);

	public static synchronized IconBitmapPool getSingleton() {
		if (singleton == null) {
			singleton = new IconBitmapPool();
		}
		return singleton;
	}

	public boolean isCache() {
		return true;
	}

	/** Hands the listener, on the UI thread, a thumbnail of uri whose longer side is at most size. */
	public void getBitmap(Context context, Uri uri, final OnBitmapCropListener listener, int size) {
		final String key = uri + "#" + size;
		Bitmap cached = cache.get(key);
		if (cached != null && !cached.isRecycled()) {
			listener.onBitmapCropFinish(cached);
			return;
		}
		AsyncBitmapCropExecute.asyncBitmapCrop(context, uri, size, new OnBitmapCropListener() {
			@Override
			public void onBitmapCropFinish(Bitmap bmp) {
				if (bmp != null) {
					cache.put(key, bmp);
				}
				listener.onBitmapCropFinish(bmp);
			}
		});
	}
}
