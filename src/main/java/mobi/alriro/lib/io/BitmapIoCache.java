package mobi.alriro.lib.io;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import mobi.alriro.squarequick.application.SquareQuickApplication;

/**
 * A disk cache of raw ARGB pixels under the app's cache dir, shared by the screens and their
 * worker threads. Reads give a new bitmap each call, so callers may recycle what they get.
 */
public class BitmapIoCache {
	private static final Object LOCK = new Object();

	private static File file(String name) {
		return new File(SquareQuickApplication.context.getCacheDir(), "bitmap_io_" + name);
	}

	/** Writes a lossless copy of bmp under name, replacing any earlier one; false if it can't. */
	public static boolean putRGB(String name, Bitmap bmp) {
		if (bmp == null || bmp.isRecycled()) {
			return false;
		}
		Bitmap argb = bmp.getConfig() == Bitmap.Config.ARGB_8888 ? bmp : bmp.copy(Bitmap.Config.ARGB_8888, false);
		if (argb == null) {
			return false;
		}
		ByteBuffer buf = ByteBuffer.allocate(argb.getByteCount());
		argb.copyPixelsToBuffer(buf);
		synchronized (LOCK) {
			File f = file(name), tmp = new File(f.getPath() + ".tmp");
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
				out.writeInt(argb.getWidth());
				out.writeInt(argb.getHeight());
				out.write(buf.array());
			} catch (IOException e) {
				e.printStackTrace();
				tmp.delete();
				return false;
			}
			return tmp.renameTo(f);
		}
	}

	/** A new mutable bitmap of what was put under name, or null when there is none. */
	public static Bitmap getBitmapFromRGB(String name) {
		synchronized (LOCK) {
			File f = file(name);
			if (!f.exists()) {
				return null;
			}
			try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
				int w = in.readInt(), h = in.readInt();
				byte[] pixels = new byte[w * h * 4];
				in.readFully(pixels);
				Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				bmp.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
				return bmp;
			} catch (IOException | OutOfMemoryError | RuntimeException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public static void remove(String name) {
		synchronized (LOCK) {
			file(name).delete();
		}
	}
}
