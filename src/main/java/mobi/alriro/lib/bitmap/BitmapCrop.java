package mobi.alriro.lib.bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

public class BitmapCrop {

	/**
	 * Decodes a content:// or file:// image, turned upright from its EXIF orientation and scaled so
	 * its longer side is at most maxSide. Returns a new mutable bitmap, or null when it can't be read.
	 */
	public static Bitmap CropItemImage(Context context, Uri uri, int maxSide) {
		if (context == null || uri == null || maxSide <= 0) {
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			try (InputStream in = resolver.openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, opts);
			}
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			opts.inMutable = true;
			Bitmap bmp;
			try (InputStream in = resolver.openInputStream(uri)) {
				bmp = BitmapFactory.decodeStream(in, null, opts);
			}
			if (bmp == null) {
				return null;
			}
			int degrees = 0;
			try (InputStream in = resolver.openInputStream(uri)) {
				int o = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
						: o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			} catch (Exception e) {
				// no readable EXIF: keep the image as stored
			}
			float s = Math.min(1f, maxSide / (float) Math.max(bmp.getWidth(), bmp.getHeight()));
			if (s >= 1f && degrees == 0) {
				return bmp;
			}
			Matrix m = new Matrix();
			m.postScale(s, s);
			m.postRotate(degrees);
			Bitmap out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
			if (out != bmp) {
				bmp.recycle();
			}
			return out.isMutable() ? out : out.copy(Bitmap.Config.ARGB_8888, true);
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Crops src's centre to the w:h aspect and scales it to w x h, as a new mutable bitmap; src is kept. */
	public static Bitmap cropCenterScaleBitmap(Bitmap src, int w, int h) {
		if (src == null || src.isRecycled() || w <= 0 || h <= 0) {
			return null;
		}
		int sw = src.getWidth(), sh = src.getHeight();
		Rect from;
		if (sw * h > sh * w) {
			int cw = sh * w / h;
			from = new Rect((sw - cw) / 2, 0, (sw + cw) / 2, sh);
		} else {
			int ch = sw * h / w;
			from = new Rect(0, (sh - ch) / 2, sw, (sh + ch) / 2);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(src, from, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
