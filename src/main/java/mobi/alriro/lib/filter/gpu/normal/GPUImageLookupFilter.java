package mobi.alriro.lib.filter.gpu.normal;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Maps each colour through a lookup image: a colour cube of n levels a side, laid out as square
 * tiles of n x n (one tile per blue level, red across, green down), e.g. 64x64 for n = 16 or
 * 512x512 for n = 64. Colours between levels are interpolated; the result is mixed with the
 * source by mix.
 */
public class GPUImageLookupFilter extends GPUImageFilter {
	private final Context context;
	private final String assetPath;
	private float mix = 1f;
	private int[] lut;
	private int side, n, tiles;

	public GPUImageLookupFilter(Context context, String assetPath) {
		this.context = context;
		this.assetPath = assetPath;
	}

	/** 0 leaves the photo unchanged, 1 is the full lookup. */
	public void setMix(float mix) {
		this.mix = mix;
	}

	@Override
	public synchronized void onInitialized() {
		if (lut != null) {
			return;
		}
		Bitmap bmp = decodeAsset(context, assetPath);
		if (bmp == null) {
			return;
		}
		side = bmp.getWidth();
		n = (int) Math.round(Math.cbrt((double) side * side));
		tiles = side / n;
		int[] data = new int[side * side];
		bmp.getPixels(data, 0, side, 0, 0, side, side);
		bmp.recycle();
		lut = data;
	}

	@Override
	public void filterPixels(int[] px, int w, int h) {
		onInitialized();
		if (lut == null || mix == 0) {
			return;
		}
		float k = (n - 1) / 255f;
		for (int i = 0; i < px.length; i++) {
			int p = px[i];
			float fr = ((p >> 16) & 255) * k, fg = ((p >> 8) & 255) * k, fb = (p & 255) * k;
			int r0 = (int) fr, g0 = (int) fg, b0 = (int) fb;
			float dr = fr - r0, dg = fg - g0, db = fb - b0;
			float r = 0, g = 0, b = 0;
			for (int c = 0; c < 8; c++) {
				int ri = Math.min(r0 + (c & 1), n - 1);
				int gi = Math.min(g0 + ((c >> 1) & 1), n - 1);
				int bi = Math.min(b0 + (c >> 2), n - 1);
				float wt = ((c & 1) != 0 ? dr : 1 - dr) * (((c >> 1) & 1) != 0 ? dg : 1 - dg)
						* ((c >> 2) != 0 ? db : 1 - db);
				int q = lut[((bi / tiles) * n + gi) * side + (bi % tiles) * n + ri];
				r += wt * ((q >> 16) & 255);
				g += wt * ((q >> 8) & 255);
				b += wt * (q & 255);
			}
			px[i] = blend(p, r, g, b, mix);
		}
	}
}
