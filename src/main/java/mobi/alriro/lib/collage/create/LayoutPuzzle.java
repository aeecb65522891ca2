package mobi.alriro.lib.collage.create;

import java.util.List;

import mobi.alriro.lib.collage.core.ImageLayout;

/**
 * The cells of one collage template, in the order the photos go into them.
 */
public class LayoutPuzzle {
	private final List<ImageLayout> imageLayouts;

	public LayoutPuzzle(List<ImageLayout> imageLayouts) {
		this.imageLayouts = imageLayouts;
	}

	public List<ImageLayout> getImageLayouts() {
		return imageLayouts;
	}
}
