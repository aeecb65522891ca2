package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The corner mark tool bar the square editor declares as a field; nothing builds or calls one.
 */
public class CornerMarkToorBar extends FrameLayout {

	public CornerMarkToorBar(Context context) {
		super(context);
	}
}
