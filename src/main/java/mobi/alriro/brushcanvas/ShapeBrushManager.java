/*
 * Builds one shared list of five shape brushes, whose icon and stamp images are assets under
 * brush/shape/01 to 05. The first four stamp a single image; the fifth cycles through three.
 * getSingletManager creates the list on the first call only.
 */
package mobi.alriro.brushcanvas;

import android.content.Context;

import mobi.alriro.lib.resource.manager.WBListManager;

/**
 * The shape brushes. Each lists its icon and stamp images under assets/brush/shape/NN/.
 */
public class ShapeBrushManager extends WBListManager<BrushRes> {
	private static ShapeBrushManager manager;

	public static ShapeBrushManager getSingletManager(Context context) {
		if (manager == null) {
			manager = new ShapeBrushManager(context.getApplicationContext());
		}
		return manager;
	}

	private ShapeBrushManager(Context context) {
		add(shape(context, "01", "s1.png"));
		add(shape(context, "02", "s1.png"));
		add(shape(context, "03", "s1.png"));
		add(shape(context, "04", "s1.png"));
		add(shape(context, "05", "s1.png", "s2.png", "s3.png"));
	}

	/**
	 * Rewrites the stamp names in place to full asset paths before ShapeBrushRes keeps the array,
	 * e.g. "05" with "s2.png" becomes "brush/shape/05/s2.png"; the brush is named "shape05".
	 */
	private static ShapeBrushRes shape(Context context, String dir, String... stamps) {
		String path = "brush/shape/" + dir + "/";
		for (int i = 0; i < stamps.length; i++) {
			stamps[i] = path + stamps[i];
		}
		ShapeBrushRes res = new ShapeBrushRes("shape" + dir, path + "icon.png", stamps);
		res.setContext(context);
		return res;
	}
}
