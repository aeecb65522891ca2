package mobi.alriro.brushcanvas;

import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * Stamps shape images from assets along a stroke, taking them in turn. The images are decoded on
 * first use and kept until releaseBitmap.
 */
public class ShapeBrushRes extends BrushRes {
	private final String[] shapeFileNames;
	private Bitmap[] shapeBitmaps;

	public ShapeBrushRes(String name, String iconFileName, String... shapeFileNames) {
		setName(name);
		setIconFileName(iconFileName);
		setIconType(LocationType.ASSERT);
		this.shapeFileNames = shapeFileNames;
	}

	int getShapeCount() {
		return shapeFileNames.length;
	}

	/** The i-th stamp image, or null if it cannot be read. Owned by this res. */
	Bitmap getShapeBitmap(int i) {
		if (shapeBitmaps == null) {
			shapeBitmaps = new Bitmap[shapeFileNames.length];
		}
		Bitmap bmp = shapeBitmaps[i];
		if (bmp == null || bmp.isRecycled()) {
			bmp = BitmapUtil.getImageFromAssetsFile(getContext().getResources(), shapeFileNames[i]);
			shapeBitmaps[i] = bmp;
		}
		return bmp;
	}

	public void releaseBitmap() {
		if (shapeBitmaps == null) {
			return;
		}
		for (Bitmap bmp : shapeBitmaps) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		shapeBitmaps = null;
	}
}
