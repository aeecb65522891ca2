package mobi.alriro.squarequick.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Saves a result image where the gallery finds it. */
public class SaveToSD {

	/**
	 * On a worker thread writes bmp to Pictures/SquareQuick/<timestamp>.jpg (.png, .webp for those
	 * formats), tells the media scanner and then calls listener.onSaveDone(path, file Uri) from that
	 * thread. A missing bitmap or a failed write calls onSavingException instead.
	 */
	public static void saveImage(Context context, final Bitmap bmp, final SaveDIR dir, final Bitmap.CompressFormat format,
			final SaveDoneListener listener) {
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = write(bmp, format);
					MediaScannerConnection.scanFile(appContext, new String[] { file.getPath() }, null, null);
					listener.onSaveDone(file.getPath(), Uri.fromFile(file));
				} catch (Exception e) {
					listener.onSavingException(e);
				}
			}
		}).start();
	}

	private static File write(Bitmap bmp, Bitmap.CompressFormat format) throws IOException {
		if (bmp == null || bmp.isRecycled()) {
			throw new IOException("no image to save");
		}
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareQuick");
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("can't create " + folder);
		}
		String ext = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		File file = new File(folder, name + ext);
		try (OutputStream out = new FileOutputStream(file)) {
			if (!bmp.compress(format, 95, out)) {
				throw new IOException("can't encode the image");
			}
		} catch (IOException e) {
			file.delete();
			throw e;
		}
		return file;
	}
}
