/*
 * Tests the photo picker against a fake media store. setUp() writes three one-colour PNGs, lists
 * them through the Media provider and lets the content resolver open media(i) as file i. The
 * picker is then started in mode 1 (choose several, then go on to the collage) or mode 3 (choose
 * one and return it). The tests check the selection strip, the intents the picker starts and the
 * results it returns. photo(), near() and the colour constants are package-visible statics so that
 * CollageActivityTest can reuse them.
 */
package mobi.alriro.squarequick.activity;

import static mobi.alriro.squarequick.activity.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import club.magicphoto.squarequick.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The gallery over a media store made here: three photos (red, green, blue), served by a provider
 * registered for the MediaStore authority.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
	/**
	 * Opaque ARGB colours; near() ignores alpha, so only their RGB bytes matter.
	 */
	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, YELLOW = 0xffffff00;

	/** The media store's list: row i is file i (its bytes are registered with the resolver). */
	public static class Media extends ContentProvider {
		/**
		 * Static, so it is cleared and refilled in setUp(). query() reports one row for each file.
		 */
		static final List<File> files = new ArrayList<File>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
			for (int i = 0; i < files.size(); i++) {
				cursor.addRow(new Object[]{i});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** A 200x200 photo file: its left half one colour, its right half another. */
	static File photo(String name, int left, int right) throws Exception {
		// Fills the whole square with the right colour, then draws x 0..100 over it with the left
		// colour, so photo(n, c, c) is one solid colour.
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(right);
		Paint p = new Paint();
		p.setColor(left);
		c.drawRect(0, 0, 100, 200, p);
		// Saved as a PNG at quality 100 in the app's cache dir; reusing a name overwrites the
		// earlier file.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}


	/**
	 * Compares the blue, green and red bytes (shifts 0, 8 and 16) and passes when the largest
	 * difference is under 40; alpha is ignored. For example, near(RED, 0xffe01010) finds
	 * differences of 31, 16 and 16 and returns true, while 0xffc00000 differs by 63 in red and
	 * fails.
	 */
	static boolean near(int expected, int actual) {
		int d = 0;
		for (int s = 0; s < 24; s += 8) {
			d = Math.max(d, Math.abs((expected >> s & 0xff) - (actual >> s & 0xff)));
		}
		return d < 40;
	}

	/**
	 * Turns the checked exception into an AssertionError so the lambda that supplies the stream
	 * can open the file; a missing file fails the test.
	 */
	private static InputStream open(File f) {
		try {
			return new FileInputStream(f);
		} catch (FileNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Uri media(int i) {
		// The _ID is appended as the last path segment, the same form used by the resolver
		// registrations and the expected URIs.
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + i);
	}

	@Before
	public void setUp() throws Exception {
		Media.files.clear();
		Media.files.addAll(Arrays.asList(photo("r", RED, RED), photo("g", GREEN, GREEN), photo("b", BLUE, BLUE)));
		// Registers Media under the authority media, the authority EXTERNAL_CONTENT_URI points at.
		// The resolver's input-stream suppliers then serve each row's bytes from its file.
		Robolectric.setupContentProvider(Media.class, "media");
		for (int i = 0; i < Media.files.size(); i++) {
			File f = Media.files.get(i);
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
					.registerInputStreamSupplier(media(i), () -> open(f));
		}
	}

	/**
	 * With max_select_pic_key set to 2, the third pick in mode 1 must be refused.
	 */
	private static GalleryActivity open(int mode) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
		it.putExtra("start_activity_key", mode);
		it.putExtra("max_select_pic_key", 2);
		return Robolectric.buildActivity(GalleryActivity.class, it).setup().get();
	}

	private static View item(RecyclerView list, int i) throws InterruptedException {
		waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
		return list.findViewHolderForAdapterPosition(i).itemView;
	}

	@Test
	public void manyPhotosUpToTheMaximumWithDeleteThenNextOpensTheCollage() throws Exception {
		GalleryActivity a = open(1);
		RecyclerView grid = (RecyclerView) a.findViewById(R.id.gallery_grid);
		RecyclerView strip = (RecyclerView) a.findViewById(R.id.gallery_selected_list);
		assertEquals(3, grid.getAdapter().getItemCount());
		// The thumbnail for row 1 is sampled once its bitmap arrives, and green shows it was read
		// from the second file.
		ImageView thumb = (ImageView) item(grid, 1);
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null);
		assertTrue(near(GREEN, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(10, 10)));

		// Three clicks against a limit of 2 leave two entries. Deleting the first entry (photo 0)
		// frees a slot that photo 2 then fills, so the order handed on is media(1), media(2).
		item(grid, 0).performClick();
		item(grid, 1).performClick();
		item(grid, 2).performClick();
		assertEquals(2, strip.getAdapter().getItemCount());
		item(strip, 0).findViewById(R.id.item_delete).performClick();
		item(grid, 2).performClick();
		assertEquals(2, strip.getAdapter().getItemCount());

		a.findViewById(R.id.gallery_next).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Arrays.asList(media(1).toString(), media(2).toString()), next.getStringArrayListExtra("uris"));
		assertEquals(2, next.getIntExtra("image_Number", 0));

		// The strip's icons are the pool's shared thumbnails: closing the gallery leaves them whole.
		ImageView icon = (ImageView) item(strip, 0).findViewById(R.id.bg_icon_image);
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		Bitmap shared = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		a.onDestroy();
		assertFalse(shared.isRecycled());
	}

	@Test
	public void onePhotoIsReturnedAndBackReturnsNothing() throws Exception {
		// Mode 3 hides the selection bar and finishes on the first click.
		GalleryActivity a = open(3);
		assertEquals(View.GONE, a.findViewById(R.id.gallery_selected_bar).getVisibility());
		item((RecyclerView) a.findViewById(R.id.gallery_grid), 2).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(media(2).toString(), shadowOf(a).getResultIntent().getStringExtra("select_single_result_key"));

		GalleryActivity b = open(3);
		b.onBackPressed();
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
		assertNull(shadowOf(b).getResultIntent());
	}
}
