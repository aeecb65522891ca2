/*
 * Exercises the layers of the square editor on a grey 200 px photo. Text made in the text editor
 * becomes a sticker on the editor's sticker surface. Stickers picked in StickerActivity are added
 * and recorded in StickerHistory, and a caption lives as a child of a DragSnapView. Each helper
 * that acts on the UI idles the main looper 50 ms afterwards, so posted work lands before the next
 * check. count measures how much of a colour the saved picture holds inside a sticker's bounds.
 */
package mobi.alriro.squarequick.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import club.magicphoto.squarequick.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sticker.view.StickerCanvasView;
import mobi.alriro.squarequick.application.SquareQuickApplication;
import mobi.alriro.squarequick.view.DragSnapView;
import mobi.alriro.squarequick.view.SizeView;
import mobi.alriro.stickeremoji.activity.StickerActivity;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import mobi.alriro.stickeremoji.resources.StickerSwap;

/** The layers laid on the square (text, stickers, caption) as its tool buttons add them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareLayersTest {
	private TemplateSquareActivity activity;
	private SizeView sizeView;
	private StickerCanvasView surface;

	/**
	 * Goes through TemplateSquareActivityTest.openSquare, which waits for the editor's background
	 * before returning.
	 */
	private void open() throws Exception {
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GRAY);
		activity = TemplateSquareActivityTest.openSquare(photo);
		sizeView = (SizeView) activity.findViewById(R.id.size_view);
		surface = sizeView.getSurfaceView();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void touch(View v, int action, float x, float y, long t) {
		// Every event uses down time 0 and carries the caller's event time t, which callers pass
		// in increasing order.
		v.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0));
		idle();
	}

	private void back() {
		// The Back key goes straight to onKeyDown.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Sets the text without key events.
	 */
	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** How many pixels of the picture that save writes are near the colour, inside the bounds. */
	private int count(int colour, RectF r) {
		// The bitmap is rendered at the view's width so that the bounds, in the view's
		// coordinates, index it directly. getPixel throws for points outside the bitmap.
		Bitmap b = sizeView.getResultBitmap(sizeView.getWidth());
		int n = 0;
		for (int x = (int) r.left; x < r.right; x++) {
			for (int y = (int) r.top; y < r.bottom; y++) {
				int c = b.getPixel(x, y);
				// By operator precedence this is n += (sum < 60 ? 1 : 0). A pixel counts when its
				// three channel differences add up to under 60, so 20, 20 and 19 count, while 20,
				// 20 and 20 do not.
				n += Math.abs(Color.red(c) - Color.red(colour)) + Math.abs(Color.green(c) - Color.green(colour))
						+ Math.abs(Color.blue(c) - Color.blue(colour)) < 60 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void fontsAreLoadedAtStart_textFontIsTheSixth() {
		List<Typeface> fonts = InstaTextView.getTfList();
		// Needs at least six fonts, with the sixth being the same object as the application's text
		// font, and none may be the default typeface.
		assertTrue(fonts.size() >= 6);
		assertSame(fonts.get(5), SquareQuickApplication.TextFont);
		for (Typeface tf : fonts) {
			assertNotSame(Typeface.DEFAULT, tf);
		}
	}

	@Test
	public void textBecomesAStickerThatMovesAndEditsAgain_backClosesTheEditorFirst() throws Exception {
		open();
		click(R.id.btn_adjust_text);
		// While the text editor is open the sticker surface is hidden.
		assertEquals(View.INVISIBLE, surface.getVisibility());
		type(R.id.insta_text_edit, "Hi");
		ViewGroup fonts = (ViewGroup) activity.findViewById(R.id.insta_text_fonts);
		// Font 1 and colour 6 are chosen. The font is checked against the list afterwards.
		fonts.getChildAt(1).performClick();
		((ViewGroup) activity.findViewById(R.id.insta_text_colors)).getChildAt(6).performClick();
		click(R.id.insta_text_done);
		// Done takes the editor out of the view tree and leaves one sticker, whose tag carries the
		// text.
		assertNull(activity.findViewById(R.id.insta_text_edit));
		assertEquals(View.VISIBLE, surface.getVisibility());
		assertEquals(1, surface.getStickers().size());
		StickerCanvasView.Sticker sticker = surface.getStickers().get(0);
		TextDrawer td = (TextDrawer) sticker.tag;
		assertEquals("Hi", td.getText());
		assertSame(InstaTextView.getTfList().get(1), td.getTypeface());
		RectF at = surface.getBounds(sticker);
		// More than 20 pixels of the chosen colour inside the sticker's bounds show the text is
		// drawn in the saved picture.
		assertTrue(count(0xFFFF2D92, at) > 20);

		// A finger drags it 40 px down.
		long t = 1000;
		touch(sizeView, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), t);
		touch(sizeView, MotionEvent.ACTION_MOVE, at.centerX(), at.centerY() + 40, t + 50);
		touch(sizeView, MotionEvent.ACTION_UP, at.centerX(), at.centerY() + 40, t + 100);
		RectF moved = surface.getBounds(sticker);
		// The sticker's top must move 40 px, within 1 px.
		assertEquals(at.top + 40, moved.top, 1);
		assertTrue(count(0xFFFF2D92, moved) > 20);

		// A tap opens its editor; the new words replace its picture in place.
		touch(sizeView, MotionEvent.ACTION_DOWN, moved.centerX(), moved.centerY(), t + 500);
		touch(sizeView, MotionEvent.ACTION_UP, moved.centerX(), moved.centerY(), t + 550);
		// The editor reopens with the sticker's current text.
		assertEquals("Hi", ((EditText) activity.findViewById(R.id.insta_text_edit)).getText().toString());
		type(R.id.insta_text_edit, "Hello");
		click(R.id.insta_text_done);
		assertEquals(1, surface.getStickers().size());
		// The same TextDrawer is kept, its bounds grow for the longer text, and the centre x stays
		// within 1 px.
		assertSame(td, surface.getStickers().get(0).tag);
		assertEquals("Hello", td.getText());
		assertTrue(surface.getBounds(sticker).width() > moved.width());
		assertEquals(moved.centerX(), surface.getBounds(sticker).centerX(), 1);

		// Back drops the open editor's changes; only the next Back asks to leave.
		touch(sizeView, MotionEvent.ACTION_DOWN, moved.centerX(), moved.centerY(), t + 900);
		touch(sizeView, MotionEvent.ACTION_UP, moved.centerX(), moved.centerY(), t + 950);
		type(R.id.insta_text_edit, "");
		back();
		assertNull(activity.findViewById(R.id.insta_text_edit));
		// The dialog is read after the first Back, so the second Back must produce a different
		// dialog that is showing.
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(before == null || !before.isShowing());
		assertEquals("Hello", td.getText());
		assertEquals(View.VISIBLE, surface.getVisibility());
		back();
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the sticker screen as the square's button does, taps grid positions, then done. */
	private Intent pick(int... positions) {
		click(R.id.btn_adjust_sticker);
		Intent it = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertTrue(it.getBooleanExtra("remove", false));
		StickerActivity sa = Robolectric.buildActivity(StickerActivity.class, it).setup().get();
		GridView grid = (GridView) sa.findViewById(R.id.sticker_grid);
		for (int pos : positions) {
			// performItemClick with a null view, at position and id pos, stands for a tap on that
			// cell.
			grid.performItemClick(null, pos, pos);
		}
		sa.findViewById(R.id.sticker_done).performClick();
		assertTrue(sa.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sa).getResultCode());
		Intent result = shadowOf(sa).getResultIntent();
		// The sticker screen's result intent is handed to the editor as the answer to its request.
		shadowOf(activity).receiveResult(it, Activity.RESULT_OK, result);
		idle();
		return result;
	}

	@Test
	public void pickedStickersLandOnTheSquare_andComeFirstNextTime() throws Exception {
		open();
		// 5 is tapped twice: picked, then dropped.
		assertEquals("sticker", pick(2, 5, 7, 5).getStringExtra("StickerMode"));
		// The shared StickerSwap.StickerList is null again once the editor has taken the stickers.
		assertNull(StickerSwap.StickerList);
		assertEquals(2, surface.getStickers().size());

		List<StickerImageRes> recent = StickerHistory.getInstance(activity).getStickers();
		assertEquals(2, recent.size());
		// Grid positions 2 and 7 gave sticker03 and sticker08, and the history lists the latest
		// pick first.
		assertEquals("sticker/sticker08.png", recent.get(0).getImageFileName());
		assertEquals("sticker/sticker03.png", recent.get(1).getImageFileName());

		// The recent ones lead the grid: picking position 1 picks sticker03 again, from history.
		assertEquals("history", pick(1).getStringExtra("StickerMode"));
		assertEquals(3, surface.getStickers().size());
		// Picking from history moves sticker03 back to the front.
		assertEquals("sticker/sticker03.png", StickerHistory.getInstance(activity).getStickers().get(0).getImageFileName());
	}

	@Test
	public void captionTakesTextAndOpacity_doubleTapEditsIt_emptyRemovesIt() throws Exception {
		open();
		click(R.id.btn_adjust_snap);
		type(R.id.snap_edit_text, "Cap");
		((SeekBar) activity.findViewById(R.id.snap_edit_alpha)).setProgress(200);
		// The opacity of 200 set above is checked when the caption is reopened.
		click(R.id.snap_edit_done);
		assertNull(activity.findViewById(R.id.snap_edit_text));
		// The loop keeps the last DragSnapView among the editor's children. With none, snaps stays
		// null and the next assertion throws.
		DragSnapView snaps = null;
		for (int i = 0; i < sizeView.getChildCount(); i++) {
			if (sizeView.getChildAt(i) instanceof DragSnapView) {
				snaps = (DragSnapView) sizeView.getChildAt(i);
			}
		}
		assertEquals(1, snaps.getChildCount());
		TextView caption = (TextView) snaps.getChildAt(0);
		assertEquals("Cap", caption.getText().toString());

		// A double tap reopens the caption editor with its text and opacity.
		TemplateSquareActivityTest.doubleTap(caption);
		assertEquals("Cap", ((EditText) activity.findViewById(R.id.snap_edit_text)).getText().toString());
		assertEquals(200, ((SeekBar) activity.findViewById(R.id.snap_edit_alpha)).getProgress());
		type(R.id.snap_edit_text, "New");
		click(R.id.snap_edit_done);
		// Editing reuses the same TextView instead of adding another.
		assertEquals(1, snaps.getChildCount());
		assertEquals("New", caption.getText().toString());

		TemplateSquareActivityTest.doubleTap(caption);
		// Text that is only a space counts as empty and removes the caption.
		type(R.id.snap_edit_text, " ");
		click(R.id.snap_edit_done);
		assertEquals(0, snaps.getChildCount());
	}
}
