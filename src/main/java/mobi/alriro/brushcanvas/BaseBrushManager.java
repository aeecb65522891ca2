package mobi.alriro.brushcanvas;

import android.content.Context;

/**
 * The solid colour brushes.
 */
public class BaseBrushManager extends BrushResManager {
	private static BaseBrushManager manager;
	private static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFFF3B30, 0xFFFF9500,
			0xFFFFCC00, 0xFF34C759, 0xFF007AFF, 0xFFAF52DE};

	public static BaseBrushManager getSingletManager(Context context) {
		if (manager == null) {
			manager = new BaseBrushManager(context.getApplicationContext());
		}
		return manager;
	}

	private BaseBrushManager(Context context) {
		for (int i = 0; i < COLORS.length; i++) {
			add(context, new BaseBrushRes("base" + i, COLORS[i]));
		}
	}
}
