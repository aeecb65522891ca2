package mobi.alriro.lib.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.InputStream;

public class BitmapUtil {

	public static Bitmap getImageFromAssetsFile(Resources res, String fileName) {
		return getImageFromAssetsFile(res, fileName, 1);
	}

	/** Decodes an asset, 1/sampleSize of its size on each side, as a new mutable bitmap; null if it can't. */
	public static Bitmap getImageFromAssetsFile(Resources res, String fileName, int sampleSize) {
		if (res == null || fileName == null || fileName.length() == 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = Math.max(1, sampleSize);
		opts.inMutable = true;
		try (InputStream in = res.getAssets().open(fileName)) {
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A new bitmap of src scaled so its shorter side is minSide; src is kept. */
	public static Bitmap sampeMinZoomFromBitmap(Bitmap src, int minSide) {
		if (src == null || src.isRecycled() || minSide <= 0) {
			return null;
		}
		float s = minSide / (float) Math.min(src.getWidth(), src.getHeight());
		int w = Math.max(1, Math.round(src.getWidth() * s)), h = Math.max(1, Math.round(src.getHeight() * s));
		Bitmap out = Bitmap.createScaledBitmap(src, w, h, true);
		return out != src ? out : src.copy(Bitmap.Config.ARGB_8888, true);
	}

	/** Tiles tile over a new w x h bitmap; recycles tile when recycleTile is true. */
	public static Bitmap createRepeater(int w, int h, Bitmap tile, boolean recycleTile) {
		if (tile == null || tile.isRecycled()) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		new Canvas(out).drawPaint(paint);
		if (recycleTile) {
			tile.recycle();
		}
		return out;
	}

	/**
	 * Detaches the view's drawable and recycles its bitmap. Only mutable bitmaps (the ones the app
	 * made) are recycled: those behind resource drawables are immutable and shared by the Resources
	 * cache, so recycling them would break the next view that draws the same resource.
	 */
	public static void RecycleImageView(ImageView view) {
		if (view == null) {
			return;
		}
		Drawable d = view.getDrawable();
		view.setImageDrawable(null);
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			if (b != null && b.isMutable() && !b.isRecycled()) {
				b.recycle();
			}
		}
	}
}
