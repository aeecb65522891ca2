package mobi.alriro.lib.collage.create;

import android.content.Context;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.core.ImageLayout;

/**
 * Makes the cells that LayoutFactory reads from a template. Each cell's photo is decoded to the
 * cell's share of the screen width, the size the collage is shown and saved at.
 */
public class DefaultLayoutBuilder {
	private final int side;
	private List<ImageLayout> layouts = new ArrayList<ImageLayout>();

	public DefaultLayoutBuilder(Context context) {
		side = context.getResources().getDisplayMetrics().widthPixels;
	}

	public void reset() {
		layouts = new ArrayList<ImageLayout>();
	}

	public void addImageLayout(RectF frame) {
		int size = Math.round(side * Math.max(frame.width(), frame.height()));
		layouts.add(new ImageLayout(frame, Math.max(size, 64)));
	}

	public LayoutPuzzle getResult() {
		return new LayoutPuzzle(layouts);
	}
}
