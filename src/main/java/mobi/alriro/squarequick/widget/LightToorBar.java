package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The light bar the square editor declares as a field; nothing builds or calls one.
 */
public class LightToorBar extends FrameLayout {

	public LightToorBar(Context context) {
		super(context);
	}
}
