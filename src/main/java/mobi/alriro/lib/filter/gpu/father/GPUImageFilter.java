package mobi.alriro.lib.filter.gpu.father;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * A filter computed on the CPU over ARGB pixels. This base leaves the pixels as they are
 * (no filter); subclasses override filterPixels.
 */
public class GPUImageFilter {

	/** Loads what the filter reads (lookup image, curve or leak image); filterPixels calls it too. */
	public void onInitialized() {
	}

	/** Filters px (w x h, ARGB) in place. Safe to call off the UI thread. */
	public void filterPixels(int[] px, int w, int h) {
	}

	/** Returns a new mutable bitmap: src through this filter. src is left as it is. */
	public Bitmap filterBitmap(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		filterPixels(px, w, h);
		return toBitmap(px, w, h);
	}

	public static Bitmap toBitmap(int[] px, int w, int h) {
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(px, 0, w, 0, 0, w, h);
		return result;
	}

	/** The source pixel p moved towards the filtered colour (r, g, b) by mix (0 = p, 1 = r, g, b). */
	protected static int blend(int p, float r, float g, float b, float mix) {
		int sr = (p >> 16) & 255, sg = (p >> 8) & 255, sb = p & 255;
		return (p & 0xff000000) | (channel(sr + (r - sr) * mix) << 16)
				| (channel(sg + (g - sg) * mix) << 8) | channel(sb + (b - sb) * mix);
	}

	private static int channel(float v) {
		return v <= 0 ? 0 : v >= 255 ? 255 : (int) (v + 0.5f);
	}

	/** Decodes an asset as ARGB_8888, or null when it is missing. */
	protected static Bitmap decodeAsset(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			return null;
		}
	}
}
