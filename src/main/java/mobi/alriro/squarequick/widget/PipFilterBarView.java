package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Bitmap;

/** The filter bar of the PIP screen, over PipFilterListAdapter's filters. */
public class PipFilterBarView extends FilterBarView {

	public PipFilterBarView(Context context, Bitmap src) {
		super(context, new PipFilterListAdapter(context, src));
	}
}
