/*
 * Supplies a fixed palette of 24 solid-color background resources, named color_1 through color_24,
 * shared through one lazily created instance. The constructor builds the entries in order, so
 * position i in getRes(int) holds color_(i+1), and getRes(String) reaches the same entries by
 * name. After construction the list is only read.
 */
package mobi.alriro.squarequick.resource.manager;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.squarequick.resource.res.BgColorImageRes;
import mobi.alriro.squarequick.resource.res.BgImageRes;

public class ColorManager implements WBManager {
	private List<WBRes> resList;
	private static ColorManager bManager;
	private Context context;

	private ColorManager(Context context) {
		resList = new ArrayList<WBRes>();
		this.context = context;
		// Color.parseColor turns each "#rrggbb" string into a packed ARGB int with full alpha. A
		// malformed string would throw IllegalArgumentException during construction.
		resList.add(initAssetItem(context, "color_1", Color.parseColor("#ff3e81")));
		resList.add(initAssetItem(context, "color_2", Color.parseColor("#ff0033")));
		resList.add(initAssetItem(context, "color_3", Color.parseColor("#ff768c")));
		resList.add(initAssetItem(context, "color_4", Color.parseColor("#ffa640")));
		resList.add(initAssetItem(context, "color_5", Color.parseColor("#ff5423")));
		resList.add(initAssetItem(context, "color_6", Color.parseColor("#ff7830")));
		
		resList.add(initAssetItem(context, "color_7", Color.parseColor("#fff391")));
		resList.add(initAssetItem(context, "color_8", Color.parseColor("#fffd42")));
		resList.add(initAssetItem(context, "color_9", Color.parseColor("#e4fe40")));
		resList.add(initAssetItem(context, "color_10", Color.parseColor("#efec20")));
		
		resList.add(initAssetItem(context, "color_11", Color.parseColor("#4eff84")));
		resList.add(initAssetItem(context, "color_12", Color.parseColor("#4eb90e")));
		resList.add(initAssetItem(context, "color_13", Color.parseColor("#8feb57")));
		
		resList.add(initAssetItem(context, "color_14", Color.parseColor("#b8fbff")));
		resList.add(initAssetItem(context, "color_15", Color.parseColor("#00fef8")));
		resList.add(initAssetItem(context, "color_16", Color.parseColor("#00b6c0")));
		
		
		
		resList.add(initAssetItem(context, "color_17", Color.parseColor("#76b4fb")));
		resList.add(initAssetItem(context, "color_18", Color.parseColor("#0067f9")));
		resList.add(initAssetItem(context, "color_19", Color.parseColor("#4967b2")));
		resList.add(initAssetItem(context, "color_20", Color.parseColor("#4285f4")));
		
		resList.add(initAssetItem(context, "color_21", Color.parseColor("#ff92d5")));
		resList.add(initAssetItem(context, "color_22", Color.parseColor("#ce00f6")));
		resList.add(initAssetItem(context, "color_23", Color.parseColor("#ff10af")));
		
		resList.add(initAssetItem(context, "color_24", Color.parseColor("#d0d0d0")));
	}

	/**
	 * Creates the instance on the first call only. The context passed then is kept for all
	 * entries, and later arguments are not used.
	 */
	public static ColorManager getSingletonManager(Context context) {
		if (bManager == null) {
			bManager = new ColorManager(context);
		}
		return bManager;
	}

	/** 加载预制Item项目 */
	protected BgImageRes initAssetItem(Context context, String name, int color) {
		BgColorImageRes assetItem = new BgColorImageRes();
		assetItem.setContext(this.context);
		assetItem.setName(name);
		assetItem.setColor(color);
		assetItem.setIconType(WBRes.LocationType.ASSERT);
		assetItem.setImageType(WBRes.LocationType.ASSERT);
		return assetItem;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int location) {
		// A position outside 0 to 23 throws IndexOutOfBoundsException.
		return resList.get(location);
	}

	@Override
	public WBRes getRes(String name) {
		// A linear scan that returns the first entry whose name matches, or null.
		WBRes wbRes = null;
		for (int i = 0; i < resList.size(); i++) {
			WBRes res = resList.get(i);
			if (0 == res.getName().compareTo(name)) {
				wbRes = res;
				break;
			}
		}
		return wbRes;
	}

	@Override
	public boolean isRes(String name) {
		// Returns false for every name.
		return false;
	}

}
