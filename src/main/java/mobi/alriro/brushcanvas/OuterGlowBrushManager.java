/*
 * Builds one shared list of glowing brushes from COLORS, each an OuterGlowBrushRes named glow0,
 * glow1 and on in array order. getSingletManager builds it once and hands back the same instance
 * on every later call.
 */
package mobi.alriro.brushcanvas;

import android.content.Context;

import mobi.alriro.lib.resource.manager.WBListManager;

/**
 * The glowing colour brushes.
 */
public class OuterGlowBrushManager extends WBListManager<BrushRes> {
	private static OuterGlowBrushManager manager;
	private static final int[] COLORS = {0xFFFF2D95, 0xFFFF3B30, 0xFFFF9500, 0xFFFFEB3B,
			0xFF4CFF4C, 0xFF00E5FF, 0xFF2979FF, 0xFFD500F9};

	public static OuterGlowBrushManager getSingletManager(Context context) {
		if (manager == null) {
			manager = new OuterGlowBrushManager(context.getApplicationContext());
		}
		return manager;
	}

	private OuterGlowBrushManager(Context context) {
		for (int i = 0; i < COLORS.length; i++) {
			// Each brush gets the application context stored by getSingletManager.
			BrushRes res = new OuterGlowBrushRes("glow" + i, COLORS[i]);
			res.setContext(context);
			add(res);
		}
	}
}
