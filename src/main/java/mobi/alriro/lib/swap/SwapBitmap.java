package mobi.alriro.lib.swap;

import android.graphics.Bitmap;

/** Bitmaps handed from one screen to the next; whoever replaces one recycles the old one. */
public class SwapBitmap {
	public static Bitmap swapIn;
	public static Bitmap swapOut;
}
