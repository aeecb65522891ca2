package mobi.alriro.lib.filter.gpu.normal;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Maps each channel through a tone curve and mixes the result with the source by mix. The curve
 * asset is text, one line per curve: "r", "g" or "b" and then points "x:y" (0..255), joined by
 * straight lines; an "rgb" line is applied to all three channels after their own curves.
 */
public class GPUImageToneCurveMapFilter extends GPUImageFilter {
	private final Context context;
	private final String assetPath;
	private float mix = 1f;
	private int[][] tables;

	public GPUImageToneCurveMapFilter(Context context, String assetPath) {
		this.context = context;
		this.assetPath = assetPath;
	}

	/** 0 leaves the photo unchanged, 1 is the full curve. */
	public void setMix(float mix) {
		this.mix = mix;
	}

	@Override
	public synchronized void onInitialized() {
		if (tables != null) {
			return;
		}
		int[][] curves = new int[4][];
		try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath)))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.trim().split("\\s+");
				int index = "rgb".indexOf(parts[0]);
				if (parts.length > 1 && index >= 0) {
					curves[parts[0].length() > 1 ? 3 : index] = table(parts);
				}
			}
		} catch (Exception e) {
			return;
		}
		int[][] result = new int[3][256];
		for (int c = 0; c < 3; c++) {
			for (int v = 0; v < 256; v++) {
				int t = curves[c] == null ? v : curves[c][v];
				result[c][v] = curves[3] == null ? t : curves[3][t];
			}
		}
		tables = result;
	}

	private static int[] table(String[] parts) {
		int[] xs = new int[parts.length - 1], ys = new int[parts.length - 1];
		for (int i = 1; i < parts.length; i++) {
			String[] xy = parts[i].split(":");
			xs[i - 1] = Integer.parseInt(xy[0]);
			ys[i - 1] = Integer.parseInt(xy[1]);
		}
		int[] t = new int[256];
		int j = 0;
		for (int v = 0; v < 256; v++) {
			while (j < xs.length - 2 && v > xs[j + 1]) {
				j++;
			}
			if (xs.length == 1 || v <= xs[0]) {
				t[v] = ys[0];
			} else if (v >= xs[xs.length - 1]) {
				t[v] = ys[ys.length - 1];
			} else {
				t[v] = ys[j] + (ys[j + 1] - ys[j]) * (v - xs[j]) / (xs[j + 1] - xs[j]);
			}
		}
		return t;
	}

	@Override
	public void filterPixels(int[] px, int w, int h) {
		onInitialized();
		if (tables == null || mix == 0) {
			return;
		}
		for (int i = 0; i < px.length; i++) {
			int p = px[i];
			px[i] = blend(p, tables[0][(p >> 16) & 255], tables[1][(p >> 8) & 255], tables[2][p & 255], mix);
		}
	}
}
