/*
 * Exercises the square editor end to end on a four-colour 400 by 200 photo. The photo is opened
 * through openSquare. Helpers tap list items, drag the strength bar and save through the share
 * button. Each check samples a rendered or saved picture at fractions of its size, with a
 * tolerance of 50 per channel. After each UI action the main looper idles 50 ms so posted work
 * runs before pixels are read. openSquare and doubleTap are static, and the other square tests use
 * them too.
 */
package mobi.alriro.squarequick.activity;

import static mobi.alriro.squarequick.activity.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;

import club.magicphoto.squarequick.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.lib.sticker.view.StickerCanvasView;
import mobi.alriro.squarequick.share.ShareActivity;
import mobi.alriro.squarequick.view.DragSnapView;
import mobi.alriro.squarequick.view.SizeView;

/**
 * The square editor as HomeActivity opens it, on a 400x200 photo whose quarters are red, blue
 * (top) and green, yellow (bottom). Pictures are read at fractions of the square's side.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateSquareActivityTest {
	private static final int RED = 0xffff0000, BLUE = 0xff0000ff, GREEN = 0xff00ff00, YELLOW = 0xffffff00;
	private TemplateSquareActivity activity;
	private SizeView sizeView;

	private void open() throws Exception {
		Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(photo);
		Paint p = new Paint();
		int[] colours = {RED, BLUE, GREEN, YELLOW};
		for (int i = 0; i < 4; i++) {
			p.setColor(colours[i]);
			// Quarter i sits at column i % 2 and row i / 2, so i 2 fills x 0 to 200, y 100 to 200
			// with GREEN.
			c.drawRect(i % 2 * 200, i / 2 * 100, i % 2 * 200 + 200, i / 2 * 100 + 100, p);
		}
		activity = openSquare(photo);
		sizeView = (SizeView) activity.findViewById(R.id.size_view);
	}

	/** Opens the square editor as Home does, on the photo written to a file, once its background stands. */
	static TemplateSquareActivity openSquare(Bitmap photo) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// The try block closes the stream before the activity reads the file.
		try (FileOutputStream out = new FileOutputStream(f)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent it = new Intent(RuntimeEnvironment.getApplication(), TemplateSquareActivity.class);
		it.putExtra("uri", Uri.fromFile(f).toString());
		TemplateSquareActivity activity = Robolectric.buildActivity(TemplateSquareActivity.class, it).setup().get();
		SizeView sizeView = (SizeView) activity.findViewById(R.id.size_view);
		// The editor is usable once its view is laid out and its background bitmap exists.
		waitFor(() -> sizeView.getWidth() > 0 && sizeView.getBgBitmap() != null);
		return activity;
	}


	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Taps the item at pos of the recycler view with that id. */
	private void tapItem(int listId, int pos) {
		RecyclerView rv = (RecyclerView) activity.findViewById(listId);
		// Scrolling first and idling gets the item bound, since findViewHolderForAdapterPosition
		// gives null for items not laid out.
		rv.scrollToPosition(pos);
		idle();
		rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
		idle();
	}

	/** Drags the strength bar to a value, as a finger does. */
	private void slide(int progress) {
		SeekBar sb = (SeekBar) activity.findViewById(R.id.adjust_seek_bar);
		// x is the progress's share of the track between the paddings. A 232 px bar with 16 px
		// paddings has a 200 px track, so progress 5 lands at 16 + 10 = 26.
		float x = sb.getPaddingLeft() + (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight()) * progress / 100f;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			sb.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, sb.getHeight() / 2f, 0));
		}
		// Guards that the drag landed on the intended value.
		assertEquals(progress, sb.getProgress());
		idle();
	}

	private Bitmap shot() {
		// The result picture at 200 px, which the fractions in the tests are read from.
		return sizeView.getResultBitmap(200);
	}

	/** Saves through the share button and reads back the JPEG that ShareActivity is given. */
	private Bitmap save() throws Exception {
		click(R.id.btn_share);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(it.getBooleanExtra("save_poolen_flag", false));
		assertEquals("square", it.getStringExtra("Activity"));
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inSampleSize 4 decodes at a quarter of the side, so the width check divides by 4.
		o.inSampleSize = 4;
		byte[] jpeg = Files.readAllBytes(new File(it.getData().getPath()).toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
		assertEquals(SysConfig.getImageQuality() / 4, saved.getWidth());
		return saved;
	}

	private static int at(Bitmap b, double fx, double fy) {
		// Fractions become pixels by truncation: 0.25 of 200 is x 50.
		return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
	}

	private static boolean near(int colour, Bitmap b, double fx, double fy) {
		int c = at(b, fx, fy);
		return Math.abs(Color.red(c) - Color.red(colour)) < 50 && Math.abs(Color.green(c) - Color.green(colour)) < 50
				&& Math.abs(Color.blue(c) - Color.blue(colour)) < 50;
	}

	private static void assertNear(int colour, Bitmap b, double fx, double fy) {
		// The failure message gives the wanted colour, the point and the colour found, in hex.
		assertTrue(String.format("%08x at %.2f,%.2f: %08x", colour, fx, fy, at(b, fx, fy)), near(colour, b, fx, fy));
	}

	@Test
	public void openShowsThePhotoWholeOverItsBlur_andSaveWritesTheSquare() throws Exception {
		open();
		// Opening stores both the working picture and the original in the bitmap cache.
		assertNotNull(BitmapIoCache.getBitmapFromRGB(TemplateSquareActivity.cacheFileName));
		assertNotNull(BitmapIoCache.getBitmapFromRGB(TemplateSquareActivity.cacheOriFileName));
		Bitmap s = shot();
		// The photo fitted in the square spans half its height, from 0.25 to 0.75. Rows 0.3 and
		// 0.7 therefore fall in its top and bottom halves.
		assertNear(RED, s, 0.25, 0.3);
		assertNear(BLUE, s, 0.75, 0.3);
		assertNear(GREEN, s, 0.25, 0.7);
		assertNear(YELLOW, s, 0.75, 0.7);
		// Above it, its middle blurred: red far left, red and blue mixed at the seam.
		assertNear(RED, s, 0.02, 0.05);
		int seam = at(s, 0.5, 0.05);
		// Red and blue both above 70 at the middle of the band show the blur has crossed the red
		// and blue seam.
		assertTrue(Integer.toHexString(seam), Color.red(seam) > 70 && Color.blue(seam) > 70);

		// Black background, then three style taps, which the style test shows end on the white
		// border, before saving.
		tapItem(R.id.bg_list_view, 1);
		for (int i = 0; i < 3; i++) {
			click(R.id.btn_adjust_style);
		}
		Bitmap saved = save();
		// The saved JPEG is read at fractions, so its quarter-size decode does not move the
		// points.
		assertNear(Color.BLACK, saved, 0.5, 0.1);
		assertNear(Color.WHITE, saved, 0.5, 0.25);
		assertNear(Color.WHITE, saved, 0.02, 0.5);
		assertNear(RED, saved, 0.25, 0.35);
		assertNear(YELLOW, saved, 0.75, 0.65);
	}

	@Test
	public void tiledAndColourBackgrounds_colourCancelRestores() throws Exception {
		open();
		tapItem(R.id.bg_list_view, 6);
		// tile is 64 px as a fraction of the view's width. A 320 px view gives 0.2, so the 200 px
		// shot is read at x 20 and 60, the two tile centres, and at x 40 between them.
		double tile = 64.0 / sizeView.getWidth();
		Bitmap s = shot();
		assertNear(0xffe91e63, s, tile / 2, tile / 2);
		assertNear(0xffe91e63, s, tile * 1.5, tile / 2);
		assertNear(Color.WHITE, s, tile, tile / 2);

		// Item 25 opens the colour list. Colour 0 replaces the background until cancel brings back
		// the tiles.
		tapItem(R.id.bg_list_view, 25);
		tapItem(R.id.color_list_view, 0);
		assertNear(0xffff3e81, shot(), 0.5, 0.1);
		click(R.id.btn_color_cancel);
		assertNear(Color.WHITE, shot(), tile, tile / 2);
		assertNear(0xffe91e63, shot(), tile / 2, tile / 2);

		// Gradient: from the photo's top left (red) to its bottom right (yellow).
		tapItem(R.id.bg_list_view, 5);
		int top = at(shot(), 0.5, 0.03);
		// Near the top middle the colour must be strongly red, with some green and little blue.
		assertTrue(Integer.toHexString(top), Color.red(top) > 200 && Color.green(top) > 30 && Color.green(top) < 140 && Color.blue(top) < 50);
	}

	@Test
	public void blurAndMosaicBars_setTheStrength_andCancelRestoresIt() throws Exception {
		open();
		tapItem(R.id.bg_list_view, 2);
		// At strength 0 the background is unblurred, so 0.47 across, left of the seam, stays red.
		slide(0);
		assertNear(RED, shot(), 0.47, 0.05);
		click(R.id.btn_adjust_cancel);
		int seam = at(shot(), 0.47, 0.05);
		// After cancel the committed blur mixes blue in there again.
		assertTrue(Integer.toHexString(seam), Color.blue(seam) > 70);
		// Blur chosen again, after black, keeps the committed strength, not the cancelled 0.
		tapItem(R.id.bg_list_view, 1);
		tapItem(R.id.bg_list_view, 2);
		assertEquals(seam, at(shot(), 0.47, 0.05));

		// Mosaic blocks are 28 of its 200 px at first: x 90 and 110 share a block.
		tapItem(R.id.bg_list_view, 3);
		Bitmap bg = sizeView.getBgBitmap();
		// With blocks counted from x 0, 90 / 28 and 110 / 28 are both block 3, while 150 / 28 is
		// block 5.
		assertEquals(bg.getPixel(90, 5), bg.getPixel(110, 5));
		assertTrue(bg.getPixel(90, 5) != bg.getPixel(150, 5));
		// A second tap on mosaic opens its strength bar. At 5 the blocks are small enough to split
		// 90 from 110.
		tapItem(R.id.bg_list_view, 3);
		slide(5);
		bg = sizeView.getBgBitmap();
		assertTrue(bg.getPixel(90, 5) != bg.getPixel(110, 5));
		click(R.id.btn_adjust_cancel);
		bg = sizeView.getBgBitmap();
		assertEquals(bg.getPixel(90, 5), bg.getPixel(110, 5));
		// Back with the bar open keeps the mosaic.
		tapItem(R.id.bg_list_view, 3);
		// onKeyDown gets only the key code, with no KeyEvent.
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		bg = sizeView.getBgBitmap();
		assertEquals(bg.getPixel(90, 5), bg.getPixel(110, 5));
		// Cancel goes back to the strength that enter committed.
		tapItem(R.id.bg_list_view, 3);
		slide(5);
		// Enter commits strength 5. After sliding to 60, cancel returns to 5, so 90 and 110 still
		// differ.
		click(R.id.btn_adjust_enter);
		tapItem(R.id.bg_list_view, 3);
		slide(60);
		click(R.id.btn_adjust_cancel);
		bg = sizeView.getBgBitmap();
		assertTrue(bg.getPixel(90, 5) != bg.getPixel(110, 5));
	}

	@Test
	public void styleStepsThroughShadowBlackWhiteGradientAndNone() throws Exception {
		open();
		click(R.id.btn_adjust_style);
		// The shadow near the photo's lower right must be dark, with a channel sum under 300.
		int shadow = at(shot(), 0.67, 0.736);
		assertTrue(Integer.toHexString(shadow), Color.red(shadow) + Color.green(shadow) + Color.blue(shadow) < 300);
		click(R.id.btn_adjust_style);
		assertNear(Color.BLACK, shot(), 0.5, 0.25);
		click(R.id.btn_adjust_style);
		assertNear(Color.WHITE, shot(), 0.5, 0.25);
		click(R.id.btn_adjust_style);
		// Gradient border: near the top left, red outweighs blue, and near the bottom right, blue
		// outweighs red.
		int first = at(shot(), 0.01, 0.235), last = at(shot(), 0.99, 0.765);
		assertTrue(Color.red(first) > Color.blue(first) && Color.blue(last) > Color.red(last));
		click(R.id.btn_adjust_style);
		// A fifth tap leaves no border, and the photo's red shows at (0.45, 0.27).
		assertNear(RED, shot(), 0.45, 0.27);
	}

	@Test
	public void matchSwitchesBetweenFitAndFill() throws Exception {
		open();
		tapItem(R.id.bg_list_view, 1);
		// Fill shows the photo at full height, so only its middle 200 columns are visible. Column
		// 0.25 is photo x 150, red at the top, and 0.75 is x 250, yellow at the bottom.
		click(R.id.btn_right_adjust_match);
		assertNear(RED, shot(), 0.25, 0.05);
		assertNear(YELLOW, shot(), 0.75, 0.95);
		click(R.id.btn_right_adjust_match);
		// Back to fit, the top band shows the black background again.
		assertNear(Color.BLACK, shot(), 0.25, 0.05);
		assertNear(RED, shot(), 0.25, 0.3);
	}

	@Test
	public void flipMirrorAndRotate() throws Exception {
		open();
		tapItem(R.id.bg_list_view, 1);
		click(R.id.btn_right_adjust_flip);
		// A vertical flip brings green to the top left, and adding a horizontal flip brings yellow
		// there.
		click(R.id.btn_filp_ver);
		assertNear(GREEN, shot(), 0.25, 0.3);
		click(R.id.btn_filp_hor);
		assertNear(YELLOW, shot(), 0.25, 0.3);
		assertTrue(activity.findViewById(R.id.btn_filp_ver).isSelected());
		click(R.id.btn_filp_ver);
		click(R.id.btn_filp_hor);
		assertNear(RED, shot(), 0.25, 0.3);
		// After rotating, green stands left of red along the top, and x 0.1 lies beside the photo
		// on the black background.
		click(R.id.btn_filp_rotate);
		Bitmap s = shot();
		assertNear(GREEN, s, 0.4, 0.25);
		assertNear(RED, s, 0.6, 0.25);
		assertNear(Color.BLACK, s, 0.1, 0.5);
	}

	@Test
	public void cropKeepsTheFramedPart() throws Exception {
		open();
		click(R.id.btn_right_adjust_crop);
		Intent it = shadowOf(activity).getNextStartedActivityForResult().intent;
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, it).setup().get();
		idle();
		View v = crop.findViewById(R.id.cropImageView);
		// Drags the frame's right edge from the image's right side to the middle.
		float margin = 16 * v.getResources().getDisplayMetrics().density;
		float scale = Math.min((v.getWidth() - 2 * margin) / 400f, (v.getHeight() - 2 * margin) / 200f);
		float y = v.getHeight() / 2f, from = (v.getWidth() + 400 * scale) / 2f, to = v.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, y, 0));
		// Down, move and up share one time stamp.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, y, 0));
		crop.findViewById(R.id.btn_crop_enter).performClick();
		waitFor(crop::isFinishing);
		// The crop screen's result code and intent are passed back to the editor.
		shadowOf(activity).receiveResult(it, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		waitFor(() -> sizeView.getPicTouchVisible() == View.VISIBLE);
		// Dragging the right edge to the middle keeps the left 200 px, the red and green half,
		// which then fills the square.
		assertEquals(200, BitmapIoCache.getBitmapFromRGB(TemplateSquareActivity.cacheOriFileName).getWidth());
		Bitmap s = shot();
		assertNear(RED, s, 0.75, 0.25);
		assertNear(GREEN, s, 0.75, 0.75);
	}

	@Test
	public void backAsksFirst_okLeaves() throws Exception {
		open();
		click(R.id.btn_back);
		// The exit dialog's OK button id comes from the rate library's resources.
		ShadowDialog.getLatestDialog().findViewById(mobi.alriro.lib.rate.R.id.exit_dialog_ok).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(3, shadowOf(activity).getResultCode());
	}

	@Test
	public void cornerMarkShowsTinted_colourCancelRestores_firstEntryRemoves() throws Exception {
		open();
		tapItem(R.id.bg_list_view, 1);
		click(R.id.btn_right_adjust_corner);
		// Opening the corner panel shows a mark of this colour near the top left.
		assertNear(0xffff0033, shot(), 0.12, 0.08);
		AdapterView<?> shapes = (AdapterView<?>) activity.findViewById(R.id.shape_list_view);
		// Shape 1 is chosen through the adapter view's item click, and colour 11 then tints it.
		// The saved file carries the tint, cancel brings back the first colour, and shape 0
		// removes the mark, leaving the black background.
		shapes.performItemClick(null, 1, 1);
		idle();
		tapItem(R.id.color_list_view, 11);
		assertNear(0xff4eb90e, save(), 0.12, 0.08);
		click(R.id.btn_color_cancel);
		assertNear(0xffff0033, shot(), 0.12, 0.08);
		shapes.performItemClick(null, 0, 0);
		idle();
		assertNear(Color.BLACK, shot(), 0.12, 0.08);
	}

	static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			// Four events 60 ms apart at (20, 10) in the view's own coordinates, all with one down
			// time, so the whole double tap takes 180 ms.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, actions[i], 20, 10, 0));
		}
		idle();
	}

	@Test
	public void captionShowsInTheSavedPicture_doubleTapEditsAndRemovesIt() throws Exception {
		open();
		click(R.id.btn_adjust_snap);
		((EditText) activity.findViewById(R.id.snap_edit_text)).setText("HELLO");
		click(R.id.snap_edit_done);
		View caption = null;
		// The caption is the first child of the last DragSnapView among the editor's children.
		for (int i = 0; i < sizeView.getChildCount(); i++) {
			if (sizeView.getChildAt(i) instanceof DragSnapView) {
				caption = ((DragSnapView) sizeView.getChildAt(i)).getChildAt(0);
			}
		}
		doubleTap(caption);
		((SeekBar) activity.findViewById(R.id.snap_edit_alpha)).setProgress(100);
		// Opacity 100 was set while re-editing, before done.
		click(R.id.snap_edit_done);
		// A new caption left empty adds none and leaves this one's opacity alone.
		click(R.id.btn_adjust_snap);
		click(R.id.snap_edit_done);
		Bitmap saved = save();
		// A band of opacity 100 over the photo's green, with white letters in the middle.
		int band = Color.green(at(saved, 0.05, 0.69));
		// At 0.05 across and 0.69 down the band lies over the green quarter. Its green must lie
		// between 130 and 180, neither the photo's full green nor none.
		assertTrue(String.valueOf(band), band > 130 && band < 180);
		boolean letters = false;
		// Scans the middle 40 % of that row, in steps of 0.005, for any near-white pixel.
		for (double x = 0.3; x < 0.7; x += 0.005) {
			letters |= near(Color.WHITE, saved, x, 0.69);
		}
		assertTrue(letters);

		doubleTap(caption);
		assertEquals("HELLO", ((EditText) activity.findViewById(R.id.snap_edit_text)).getText().toString());
		assertEquals(100, ((SeekBar) activity.findViewById(R.id.snap_edit_alpha)).getProgress());
		// Remove takes the caption away and uncovers the green.
		click(R.id.snap_edit_remove);
		assertNear(GREEN, shot(), 0.05, 0.69);
	}

	@Test
	public void tappingATextStickerOpensItInTheEditorAgain() throws Exception {
		open();
		click(R.id.btn_adjust_text);
		((EditText) activity.findViewById(R.id.insta_text_edit)).setText("WORDS");
		click(R.id.insta_text_done);
		StickerCanvasView surface = sizeView.getSurfaceView();
		assertEquals(View.VISIBLE, surface.getVisibility());
		RectF r = surface.getBounds(surface.getStickers().get(0));
		long t = SystemClock.uptimeMillis();
		// The tap goes to the sticker surface itself, at the sticker's centre, with 50 ms from
		// down to up.
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		idle();
		assertEquals("WORDS", ((EditText) activity.findViewById(R.id.insta_text_edit)).getText().toString());
		assertEquals(View.INVISIBLE, surface.getVisibility());
	}
}
