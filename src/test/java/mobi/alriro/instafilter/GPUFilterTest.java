/*
 * Runs filter types through Robolectric's native graphics on a generated photo and compares pixel
 * arrays. The first test builds every type from GPUFilterFactory and needs NOFILTER to leave the
 * photo as it is, and every other type to change it and differ from all the others. The second
 * rebuilds groups with a strength set on lookup, light leak and tone curve filters and checks each
 * colour channel of the half strength result against the photo and full strength. The third runs
 * asyncFilterForFilter and polls the main looper until both listener calls have come in.
 */
package mobi.alriro.instafilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.blend.GPUImageLightLeakBlendFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageLookupFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageToneCurveMapFilter;
import mobi.alriro.lib.filter.listener.BackgroundPutPNGListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GPUFilterTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A photo with every hue and brightness in it. */
	public static Bitmap photo(int side) {
		Bitmap bmp = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Shifts bind tighter than |, so red rises with x, green with y and blue with x +
				// y at half scale; for side 32, pixel (31, 31) is red 247, green 247, blue 246.
				bmp.setPixel(x, y, 0xff000000 | (x * 255 / side) << 16 | (y * 255 / side) << 8 | ((x + y) * 127 / side));
			}
		}
		return bmp;
	}

	static int[] pixels(Bitmap bmp) {
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		// Row-major copy with the width as stride, so the arrays of two bitmaps compare pixel by
		// pixel.
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return px;
	}

	@Test
	public void everyTypeIsAGroupThatChangesThePhotoItsOwnWay() {
		Bitmap src = photo(32);
		int[] srcPx = pixels(src);
		List<int[]> results = new ArrayList<int[]>();
		for (GPUFilterType type : GPUFilterType.values()) {
			GPUImageFilter filter = GPUFilterFactory.createFilterForType(ctx, type);
			assertTrue(type.name(), filter instanceof GPUImageFilterGroup);
			int[] px = pixels(filter.filterBitmap(src));
			if (type == GPUFilterType.NOFILTER) {
				assertTrue(Arrays.equals(srcPx, px));
				continue;
			}
			assertFalse(type.name(), Arrays.equals(srcPx, px));
			// Each new result is compared with all earlier ones, so any two types giving the same
			// pixels fail.
			for (int[] other : results) {
				assertFalse(type.name(), Arrays.equals(other, px));
			}
			results.add(px);
		}
	}

	/** As the editors' strength bars set it. */
	private GPUImageFilterGroup atStrength(GPUFilterType type, float strength) {
		// A fresh group takes the filters of a factory-made group; only the three kinds named
		// below get the strength, the others keep their settings.
		GPUImageFilterGroup group = new GPUImageFilterGroup();
		for (GPUImageFilter f : ((GPUImageFilterGroup) GPUFilterFactory.createFilterForType(ctx, type)).getFilters()) {
			if (f instanceof GPUImageLookupFilter) {
				((GPUImageLookupFilter) f).setMix(strength);
			} else if (f instanceof GPUImageLightLeakBlendFilter) {
				((GPUImageLightLeakBlendFilter) f).setHue(strength);
			} else if (f instanceof GPUImageToneCurveMapFilter) {
				((GPUImageToneCurveMapFilter) f).setMix(strength);
			}
			f.onInitialized();
			group.addFilter(f);
		}
		return group;
	}

	@Test
	public void halfStrengthLiesBetweenThePhotoAndFullStrength() {
		Bitmap src = photo(24);
		int[] srcPx = pixels(src);
		for (GPUFilterType type : new GPUFilterType[] {GPUFilterType.LOOKUP_03, GPUFilterType.TONE_WARM, GPUFilterType.DREAM}) {
			// Strength 0 must reproduce the photo exactly.
			assertTrue(type.name(), Arrays.equals(srcPx, pixels(atStrength(type, 0f).filterBitmap(src))));
			int[] full = pixels(atStrength(type, 1f).filterBitmap(src));
			int[] half = pixels(atStrength(type, 0.5f).filterBitmap(src));
			assertFalse(type.name(), Arrays.equals(half, full));
			assertFalse(type.name(), Arrays.equals(half, srcPx));
			for (int i = 0; i < srcPx.length; i++) {
				// Shifts 0, 8 and 16 take blue, green and red; alpha is not checked.
				for (int shift = 0; shift < 24; shift += 8) {
					int s = (srcPx[i] >> shift) & 255, f = (full[i] >> shift) & 255, h = (half[i] >> shift) & 255;
					// Half may stray 1 past the range for rounding: with s = 100 and f = 200 it
					// must lie in 99..201.
					assertTrue(type + " " + s + " " + h + " " + f, h >= Math.min(s, f) - 1 && h <= Math.max(s, f) + 1);
				}
			}
		}
	}

	@Test
	public void asyncFilterHandsACopyToTheWorkerThenTheResultToTheUiThread() throws Exception {
		final Bitmap src = photo(16);
		final List<String> calls = new ArrayList<String>();
		final Bitmap[] got = new Bitmap[2];
		final Thread main = Thread.currentThread();
		GPUFilter.asyncFilterForFilter(src, GPUFilterFactory.createFilterForType(ctx, GPUFilterType.NOFILTER),
				new BackgroundPutPNGListener() {
					@Override
					public void putBitmapToPNG(Bitmap bitmap) {
						calls.add(Thread.currentThread() == main ? "put on main" : "put on worker");
						got[0] = bitmap;
					}

					@Override
					public void postFiltered(Bitmap result) {
						calls.add(Thread.currentThread() == main ? "post on main" : "post on worker");
						got[1] = result;
					}
				});
		// Up to 500 passes of 10 ms, about 5 s; each pass runs what the worker posted to the main
		// looper.
		for (int i = 0; i < 500 && calls.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("put on worker", "post on main"), calls);
		// The result is a new bitmap, distinct from the source and from the one given to
		// putBitmapToPNG, yet with NOFILTER all three hold the same pixels.
		assertNotSame(src, got[1]);
		assertNotSame(got[0], got[1]);
		assertTrue(Arrays.equals(pixels(src), pixels(got[1])));
		assertTrue(Arrays.equals(pixels(src), pixels(got[0])));
	}
}
