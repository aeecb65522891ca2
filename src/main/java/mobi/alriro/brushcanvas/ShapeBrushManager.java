package mobi.alriro.brushcanvas;

import android.content.Context;

/**
 * The shape brushes. Each lists its icon and stamp images under assets/brush/shape/NN/.
 */
public class ShapeBrushManager extends BrushResManager {
	private static ShapeBrushManager manager;

	public static ShapeBrushManager getSingletManager(Context context) {
		if (manager == null) {
			manager = new ShapeBrushManager(context.getApplicationContext());
		}
		return manager;
	}

	private ShapeBrushManager(Context context) {
		add(context, shape("01", "s1.png"));
		add(context, shape("02", "s1.png"));
		add(context, shape("03", "s1.png"));
		add(context, shape("04", "s1.png"));
		add(context, shape("05", "s1.png", "s2.png", "s3.png"));
	}

	private static ShapeBrushRes shape(String dir, String... stamps) {
		String path = "brush/shape/" + dir + "/";
		for (int i = 0; i < stamps.length; i++) {
			stamps[i] = path + stamps[i];
		}
		return new ShapeBrushRes("shape" + dir, path + "icon.png", stamps);
	}
}
