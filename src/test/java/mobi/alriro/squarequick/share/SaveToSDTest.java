/*
 * Checks that SaveToSD.saveImage writes a JPEG into the SquareQuick folder under the public
 * Pictures directory and reports its path and file URI, and that a null bitmap comes back through
 * the exception callback instead. The save helper blocks on a latch until either listener method
 * fires. Both callbacks store what they got in the result array, which each test reads once save
 * returns.
 */
package mobi.alriro.squarequick.share;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveToSDTest {
	/**
	 * Slot 0 gets the path on success or the exception on failure; slot 1 gets the URI, only on
	 * success.
	 */
	private final Object[] result = new Object[2];

	private void save(Bitmap bmp) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		SaveToSD.saveImage(RuntimeEnvironment.getApplication(), bmp, SaveDIR.PICTURESAPPDIR, Bitmap.CompressFormat.JPEG,
				new SaveDoneListener() {
					public void onSavingException(Exception e) {
						result[0] = e;
						done.countDown();
					}

					public void onSaveDone(String path, Uri uri) {
						result[0] = path;
						result[1] = uri;
						done.countDown();
					}
				});
		// If neither callback arrives within 10 seconds the test fails here, so it never goes on
		// to read empty result slots.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void writesAReadableJpegUnderPicturesAndReportsItsUri() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff2080c0);
		save(bmp);
		File f = new File((String) result[0]);
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareQuick"), f.getParentFile());
		assertTrue(f.getName().endsWith(".jpg"));
		assertEquals(Uri.fromFile(f), result[1]);
		// With inJustDecodeBounds set, the decode reads only the header and fills outMimeType and
		// outWidth, so the check needs no pixel memory; width 64 shows the bitmap was stored at
		// its own size.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		byte[] jpeg = Files.readAllBytes(f.toPath());
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
		assertEquals("image/jpeg", o.outMimeType);
		assertEquals(64, o.outWidth);
	}

	@Test
	public void aMissingBitmapIsReportedAsASavingException() throws Exception {
		// Only the exception slot is checked; success would have put a String there and failed the
		// instanceof.
		save(null);
		assertTrue(result[0] instanceof Exception);
	}
}
