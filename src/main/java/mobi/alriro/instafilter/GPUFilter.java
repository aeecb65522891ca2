package mobi.alriro.instafilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.listener.BackgroundPutPNGListener;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;

/**
 * Filters photos off the UI thread. One worker runs the jobs in the order they were asked for,
 * so the last filter tapped is the last result delivered.
 */
public class GPUFilter {
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "GPUFilter");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void asyncFilterForType(Context context, Bitmap src, GPUFilterType type,
			OnPostFilteredListener listener) {
		asyncFilterForFilter(src, GPUFilterFactory.createFilterForType(context, type), listener);
	}

	/**
	 * Filters src into a new bitmap (NOFILTER too) on the worker. A BackgroundPutPNGListener
	 * hears putBitmapToPNG there first; postFiltered follows on the UI thread. The pixels are
	 * read here, so the caller may recycle src as soon as this returns. A null or recycled src
	 * gives no callback.
	 */
	public static void asyncFilterForFilter(Bitmap src, final GPUImageFilter filter,
			final OnPostFilteredListener listener) {
		if (src == null || src.isRecycled()) {
			return;
		}
		final int w = src.getWidth(), h = src.getHeight();
		final int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		final Handler handler = new Handler(Looper.getMainLooper());
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				filter.filterPixels(px, w, h);
				final Bitmap result = GPUImageFilter.toBitmap(px, w, h);
				if (listener instanceof BackgroundPutPNGListener) {
					((BackgroundPutPNGListener) listener).putBitmapToPNG(result.copy(Bitmap.Config.ARGB_8888, true));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.postFiltered(result);
					}
				});
			}
		});
	}

	/** Synchronous: a new bitmap, src through the type's filter (the filter bars' thumbnails). */
	public static Bitmap filterForType(Context context, Bitmap src, GPUFilterType type) {
		return GPUFilterFactory.createFilterForType(context, type).filterBitmap(src);
	}
}
