/*
 * Draws a diagonal two-colour gradient into a new bitmap on each call.
 */
package mobi.alriro.squarequick.resource.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/** A background that fades diagonally from color1 (top left) to color2 (bottom right). */
public class BgGradImageRes extends BgImageRes {
	private int color1 = Color.BLUE;
	private int color2 = Color.RED;

	public void setColor1(int color1) {
		this.color1 = color1;
	}

	public void setColor2(int color2) {
		this.color2 = color2;
	}

	@Override
	public Bitmap getLocalImageBitmap() {
		int size = 400;
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// The gradient runs from (0,0) to (400,400), so the top-left pixel is color1, the
		// bottom-right is color2 and the centre (200,200) is an even mix; with no setters called
		// it goes from blue to red.
		paint.setShader(new LinearGradient(0, 0, size, size, color1, color2, Shader.TileMode.CLAMP));
		new Canvas(bmp).drawPaint(paint);
		return bmp;
	}
}
