/*
 * Checks the square editor's filters on a plain red 200 px photo. Choosing a filter changes the
 * photo but keeps the border style, and also writes the cache file. A second tap opens a strength
 * bar whose middle gives a halfway blend, and cancel returns to full strength.
 */
package mobi.alriro.squarequick.activity;

import static mobi.alriro.squarequick.activity.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.SeekBar;

import club.magicphoto.squarequick.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.squarequick.view.SizeView;

/** The square editor's filter bar (J8) on a red photo: A2 is a sepia lookup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareFilterTest {
	private TemplateSquareActivity activity;
	private SizeView sizeView;


	private void tap(int pos) throws InterruptedException {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.filter_bar_list);
		waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
		list.findViewHolderForAdapterPosition(pos).itemView.performClick();
		// Idles the main looper 50 ms so work posted by the click runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The photo's pixel in the editor's picture. */
	private int photoPixel() {
		Bitmap b = sizeView.getResultBitmap(200);
		// A quarter across and half down the 200 px result, inside the photo.
		return b.getPixel(50, 100);
	}

	private static boolean near(int c, int r, int g, int b) {
		// Tolerance of 12 per channel, with alpha ignored.
		return Math.abs(Color.red(c) - r) < 12 && Math.abs(Color.green(c) - g) < 12 && Math.abs(Color.blue(c) - b) < 12;
	}

	@Test
	public void filterTapFiltersTheKeptStyle_secondTapSetsStrength_cancelGoesBackToFull() throws Exception {
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		activity = TemplateSquareActivityTest.openSquare(photo);
		sizeView = (SizeView) activity.findViewById(R.id.size_view);
		activity.findViewById(R.id.btn_adjust_style).performClick();
		// Two style taps give the black border, checked at the top middle.
		activity.findViewById(R.id.btn_adjust_style).performClick();
		assertEquals(Color.BLACK, sizeView.getResultBitmap(200).getPixel(100, 2));

		activity.findViewById(R.id.btn_right_adjust_filter).performClick();
		tap(2);
		waitFor(() -> near(photoPixel(), 100, 89, 69));
		Bitmap cached = BitmapIoCache.getBitmapFromRGB(TemplateSquareActivity.cacheFileName);
		// The filtered photo is also written to the editor's cache file.
		assertTrue(near(cached.getPixel(100, 100), 100, 89, 69));
		assertEquals(Color.BLACK, sizeView.getResultBitmap(200).getPixel(100, 2));

		tap(2);
		SeekBar sb = (SeekBar) activity.findViewById(R.id.adjust_seek_bar);
		waitFor(() -> sb.isShown() && sb.getWidth() > 0);
		assertEquals(100, sb.getProgress());
		// Touching the middle of the track, between the paddings, sets progress 50.
		float x = sb.getPaddingLeft() + (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight()) / 2f;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			sb.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, sb.getHeight() / 2f, 0));
		}
		assertEquals(50, sb.getProgress());
		// Half strength is the midpoint of red (255, 0, 0) and the filtered (100, 89, 69), which
		// is (177.5, 44.5, 34.5), seen as about (178, 45, 35).
		waitFor(() -> near(photoPixel(), 178, 45, 35));

		activity.findViewById(R.id.btn_adjust_cancel).performClick();
		waitFor(() -> near(photoPixel(), 100, 89, 69));
	}
}
