package mobi.alriro.squarequick.resource.res;

import android.graphics.Bitmap;

/** A solid-colour background. */
public class BgColorImageRes extends BgImageRes {
	private int color;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** A new small bitmap filled with the colour; views scale it to their size. */
	@Override
	public Bitmap getLocalImageBitmap() {
		Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}
}
