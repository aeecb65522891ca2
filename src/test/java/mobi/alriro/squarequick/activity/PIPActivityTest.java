/*
 * Drives the picture-in-picture editor under Robolectric with native graphics, on a red and blue
 * checkerboard photo that setup writes to the cache directory and passes in the activity's "uri"
 * extra. Checks read rendered pixels. render draws a view into a bitmap, and shows decides whether
 * a template's window holds the centre-cropped photo with the expected cell colours. filtered
 * predicts those colours by running the filter on single pixels. Every wait goes through waitFor,
 * whose conditions mostly re-render the view, so they are judged against the current picture.
 */
package mobi.alriro.squarequick.activity;

import static mobi.alriro.squarequick.activity.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import club.magicphoto.squarequick.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import mobi.alriro.instafilter.GPUFilter;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.squarequick.share.ShareActivity;
import mobi.alriro.squarequick.utils.Strategy.PIPTemplate;
import mobi.alriro.squarequick.utils.Strategy.PIPTemplate.TempalteType;
import mobi.alriro.squarequick.widget.AdjustBarLayout;
import mobi.alriro.squarequick.widget.PipView;
import mobi.alriro.stickeremoji.activity.StickerActivity;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import mobi.alriro.stickeremoji.resources.StickerSwap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIPActivityTest {
	/**
	 * Colours of the two checkerboard cells, and how many cells span each side of the photo, which
	 * shows uses to map a point in the window to a cell.
	 */
	static final int RED = 0xffe02020, BLUE = 0xff2020e0, CELLS = 16;
	private PIPActivity activity;
	private PipView pipView;
	/**
	 * Kept so the share preview test can open ShareActivity on the same file.
	 */
	private Uri photo;

	/** A 400 px checkerboard of 16 x 16 red and blue cells, so a blur mixes them everywhere. */
	static Uri makePhoto(File dir) throws Exception {
		int[] px = new int[400 * 400];
		for (int i = 0; i < px.length; i++) {
			// Pixel index i is y * 400 + x, so the cell column is x / 25 and the row is y / 25,
			// and the parity of their sum picks the colour. Pixel x 30, y 10 lies in cell (1, 0)
			// and is BLUE, while x 0, y 0 is RED.
			px[i] = ((i % 400) / 25 + (i / 400) / 25) % 2 == 0 ? RED : BLUE;
		}
		File file = new File(dir, "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG keeps the cell colours exact, and the quality argument has no effect for it.
		Bitmap.createBitmap(px, 400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	@Before
	public void open() throws Exception {
		photo = makePhoto(RuntimeEnvironment.getApplication().getCacheDir());
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PIPActivity.class);
		it.putExtra("uri", photo.toString());
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views can be found.
		activity = Robolectric.buildActivity(PIPActivity.class, it).setup().get();
		pipView = (PipView) activity.findViewById(R.id.pip_view);
		// The width test comes first because render cannot make a zero-sized bitmap. An opaque
		// corner pixel shows the picture has been drawn before any test reads it.
		waitFor(() -> pipView.getWidth() > 0 && Color.alpha(render(pipView).getPixel(1, 1)) == 255);
	}


	/**
	 * The bitmap has the view's size, so its pixel coordinates match view coordinates.
	 * createBitmap throws if the view has not been laid out.
	 */
	static Bitmap render(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/**
	 * Each channel must differ by less than 40, and alpha is ignored, which leaves room for
	 * scaling, filtering and JPEG loss.
	 */
	static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 40;
	}

	/**
	 * Whether the window of type shows the photo sharp (centre-cropped to the window, red and
	 * blue cells as filtered), and, when blurred is set, the top band outside it mixes the two.
	 */
	static boolean shows(Bitmap b, TempalteType type, int red, int blue, boolean blurred) {
		// The bitmap is taken as square: its width is the side given to PIPTemplate.getWindow and
		// also bounds the blur row.
		int side = b.getWidth();
		Rect win = PIPTemplate.getWindow(type, side);
		float aspect = (float) win.width() / win.height();
		// cw and ch are the fractions of the photo's width and height that a centre crop leaves
		// visible in the window. A window twice as wide as tall gives cw 1 and ch 0.5.
		float cw = Math.min(1, aspect), ch = Math.min(1, 1 / aspect);
		int checked = 0;
		// Samples a 40 by 40 grid at the centres of equal steps across the window, where fx and fy
		// are the fractions across and down.
		for (int i = 0; i < 1600; i++) {
			float fx = (i % 40 + .5f) / 40, fy = (i / 40 + .5f) / 40;
			// u and v give the sample's position on the photo in cells, from 0 to 16. In a square
			// window fx 0.0375 gives u 0.6, inside cell 0.
			float u = (.5f - cw / 2 + fx * cw) * CELLS, v = (.5f - ch / 2 + fy * ch) * CELLS;
			// Samples closer than a quarter cell to a cell edge are skipped, since scaling mixes
			// colours there. u 0.2 is skipped and u 0.6 is kept.
			if (Math.abs(u - (int) u - .5f) > .25f || Math.abs(v - (int) v - .5f) > .25f) {
				continue;
			}
			checked++;
			// Uses the same parity rule as makePhoto, so cell (0, 0) expects the red colour.
			int want = ((int) u + (int) v) % 2 == 0 ? red : blue;
			if (!near(b.getPixel(win.left + (int) (fx * win.width()), win.top + (int) (fy * win.height())), want)) {
				return false;
			}
		}
		// Blurred red and blue cells: a purple with little green.
		for (int x = side / 20; blurred && x < side * 19 / 20; x += side / 40) {
			// Row side / 25 is read from x side / 20 to side * 19 / 20 in steps of side / 40, and
			// only when blurred is set.
			int c = b.getPixel(x, side / 25);
			// A pure cell fails: red and blue must both reach 70, and the red cell's blue is 0x20.
			if (Color.red(c) < 70 || Color.blue(c) < 70 || Color.green(c) > 90) {
				return false;
			}
		}
		// More than 100 checked samples are needed, so a window whose samples mostly fall near
		// edges cannot pass by checking almost nothing.
		return checked > 100;
	}

	/**
	 * Runs one pixel of the colour through the same GPUFilter call, with this activity as context.
	 * The result is the colour a cell of that colour is expected to take under the filter.
	 */
	private int filtered(GPUFilterType type, int color) {
		Bitmap one = Bitmap.createBitmap(new int[] { color }, 1, 1, Bitmap.Config.ARGB_8888);
		return GPUFilter.filterForType(activity, one, type).getPixel(0, 0);
	}

	private RecyclerView filterList() {
		ViewGroup tools = (ViewGroup) activity.findViewById(R.id.select_list_layout_pip);
		// Relies on the layout: the filter list is the first child of the last child of the tool
		// area. A different arrangement gives a ClassCastException, or null from getChildAt.
		return (RecyclerView) ((ViewGroup) tools.getChildAt(tools.getChildCount() - 1)).getChildAt(0);
	}

	private void tap(final RecyclerView list, final int position) throws Exception {
		// findViewHolderForAdapterPosition gives null until the item is bound and laid out, so the
		// wait must come before the click.
		waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	private void waitShows(final TempalteType type, final int red, final int blue) throws Exception {
		// Only the window is checked here, not the blur band.
		waitFor(() -> shows(render(pipView), type, red, blue, false));
	}

	@Test
	public void opensWithSharpPhotoInWindowOverBlurredPhoto() {
		// A fresh editor shows no frame, with the blurred band around the window.
		assertTrue(shows(render(pipView), TempalteType.NOFRAME, RED, BLUE, true));
	}

	@Test
	public void templateTapLaysPhotoInItsWindowUnderFrameWithItsFilter() throws Exception {
		// Index 2 is template 03: POLAROID, filterFlag 3 = LOOKUP_03.
		int red = filtered(GPUFilterType.LOOKUP_03, RED), blue = filtered(GPUFilterType.LOOKUP_03, BLUE);
		// The lookup must visibly change at least one cell colour, or the later check could not
		// tell a filtered window from the plain photo.
		assertTrue(!near(red, RED) || !near(blue, BLUE));
		// One tap both lays out the template's window and applies its filter, and waitShows checks
		// this with the filtered colours.
		tap((RecyclerView) activity.findViewById(R.id.bg_list_view), 2);
		waitShows(TempalteType.POLAROID, red, blue);
		int side = pipView.getWidth();
		// The polaroid's white bottom band, below the window.
		assertTrue(near(render(pipView).getPixel(side / 2, side * 76 / 100), 0xfffafafa));
	}

	@Test
	public void sameFilterTwiceOpensStrengthBarAndCancelRestoresFullStrength() throws Exception {
		int red = filtered(GPUFilterType.LOOKUP_02, RED), blue = filtered(GPUFilterType.LOOKUP_02, BLUE);
		// Background corner pixel before filtering, compared after.
		int bg = render(pipView).getPixel(2, 2);
		activity.findViewById(R.id.btn_fliter_pip).performClick();
		// Position 2 of the filter list must be LOOKUP_02, since the window is then expected to
		// show its colours.
		tap(filterList(), 2);
		waitShows(TempalteType.NOFRAME, red, blue);
		// The blurred background is rebuilt from the filtered photo.
		assertTrue(render(pipView).getPixel(2, 2) != bg);
		// A second tap on the chosen filter puts the strength bar in as the first child of the
		// tool bar.
		tap(filterList(), 2);
		View bar = ((ViewGroup) activity.findViewById(R.id.square_tool_bar_pip)).getChildAt(0);
		assertTrue(bar instanceof AdjustBarLayout);
		SeekBar seek = (SeekBar) bar.findViewById(R.id.adjust_seek_bar);
		seek.setProgress(0);
		// setProgress reports no finished drag, so onStopTrackingTouch is called by hand. At
		// strength 0 the window must show the unfiltered colours.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitShows(TempalteType.NOFRAME, RED, BLUE);
		bar.findViewById(R.id.btn_adjust_cancel).performClick();
		// Cancel returns to full strength instead of keeping 0.
		waitShows(TempalteType.NOFRAME, red, blue);
		// The template list must be back in the view tree once the bar closes.
		assertNotNull(activity.findViewById(R.id.pip_list).getParent());
	}

	@Test
	public void saveOpensShareWithJpegOfBlurredBackgroundAroundSharpWindow() throws Exception {
		activity.findViewById(R.id.btn_share_pip).performClick();
		// peekNextStartedActivity looks without consuming the intent, which getNextStartedActivity
		// then takes.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("pip", share.getStringExtra("Activity"));
		// The intent's data is a file Uri whose path is the saved image.
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(share.getData().getPath()));
		// The saved width must equal SysConfig.getImageQuality(). The same window and blur checks
		// then run on the file as on the screen.
		assertEquals(SysConfig.getImageQuality(), saved.getWidth());
		assertTrue(shows(saved, TempalteType.NOFRAME, RED, BLUE, true));
		// The share screen outlives its 3 s preview runnable, though this origin has no preview pages.
		ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		// The preview field is private, so it is read by reflection.
		PipView preview = ReflectionHelpers.getField(shareScreen, "pipView");
		// Advancing the main looper's clock by 3 s runs the work posted for that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After that the preview is expected to be collapsed to zero width.
		waitFor(() -> preview.getLayoutParams().width == 0);
		shareScreen.findViewById(R.id.btn_share_save).performClick();
		shareScreen.findViewById(R.id.btn_share_more).performClick();
		// The more button sends a chooser intent.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(shareScreen).getNextStartedActivity().getAction());
		shareScreen.findViewById(R.id.btn_save_home).performClick();
		// The home button starts HomeActivity, and by then the editor itself is finishing.
		assertEquals(HomeActivity.class.getName(), shadowOf(shareScreen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksThroughExitDialog() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_ok).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(3, shadowOf(activity).getResultCode());
	}

	@Test
	public void returnedStickersAreAddedOverThePicture() {
		activity.findViewById(R.id.btn_tag_pip).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(StickerActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("remove", false));
		// The sticker image's pixel (25, 64) gives the colour to look for later.
		StickerImageRes res = StickerImageRes.fromAsset(activity, "sticker/sticker04.png");
		int green = res.getLocalImageBitmap().getPixel(25, 64);
		// The static StickerSwap.StickerList is filled here directly, in place of running the
		// sticker screen, before the result is delivered.
		StickerSwap.StickerList = new ArrayList<StickerImageRes>(Arrays.asList(res));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("StickerMode", "sticker"));
		int side = pipView.getWidth();
		// Both checks probe the same relative spot, 35 % across and half way down: once on screen
		// in view pixels, and once in the 400 px result at (140, 200).
		assertTrue(near(render(pipView).getPixel(side * 35 / 100, side / 2), green));
		assertTrue(near(pipView.getResultBitmap(400).getPixel(140, 200), green));
	}

	@Test
	public void sharePreviewDrawsPhotoInSelfieWindowOverBlur() throws Exception {
		Intent it = new Intent(activity, ShareActivity.class).setData(photo);
		// With save_poolen_flag and origin "square", the preview is expected to use the selfie
		// frame window, which the wait checks along with the blur band.
		it.putExtra("save_poolen_flag", true).putExtra("Activity", "square");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, it).setup().get();
		final PipView preview = (PipView) share.findViewById(R.id.share_pip);
		waitFor(() -> preview.getWidth() > 0 && shows(render(preview), TempalteType.SELFIEFRAME, RED, BLUE, true));
	}
}
