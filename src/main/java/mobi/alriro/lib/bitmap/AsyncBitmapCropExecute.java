package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** Decodes an image Uri off the UI thread and hands the result to the listener on the UI thread. */
public class AsyncBitmapCropExecute {

	/** The decoded bitmap's longer side is at most maxSide. */
	public static void asyncBitmapCrop(Context context, final Uri uri, final int maxSide, final OnBitmapCropListener listener) {
		final Context appContext = context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = BitmapCrop.CropItemImage(appContext, uri, maxSide);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onBitmapCropFinish(bmp);
						}
					}
				});
			}
		}).start();
	}
}
