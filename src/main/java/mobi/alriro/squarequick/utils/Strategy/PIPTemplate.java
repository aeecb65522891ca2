package mobi.alriro.squarequick.utils.Strategy;

import android.graphics.Rect;

/**
 * Where each picture-in-picture template puts the sharp photo: a window in the square, given as
 * fractions of its side. The template's frame.png is transparent in exactly this window.
 */
public class PIPTemplate {

	public enum TempalteType {
		NOFRAME(.15f, .15f, .85f, .85f),
		FRAME(.1f, .1f, .9f, .9f),
		POLAROID(.2f, .1f, .8f, .7f),
		HANDSUP(.25f, .1f, .75f, .6f),
		HANDSDOWN(.25f, .4f, .75f, .9f),
		LEFTHANDSUP(.1f, .1f, .6f, .6f),
		LEFTHANDSDOWN(.1f, .4f, .6f, .9f),
		RIGHTHANDSUP(.4f, .1f, .9f, .6f),
		INSFRAME(.15f, .2f, .85f, .9f),
		PHONEFRAME(.3f, .1f, .7f, .9f),
		SELFIEFRAME(.2f, .15f, .8f, .8f),
		HEARTFRAME(.2f, .2f, .8f, .8f),
		MIRRORFRAME(.25f, .1f, .75f, .9f),
		LIKEINS(.1f, .2f, .9f, .8f);

		private final float left, top, right, bottom;

		TempalteType(float left, float top, float right, float bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

	/** The photo window of a template in a square of side px. */
	public static Rect getWindow(TempalteType type, int side) {
		return new Rect(Math.round(type.left * side), Math.round(type.top * side),
				Math.round(type.right * side), Math.round(type.bottom * side));
	}
}
