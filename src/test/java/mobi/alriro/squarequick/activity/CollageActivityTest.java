/*
 * Drives the collage editor under Robolectric with two generated photos and checks what it draws,
 * how it answers gestures, which tool bars it shows and which screens it starts. Most tests first
 * call open(), which fills the shared activity and view fields and then blocks in loaded() until
 * every cell holds a bitmap and the view has been laid out. The other helpers read those fields,
 * so they must run after it. Positions are fractions of the view's width and height: touch()
 * scales them to pixels for synthetic events, and pixel() samples a freshly rendered result at the
 * same fractions. Colour checks go through near(), so small blending or filtering shifts still
 * pass.
 */
package mobi.alriro.squarequick.activity;

import static mobi.alriro.squarequick.activity.GalleryActivityTest.BLUE;
import static mobi.alriro.squarequick.activity.GalleryActivityTest.GREEN;
import static mobi.alriro.squarequick.activity.GalleryActivityTest.RED;
import static mobi.alriro.squarequick.activity.GalleryActivityTest.YELLOW;
import static mobi.alriro.squarequick.activity.GalleryActivityTest.near;
import static mobi.alriro.squarequick.activity.GalleryActivityTest.photo;
import static mobi.alriro.squarequick.activity.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import club.magicphoto.squarequick.R;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.squarequick.share.ShareActivity;
import mobi.alriro.squarequick.view.CollageOperationView;
import mobi.alriro.squarequick.widget.AdjustBarLayout;
import mobi.alriro.squarequick.widget.CollageEditBar;
import mobi.alriro.squarequick.widget.CollageSinglePicBar;
import mobi.alriro.stickeremoji.activity.StickerActivity;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import mobi.alriro.stickeremoji.resources.StickerSwap;

