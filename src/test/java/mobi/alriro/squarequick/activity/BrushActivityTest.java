/*
 * Opens BrushActivity on a 200 by 200 grey PNG before each test and drives it as a user would: tab
 * clicks, drags on the size bar and strokes on DissolveBrushView. Results are read back by drawing
 * the brush view into a bitmap and comparing colours with a tolerance, or from the JPEG handed to
 * ShareActivity. click and stroke idle the main looper after dispatching, so posted work is done
 * before any pixel or visibility check.
 */
package mobi.alriro.squarequick.activity;

import static mobi.alriro.squarequick.activity.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import club.magicphoto.squarequick.R;
import mobi.alriro.brushcanvas.DissolveBrushView;
import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.squarequick.share.ShareActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushActivityTest {
	/**
	 * Mid grey, so white strokes and coloured ones both stand clearly apart from the photo.
	 */
	private static final int GREY = Color.rgb(128, 128, 128);
	private BrushActivity activity;
	private DissolveBrushView brush;

	@Before
	public void open() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(GREY);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrushActivity.class)
				.putExtra("uri", Uri.fromFile(photo).toString());
		activity = Robolectric.buildActivity(BrushActivity.class, intent).setup().get();
		brush = (DissolveBrushView) activity.findViewById(R.id.dissolve_brush);
		// Waits until the photo is cached under BrushActivity.cacheFileName and the brush view is
		// laid out, since row and stroke need a nonzero width.
		waitFor(() -> BitmapIoCache.getBitmapFromRGB(BrushActivity.cacheFileName) != null && brush.getWidth() > 0);
	}

	@Test
	public void opensShowsAndCachesPhoto() {
		Bitmap cached = BitmapIoCache.getBitmapFromRGB(BrushActivity.cacheFileName);
		assertEquals(200, cached.getWidth());
		// The cached copy keeps the 200 px width and the grey of the file.
		assertEquals(GREY, cached.getPixel(100, 100));
		assertEquals(GREY, screen().getPixel(brush.getWidth() / 2, brush.getHeight() / 2));
		// No stroke has been made yet.
		assertTrue(brush.isNoBrush());
	}

	@Test
	public void tabsSelectBrushesOfEachManager() {
		// Each row: tab id, expected brush count in the list, visibility of the size adjuster; the
		// shape tab hides it.
		Object[][] tabs = {{R.id.base_brush_btn, 8, View.VISIBLE}, {R.id.outer_glow_brush_btn, 8, View.VISIBLE},
				{R.id.shape_brush_btn, 5, View.GONE}};
		for (Object[] tab : tabs) {
			click((Integer) tab[0]);
			assertEquals(tab[1], list().getAdapter().getItemCount());
			assertEquals(tab[2], activity.findViewById(R.id.brush_size_adjust).getVisibility());
		}
		click(R.id.base_brush_btn);
		// Picks the third base brush by clicking its image; the next stroke must paint red 255,
		// 59, 48.
		list().findViewHolderForAdapterPosition(2).itemView
				.findViewById(mobi.alriro.brushcanvas.R.id.item_image).performClick();
		int y = row(0.5f);
		stroke(y);
		assertNear(Color.rgb(255, 59, 48), screen().getPixel(brush.getWidth() / 2, y));
	}

	@Test
	public void sizeBarChangesStrokeWidth() {
		click(R.id.base_brush_btn);
		int y1 = row(0.3f), y2 = row(0.7f);
		stroke(y1);
		// The stroke hid the bars; the tab brings them back.
		click(R.id.base_brush_btn);
		View seek = activity.findViewById(R.id.seekbar_root);
		View thumb = activity.findViewById(R.id.thumb);
		float x = thumb.getLeft() + thumb.getWidth() / 2f, y = thumb.getTop() + thumb.getHeight() / 2f;
		seek.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		// 61 moves of 5 px carry the thumb up to 300 px right before release.
		for (int d = 0; d <= 300; d += 5) {
			seek.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + d, y));
		}
		seek.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x + 300, y));
		stroke(y2);
		Bitmap s = screen();
		int thin = thickness(s, y1), thick = thickness(s, y2);
		// Before the drag the white line covers 8 to 12 rows; after it, at least 22 of the 41 rows
		// counted.
		assertTrue(thin + " -> " + thick, thin >= 8 && thin <= 12 && thick >= 22);
	}

	@Test
	public void strokesPaintWithEachFamily() {
		// The screen opens with the first shape brush: red circles stamped along the path.
		int y1 = row(0.2f), y2 = row(0.5f), y3 = row(0.8f), x = brush.getWidth() / 2;
		stroke(y1);
		// Sampled at the stroke's start, x = w / 5.
		assertNear(Color.rgb(255, 59, 48), screen().getPixel(brush.getWidth() / 5, y1));
		assertFalse(brush.isNoBrush());
		// onDown hid the bars over the photo; onUp turned the undo icon back into a button.
		assertEquals(View.GONE, activity.findViewById(R.id.color_select_tool).getVisibility());
		ImageView undo = (ImageView) activity.findViewById(R.id.undo_image);
		assertEquals(R.drawable.btn_brush_back_selector, shadowOf(undo.getDrawable()).getCreatedFromResId());

		click(R.id.base_brush_btn);
		stroke(y2);
		// The base tab's brush paints white here.
		assertNear(Color.WHITE, screen().getPixel(x, y2));

		click(R.id.outer_glow_brush_btn);
		stroke(y3);
		// A light core, and a tint of the glow colour 10px out, past the 10px wide line.
		Bitmap s = screen();
		int core = s.getPixel(x, y3), glow = s.getPixel(x, y3 + 10);
		assertTrue(Integer.toHexString(core), Color.red(core) > 240 && Color.green(core) > 180 && Color.blue(core) > 200);
		assertTrue(Integer.toHexString(glow), Color.red(glow) - Color.green(glow) > 40);
	}

	@Test
	public void undoDropsLastStrokeAndResetClearsAll() {
		click(R.id.base_brush_btn);
		int y1 = row(0.3f), y2 = row(0.7f), x = brush.getWidth() / 2;
		stroke(y1);
		stroke(y2);
		// Undo drops only the second stroke: row y1 stays white, row y2 is grey again, and one
		// stroke remains, so isNoBrush is false.
		click(R.id.undo_btn);
		Bitmap s = screen();
		assertNear(Color.WHITE, s.getPixel(x, y1));
		assertNear(GREY, s.getPixel(x, y2));
		assertFalse(brush.isNoBrush());

		stroke(y2);
		// Reset clears both rows, isNoBrush turns true and the undo icon shows
		// img_brush_return_pressed.
		click(R.id.resetting_btn);
		s = screen();
		assertNear(GREY, s.getPixel(x, y1));
		assertNear(GREY, s.getPixel(x, y2));
		assertTrue(brush.isNoBrush());
		ImageView undo = (ImageView) activity.findViewById(R.id.undo_image);
		assertEquals(R.drawable.img_brush_return_pressed, shadowOf(undo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void saveSharesStrokedJpegAndBackExits() throws Exception {
		click(R.id.base_brush_btn);
		stroke(row(0.5f));
		click(R.id.btn_share);
		// Polled because the share intent may come after the click returns.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("brush", share.getStringExtra("Activity"));
		Bitmap saved;
		// The intent's data is a file uri; the saved JPEG is decoded from its path.
		try (FileInputStream in = new FileInputStream(share.getData().getPath())) {
			saved = BitmapFactory.decodeStream(in);
		}
		// The saved square is getImageQuality pixels wide; its centre lies on the stroke at row
		// 0.5, and a fifth down is untouched grey.
		int side = SysConfig.getImageQuality();
		assertEquals(side, saved.getWidth());
		assertNear(Color.WHITE, saved.getPixel(side / 2, side / 2));
		assertNear(GREY, saved.getPixel(side / 2, side / 5));

		// Back opens the exit dialog; its OK finishes the activity with result code 3.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(mobi.alriro.lib.rate.R.id.exit_dialog_ok).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(3, shadowOf(activity).getResultCode());
	}


	private void click(int id) {
		activity.findViewById(id).performClick();
		// Runs what the click posted before the caller checks the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private RecyclerView list() {
		ViewGroup tool = (ViewGroup) activity.findViewById(R.id.color_select_tool);
		// The brush list sits in the first child of color_select_tool.
		return (RecyclerView) tool.getChildAt(0).findViewById(R.id.brush_list_view);
	}

	/** The view row at fraction f down the shown photo (a square as wide as the view). */
	private int row(float f) {
		int w = brush.getWidth();
		// Top of the photo plus f of its side: in a 480 by 700 view the top is 110, and f = 0.5
		// gives row 350.
		return Math.round((brush.getHeight() - w) / 2f + w * f);
	}

	/** A finger stroke across the middle three fifths of the photo at view row y. */
	private void stroke(int y) {
		int w = brush.getWidth();
		// Down at w / 5, twelve moves of 0.05 w each reaching 0.8 w, then up there.
		brush.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, w / 5f, y));
		for (int i = 1; i <= 12; i++) {
			brush.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, w / 5f + w * 0.6f * i / 12, y));
		}
		brush.dispatchTouchEvent(event(MotionEvent.ACTION_UP, w * 0.8f, y));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MotionEvent event(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same uptime reading.
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	private Bitmap screen() {
		Bitmap b = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
		brush.draw(new Canvas(b));
		return b;
	}

	/** Rows around y, in the middle column, that are nearly white. */
	private static int thickness(Bitmap s, int y) {
		int n = 0;
		// Counts the 41 rows from y - 20 to y + 20 whose red exceeds 200, so the grey photo (128)
		// never counts.
		for (int r = y - 20; r <= y + 20; r++) {
			n += Color.red(s.getPixel(s.getWidth() / 2, r)) > 200 ? 1 : 0;
		}
		return n;
	}

	private static void assertNear(int expected, int actual) {
		// Sum of channel differences, alpha ignored: grey against 0xff898989 gives 27 and passes,
		// against 0xff8a8a8a gives 30 and fails.
		int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), d < 30);
	}
}
