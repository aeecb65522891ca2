/*
 * Robolectric tests with native graphics for FastBlurFilter, BitmapIoCache, AsyncBitmapCropExecute
 * and HorizontalListView. Bitmaps are built pixel by pixel so results can be checked exactly. The
 * asynchronous test polls the main looper until its callback arrives, and the list test drives the
 * view with synthetic touch sequences and records the tapped positions.
 */
package mobi.alriro.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.AsyncBitmapCropExecute;
import mobi.alriro.lib.filter.cpu.normal.FastBlurFilter;
import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.lib.ui.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The bitmap rules the editors rest on, and the list view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreLibTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static Bitmap gradient(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Red is x and green is y, so in the 30 by 20 bitmap every pixel differs.
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, Color.rgb(x, y, 90));
		return b;
	}

	@Test
	public void blurSoftensAnEdgeAndKeepsFlatColour() {
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLACK);
		// Columns 0 to 19 are black and 20 to 39 white, an edge between columns 19 and 20.
		for (int x = 20; x < 40; x++)
			for (int y = 0; y < 40; y++)
				b.setPixel(x, y, Color.WHITE);
		// With true the same bitmap comes back blurred in place; the flat case below passes false
		// and gets a new bitmap.
		assertSame(b, FastBlurFilter.blur(b, 5, true));
		int left = Color.red(b.getPixel(19, 20)), right = Color.red(b.getPixel(20, 20));
		// Both edge columns turn grey, the black side darker, while pixels 15 px from the edge
		// with radius 5 keep their colour.
		assertTrue(left > 0 && left < right && right < 255);
		assertEquals(Color.BLACK, b.getPixel(5, 20));
		assertEquals(Color.WHITE, b.getPixel(34, 3));
		Bitmap flat = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
		flat.eraseColor(0xff336699);
		// A radius larger than the 9 px bitmap still leaves a flat colour unchanged, corners
		// included.
		Bitmap out = FastBlurFilter.blur(flat, 30, false);
		assertNotSame(flat, out);
		assertEquals(0xff336699, out.getPixel(0, 8));
	}

	@Test
	public void cacheGivesANewLosslessBitmapEachCall() {
		Bitmap src = gradient(30, 20);
		assertTrue(BitmapIoCache.putRGB("t.jpg", src));
		Bitmap a = BitmapIoCache.getBitmapFromRGB("t.jpg"), b = BitmapIoCache.getBitmapFromRGB("t.jpg");
		// Each read decodes a new bitmap, and sameAs means pixel for pixel equal, so the stored
		// form loses nothing.
		assertNotSame(a, b);
		assertTrue(a.sameAs(src) && b.sameAs(src));
		// Recycling one returned copy leaves the stored data readable.
		a.recycle();
		assertTrue(BitmapIoCache.getBitmapFromRGB("t.jpg").sameAs(src));
		BitmapIoCache.remove("t.jpg");
		// After remove the key reads as null.
		assertNull(BitmapIoCache.getBitmapFromRGB("t.jpg"));
	}

	@Test
	public void asyncDecodeScalesAndAnswersOnTheUiThread() throws Exception {
		File f = new File(ctx.getCacheDir(), "in.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			gradient(300, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final List<Object> got = new ArrayList<>();
		// For this 300 by 200 file the callback gets 150 by 100: width brought to 150 with the
		// ratio kept.
		AsyncBitmapCropExecute.asyncBitmapCrop(ctx, Uri.fromFile(f), 150, bmp -> {
			got.add(bmp);
			got.add(Looper.myLooper() == Looper.getMainLooper());
		});
		// Polls for up to 5 s, idling the main looper so the posted callback can run.
		for (long end = System.currentTimeMillis() + 5000; got.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		Bitmap bmp = (Bitmap) got.get(0);
		assertEquals(150, bmp.getWidth());
		assertEquals(100, bmp.getHeight());
		assertEquals(true, got.get(1));
	}

	/**
	 * Down, four moves 300 ms apart, then up at 1500 ms; equal start and end points make a tap.
	 */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void listScrollsAndReportsTheTappedItem() {
		HorizontalListView list = new HorizontalListView(ctx);
		list.setAdapter(new BaseAdapter() {
			public int getCount() { return 10; }
			public Object getItem(int i) { return i; }
			public long getItemId(int i) { return i; }
			public View getView(int i, View convert, ViewGroup parent) {
				View v = convert != null ? convert : new View(ctx);
				v.setLayoutParams(new ViewGroup.LayoutParams(50, 40));
				return v;
			}
		});
		final List<Integer> taps = new ArrayList<>();
		list.setOnItemClickListener((p, v, pos, id) -> taps.add(pos));
		// 200 px wide with 50 px items: positions 0 to 3 fill 0-49, 50-99, 100-149 and 150-199.
		list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 200, 40);
		drag(list, 75, 20, 75, 20);
		// The tap at 75 hit item 1; this drag scrolls 100 px, so the next tap at 75 lands on
		// content x 175, item 3.
		drag(list, 150, 20, 50, 20);
		drag(list, 75, 20, 75, 20);
		drag(list, 10, 20, 190, 20); // past the start
		// The drag before this one held the list at its start, so a tap at 10 hits item 0, giving
		// [1, 3, 0].
		drag(list, 10, 20, 10, 20);
		assertEquals(List.of(1, 3, 0), taps);
	}
}
