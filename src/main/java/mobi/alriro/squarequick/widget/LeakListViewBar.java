package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The light-leak list bar the square editor declares and disposes; nothing builds one.
 */
public class LeakListViewBar extends FrameLayout {

	public LeakListViewBar(Context context) {
		super(context);
	}

	public void dispose() {
	}
}