/**
 * The collage of two photos, as the gallery sends them: "a" (left half red, right half yellow)
 * and "b" (green). Pictures are read at fractions of the collage's side.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {
	/**
	 * Filled by open(); the empty-start test sets only activity, and both stay null until
	 * something assigns them.
	 */
	private CollageActivity activity;
	private CollageOperationView view;

	/**
	 * image_Number matches the two URIs in the list. setup() takes the activity through create,
	 * start and resume before the collage view is looked up.
	 */
	private void open() throws Exception {
		ArrayList<String> uris = new ArrayList<String>();
		uris.add(Uri.fromFile(photo("a", RED, YELLOW)).toString());
		uris.add(Uri.fromFile(photo("b", GREEN, GREEN)).toString());
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class);
		it.putStringArrayListExtra("uris", uris).putExtra("image_Number", 2);
		activity = Robolectric.buildActivity(CollageActivity.class, it).setup().get();
		view = (CollageOperationView) activity.findViewById(R.id.collageview);
		loaded();
	}

	/**
	 * Polls until each cell of the current puzzle has its bitmap and the view has a non-zero
	 * width. Both pixel() and touch() scale by the view size, so before layout they would work on
	 * zero-sized coordinates. The cells are read fresh from the puzzle on each poll, so this is
	 * called again after a template rebuilds them.
	 */
	private void loaded() throws InterruptedException {
		waitFor(() -> {
			for (ImageLayout cell : cells()) {
				if (cell.getmBitmap() == null) {
					return false;
				}
			}
			return view.getWidth() > 0;
		});
	}

	private List<ImageLayout> cells() {
		return view.getPuzzle().getImageLayouts();
	}

	/**
	 * Renders the whole collage at the view's own size on every call and reads one pixel. For
	 * example, on a 480-pixel-wide result x = 0.15 reads column 72. x and y must stay below 1,
	 * because 1 would index one past the last pixel.
	 */
	private int pixel(float x, float y) {
		Bitmap r = view.getResultBitmap(view.getWidth(), view.getHeight());
		return r.getPixel((int) (x * r.getWidth()), (int) (y * r.getHeight()));
	}

	/**
	 * Takes one pair of fractions per pointer, so four values make a two-pointer event, and
	 * pointer ids are the pair indices. Down time and event time are both the current uptime. The
	 * event is recycled after dispatch, so callers must not keep it.
	 */
	private void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i] * view.getWidth();
			coords[i].y = xy[2 * i + 1] * view.getHeight();
		}
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * The 400 ms of looper time after the up lets delayed work from the tap run, such as the
	 * tool-bar swap that the tests check next.
	 */
	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/**
	 * Returns the frame's first child, which is the bar shown there at the time; it is null when
	 * the frame is empty.
	 */
	private View toolChild(int frame) {
		return ((ViewGroup) activity.findViewById(frame)).getChildAt(0);
	}

	/**
	 * A RecyclerView binds holders only for positions it shows, so the list scrolls first and the
	 * helper waits until position i is bound. It then clicks that item and idles 50 ms so work
	 * posted by the click runs.
	 */
	private void clickItem(RecyclerView list, int i) throws InterruptedException {
		list.scrollToPosition(i);
		waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
		list.findViewHolderForAdapterPosition(i).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * The background list uses the same id inside the same frame, so this returns whichever list
	 * the frame holds at the time of the call.
	 */
	private RecyclerView modelList() {
		return (RecyclerView) toolChild(R.id.select_list_layout).findViewById(R.id.bg_list_view);
	}

	@Test
	public void opensWithFirstTemplateEachPhotoCroppedInItsCellMovableAndZoomable() throws Exception {
		open();
		assertEquals(2, cells().size());
		// With the first template, photo a fills the left cell cropped so both of its halves show,
		// and b fills the right cell. The centre column is a gap that matches neither photo.
		assertTrue(near(RED, pixel(0.15f, 0.5f)));
		assertTrue(near(YELLOW, pixel(0.35f, 0.5f)));
		assertTrue(near(GREEN, pixel(0.75f, 0.5f)));
		assertFalse(near(YELLOW, pixel(0.5f, 0.5f)) || near(GREEN, pixel(0.5f, 0.5f)));

		// A drag of 0.15 of the width to the right and 0.1 down is expected to move cell 0's
		// picture only sideways, by 0.15 × width (72 pixels on a 480-pixel view), and not at all
		// vertically. After the shift, red reaches 0.35.
		touch(MotionEvent.ACTION_DOWN, 0.25f, 0.5f);
		touch(MotionEvent.ACTION_MOVE, 0.4f, 0.6f);
		touch(MotionEvent.ACTION_UP, 0.4f, 0.6f);
		float[] m = new float[9];
		cells().get(0).getDisplayMatrix().getValues(m);
		assertEquals(0.15f * view.getWidth(), m[Matrix.MTRANS_X], 0.5f);
		assertEquals(0f, m[Matrix.MTRANS_Y], 0.01f);
		assertTrue(near(RED, pixel(0.35f, 0.5f)));

		touch(MotionEvent.ACTION_DOWN, 0.2f, 0.5f);
		// Pointer index 1 is packed into the action's pointer-index bits, so the event reads as a
		// second finger going down.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0.2f, 0.5f, 0.3f, 0.5f);
		// The two fingers start 0.1 of the width apart and spread to five widths apart, a 50-fold
		// distance ratio, yet cell 0 is expected at scale 4. Cell 1, which no pointer touched,
		// keeps scale 1. No up event follows.
		touch(MotionEvent.ACTION_MOVE, 0f, 0.5f, 5f, 0.5f);
		cells().get(1).getDisplayMatrix().getValues(m);
		assertEquals(1f, m[Matrix.MSCALE_X], 0.01f);
		cells().get(0).getDisplayMatrix().getValues(m);
		assertEquals(4f, m[Matrix.MSCALE_X], 0.01f);
		// No cell was tapped, so the edit bar, not the single-picture bar, is still the one shown.
		assertTrue(toolChild(R.id.temp_bar) instanceof CollageEditBar);
	}

	@Test
	public void templatesRelayTheSamePhotosAgainOpensSpacingLastIsPromotion() throws Exception {
		open();
		// The last template entry shows img_ad instead of relaying the photos. Its click starts an
		// activity whose intent names another package.
		clickItem(modelList(), modelList().getAdapter().getItemCount() - 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.img_ad).getVisibility());
		activity.findViewById(R.id.img_ad).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().toUri(0).contains("mobi.alriro.collagequick"));

		// Template 1 rebuilds the cells, so loaded() must run again before sampling. Red near the
		// left edge and green low in the centre show the new arrangement.
		clickItem(modelList(), 1);
		loaded();
		assertTrue(near(RED, pixel(0.1f, 0.48f)));
		assertTrue(near(GREEN, pixel(0.5f, 0.75f)));

		// Choosing the template already in use opens the adjust bar in collage_tool_bar instead of
		// relaying the photos.
		clickItem(modelList(), 1);
		View adjust = ((ViewGroup) activity.findViewById(R.id.collage_tool_bar)).getChildAt(0);
		assertTrue(adjust instanceof AdjustBarLayout);
		((SeekBar) adjust.findViewById(R.id.adjust_seek_bar)).setProgress(40);
		// At progress 40 the sample near the left edge no longer shows red, while the sample deep
		// inside the green cell stays green.
		assertFalse(near(RED, pixel(0.1f, 0.48f)));
		assertTrue(near(GREEN, pixel(0.5f, 0.75f)));
	}

	@Test
	public void aTappedCellIsMirroredAndChangedATapOutsideDeselects() throws Exception {
		open();
		// A tap inside cell 0 selects it and swaps the single-picture bar into temp_bar.
		tap(0.25f, 0.5f);
		assertTrue(toolChild(R.id.temp_bar) instanceof CollageSinglePicBar);
		// Mirroring flips the picture left to right, so yellow now shows where red was.
		activity.findViewById(R.id.btn_collage_mirror).performClick();
		assertTrue(near(YELLOW, pixel(0.15f, 0.5f)));

		activity.findViewById(R.id.btn_collage_change).performClick();
		// Change asks the gallery for one photo in mode 3. Result code -1 is Activity.RESULT_OK,
		// and the chosen URI is sent back under select_single_result_key. The blue photo appears
		// only later, so the test polls for it, and the right cell keeps its green photo.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(3, pick.intent.getIntExtra("start_activity_key", 0));
		String blue = Uri.fromFile(photo("c", BLUE, BLUE)).toString();
		shadowOf(activity).receiveResult(pick.intent, -1, new Intent().putExtra("select_single_result_key", blue));
		waitFor(() -> near(BLUE, pixel(0.15f, 0.5f)));
		assertTrue(near(GREEN, pixel(0.75f, 0.5f)));

		// A tap in the outermost corner hits no cell, so it deselects and brings the edit bar
		// back. The replaced blue photo then carries over into template 1.
		tap(0.002f, 0.002f);
		assertTrue(toolChild(R.id.temp_bar) instanceof CollageEditBar);
		clickItem(modelList(), 1);
		loaded();
		assertTrue(near(BLUE, pixel(0.5f, 0.25f)));

		// A deselection and a template change within the bar's fade bring the edit bar back once.
		// The template's item is ready first, so that its click lands within the 300 ms fade.
		RecyclerView models = modelList();
		models.scrollToPosition(0);
		waitFor(() -> models.findViewHolderForAdapterPosition(0) != null);
		tap(0.5f, 0.25f);
		assertTrue(toolChild(R.id.temp_bar) instanceof CollageSinglePicBar);
		// Plain touch calls, unlike tap(), advance no looper time, so the deselecting tap and the
		// template click fall within the same fade.
		touch(MotionEvent.ACTION_DOWN, 0.5f, 0.25f);
		touch(MotionEvent.ACTION_UP, 0.5f, 0.25f);
		models.findViewHolderForAdapterPosition(0).itemView.performClick();
		loaded();
		assertTrue(toolChild(R.id.temp_bar) instanceof CollageEditBar);
	}

	@Test
	public void startedWithoutPhotosItOpensEmpty() {
		// With no uris extra the activity still starts, but nothing is placed in
		// select_list_layout.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class);
		activity = Robolectric.buildActivity(CollageActivity.class, it).setup().get();
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.select_list_layout)).getChildCount());
	}

	@Test
	public void backgroundsShowInTheGapsAndACancelledColourRestoresTheLast() throws Exception {
		open();
		// The gap's default fill is recorded so that it can be compared exactly later on.
		int blur = pixel(0.5f, 0.5f);
		activity.findViewById(R.id.btn_collage_background).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		RecyclerView bgs = (RecyclerView) toolChild(R.id.select_list_layout).findViewById(R.id.bg_list_view);
		// Background 1 paints the gaps black and leaves the photos as they are.
		clickItem(bgs, 1);
		assertTrue(near(0xff000000, pixel(0.5f, 0.5f)));
		assertTrue(near(GREEN, pixel(0.75f, 0.5f)));
		// Item 22 opens a colour list. Colour 3 turns the gap away from black, and cancelling
		// brings back black, the last background applied.
		clickItem(bgs, 22);
		clickItem((RecyclerView) activity.findViewById(R.id.color_list_view), 3);
		assertFalse(near(0xff000000, pixel(0.5f, 0.5f)));
		activity.findViewById(R.id.btn_color_cancel).performClick();
		assertTrue(near(0xff000000, pixel(0.5f, 0.5f)));
		// Background 2 gives back the opening fill pixel for pixel, which is why this check uses
		// assertEquals rather than near.
		clickItem(bgs, 2);
		assertEquals(blur, pixel(0.5f, 0.5f));
	}

	@Test
	public void aFilterIsAppliedToEveryCellKeepingItsPlace() throws Exception {
		open();
		// Cell 0 is moved first, so the test can check that filtering keeps the moved position.
		touch(MotionEvent.ACTION_DOWN, 0.25f, 0.5f);
		touch(MotionEvent.ACTION_MOVE, 0.35f, 0.5f);
		touch(MotionEvent.ACTION_UP, 0.35f, 0.5f);
		Matrix before = cells().get(0).getDisplayMatrix();
		int left = pixel(0.15f, 0.5f), right = pixel(0.75f, 0.5f);
		activity.findViewById(R.id.btn_collage_filter).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The filter list is the first child of the bar placed in select_list_layout.
		RecyclerView filters = (RecyclerView) ((ViewGroup) toolChild(R.id.select_list_layout)).getChildAt(0);
		clickItem(filters, 3);
		// The filter is applied with a delay. Once cell 1 leaves NOFILTER, both cells must carry
		// the same filter type.
		waitFor(() -> cells().get(1).getGpuFilterType() != GPUFilterType.NOFILTER);
		assertEquals(cells().get(0).getGpuFilterType(), cells().get(1).getGpuFilterType());
		assertEquals(before, cells().get(0).getDisplayMatrix());
		// At least one of the two sampled colours must differ from its unfiltered value.
		assertFalse(near(left, pixel(0.15f, 0.5f)) && near(right, pixel(0.75f, 0.5f)));
	}

	@Test
	public void returnedStickersGoOnTop() throws Exception {
		open();
		activity.findViewById(R.id.btn_collage_sticker).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(StickerActivity.class.getName(), pick.intent.getComponent().getClassName());
		Bitmap blue = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		blue.eraseColor(BLUE);
		// StickerSwap.StickerList is static, and here it holds one entry whose bitmap is a solid
		// blue 100x100 square. The activity gets the sticker from it once the result arrives.
		StickerSwap.StickerList = Collections.<StickerImageRes>singletonList(new StickerImageRes() {
			@Override
			public Bitmap getLocalImageBitmap() {
				return blue;
			}
		});
		shadowOf(activity).receiveResult(pick.intent, -1, new Intent().putExtra("StickerMode", "test"));
		// The sticker covers the centre over the gap while the left photo still shows red, so it
		// is drawn over the cells without replacing them.
		assertTrue(near(BLUE, pixel(0.5f, 0.5f)));
		assertTrue(near(RED, pixel(0.15f, 0.5f)));
	}

	@Test
	public void saveOpensTheShareScreenWithEachPhotoInItsCell() throws Exception {
		open();
		activity.findViewById(R.id.btn_share).performClick();
		// The share screen starts only after saving, so the test polls for the start instead of
		// reading it at once.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("collage", share.getStringExtra("Activity"));
		Bitmap saved;
		// The intent's data is a file URI for the saved image. Its pixels at 15% and 75% of the
		// width show that each photo kept its cell.
		try (FileInputStream in = new FileInputStream(share.getData().getPath())) {
			saved = BitmapFactory.decodeStream(in);
		}
		assertTrue(near(RED, saved.getPixel(saved.getWidth() * 15 / 100, saved.getHeight() / 2)));
		assertTrue(near(GREEN, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2)));
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		open();
		// The back key goes straight to onKeyDown with a null event. The exit dialog opens, and
		// the activity keeps running until OK is clicked.
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		dialog.findViewById(R.id.exit_dialog_ok).performClick();
		assertTrue(activity.isFinishing());
		// Leaving through the dialog's OK sets result code 3.
		assertEquals(3, shadowOf(activity).getResultCode());
	}
}
