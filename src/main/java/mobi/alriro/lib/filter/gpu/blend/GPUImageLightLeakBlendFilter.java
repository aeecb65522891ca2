package mobi.alriro.lib.filter.gpu.blend;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Lays a light-leak image, stretched to the photo, over it with a screen blend. The leak is
 * tinted (scaled) by hue, which the editors use as the strength: 0 leaves the photo unchanged,
 * 1 is the full leak.
 */
public class GPUImageLightLeakBlendFilter extends GPUImageFilter {
	private final Context context;
	private final String assetPath;
	private float hue = 1f;
	private Bitmap leak;

	public GPUImageLightLeakBlendFilter(Context context, String assetPath) {
		this.context = context;
		this.assetPath = assetPath;
	}

	public void setHue(float hue) {
		this.hue = hue;
	}

	@Override
	public synchronized void onInitialized() {
		if (leak == null) {
			leak = decodeAsset(context, assetPath);
		}
	}

	@Override
	public void filterPixels(int[] px, int w, int h) {
		onInitialized();
		if (leak == null || hue == 0) {
			return;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(leak, w, h, true);
		int[] lp = new int[w * h];
		scaled.getPixels(lp, 0, w, 0, 0, w, h);
		if (scaled != leak) {
			scaled.recycle();
		}
		for (int i = 0; i < px.length; i++) {
			int p = px[i], l = lp[i];
			px[i] = blend(p, screen((p >> 16) & 255, (l >> 16) & 255),
					screen((p >> 8) & 255, (l >> 8) & 255), screen(p & 255, l & 255), hue);
		}
	}

	private static float screen(int s, int l) {
		return 255f - (255 - s) * (255 - l) / 255f;
	}
}
