package mobi.alriro.lib.filter.cpu.normal;

import android.graphics.Bitmap;

/**
 * Stack blur: each pixel becomes the triangle-weighted mean of its neighbours within radius,
 * (radius + 1 - distance) each, done across rows and then down columns with running sums, so the
 * cost does not grow with the radius. Edge pixels repeat beyond the border.
 */
public class FastBlurFilter {

	/**
	 * Returns the blurred bitmap: src itself when canReuseInBitmap and src is mutable, else a new
	 * one. A radius below 1 leaves the pixels as they are.
	 */
	public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		Bitmap bmp = canReuseInBitmap && src.isMutable() && src.getConfig() == Bitmap.Config.ARGB_8888 ? src
				: src.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bmp;
		}
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pix = new int[w * h];
		bmp.getPixels(pix, 0, w, 0, 0, w, h);
		int[][] ch = new int[4][w * h];
		for (int i = 0; i < pix.length; i++) {
			for (int c = 0; c < 4; c++) {
				ch[c][i] = (pix[i] >>> (c * 8)) & 0xff;
			}
		}
		int[] line = new int[Math.max(w, h)];
		for (int[] v : ch) {
			for (int y = 0; y < h; y++) {
				blurLine(v, y * w, 1, w, radius, line);
			}
			for (int x = 0; x < w; x++) {
				blurLine(v, x, w, h, radius, line);
			}
		}
		for (int i = 0; i < pix.length; i++) {
			pix[i] = ch[3][i] << 24 | ch[2][i] << 16 | ch[1][i] << 8 | ch[0][i];
		}
		bmp.setPixels(pix, 0, w, 0, 0, w, h);
		return bmp;
	}

	/** Blurs the n values v[off], v[off + step], ... in place; line is scratch of length >= n. */
	private static void blurLine(int[] v, int off, int step, int n, int r, int[] line) {
		for (int i = 0; i < n; i++) {
			line[i] = v[off + i * step];
		}
		long div = (long) (r + 1) * (r + 1);
		// sum = weighted window at x; out = values x-r..x; in = values x+1..x+r
		long sum = 0, sumOut = 0, sumIn = 0;
		for (int i = -r; i <= r; i++) {
			int p = line[Math.max(0, Math.min(n - 1, i))];
			sum += (long) (r + 1 - Math.abs(i)) * p;
			if (i <= 0) {
				sumOut += p;
			} else {
				sumIn += p;
			}
		}
		for (int x = 0; x < n; x++) {
			v[off + x * step] = (int) (sum / div);
			sum -= sumOut;
			sumOut -= line[Math.max(0, x - r)];
			sumIn += line[Math.min(n - 1, x + r + 1)];
			sum += sumIn;
			int next = line[Math.min(n - 1, x + 1)];
			sumOut += next;
			sumIn -= next;
		}
	}
}
