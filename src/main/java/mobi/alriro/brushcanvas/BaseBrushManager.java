/*
 * Builds one shared list of solid-colour brushes, one BaseBrushRes per COLORS entry, named base0,
 * base1 and on in array order. getSingletManager creates it on the first call and returns that
 * instance afterwards.
 */
package mobi.alriro.brushcanvas;

import android.content.Context;

import mobi.alriro.lib.resource.manager.WBListManager;

/**
 * The solid colour brushes.
 */
public class BaseBrushManager extends WBListManager<BrushRes> {
	private static BaseBrushManager manager;
	private static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFFF3B30, 0xFFFF9500,
			0xFFFFCC00, 0xFF34C759, 0xFF007AFF, 0xFFAF52DE};

	public static BaseBrushManager getSingletManager(Context context) {
		if (manager == null) {
			// Only the application context is kept, so the static instance holds no screen.
			manager = new BaseBrushManager(context.getApplicationContext());
		}
		return manager;
	}

	private BaseBrushManager(Context context) {
		for (int i = 0; i < COLORS.length; i++) {
			BrushRes res = new BaseBrushRes("base" + i, COLORS[i]);
			res.setContext(context);
			add(res);
		}
	}
}
