/*
 * Keeps an image view from drawing a bitmap that has already been recycled, skipping the whole
 * draw for that frame instead.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that draws nothing, instead of crashing, when its bitmap was recycled elsewhere. */
public class IgnoreRecycleImageView extends ImageView {

	public IgnoreRecycleImageView(Context context) {
		super(context);
	}

	public IgnoreRecycleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			// Canvas throws when asked to draw a recycled bitmap, so the frame is left blank;
			// other drawable types are drawn as usual.
			if (b != null && b.isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
	}
}
