/*
 * Supplies 17 corner-mark resources, C0 to C16, each pairing an asset thumbnail with an asset
 * overlay image and a hex color string. One lazily created instance holds them. The constructor
 * fills the list in order, so index n in getRes(int) holds entry "Cn", and getResIndex maps a
 * resource back to that position.
 */
package mobi.alriro.squarequick.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.squarequick.resource.res.CornerMarkRes;

public class CornerMarkShapeManager implements WBManager {
	private List<WBRes> resList = new ArrayList<WBRes>();
	private static CornerMarkShapeManager cManager;
	private Context context;

	private CornerMarkShapeManager(Context context) {
		this.context = context;
		// C0 passes null for both the overlay image and the color, so its entry carries only a
		// thumbnail.
		resList.add(initAssetItem(context, "C0", "corner_mark/mark00_icon.jpg", null, null));
		resList.add(initAssetItem(context, "C1", "corner_mark/mark02_icon.jpg", "corner_mark/mark02.png", "#ff0033"));
		resList.add(initAssetItem(context, "C2", "corner_mark/mark03_icon.jpg", "corner_mark/mark03.png", "#ff10af"));
		resList.add(initAssetItem(context, "C3", "corner_mark/mark04_icon.jpg", "corner_mark/mark04.png", "#0067f9"));
		resList.add(initAssetItem(context, "C4", "corner_mark/mark05_icon.jpg", "corner_mark/mark05.png", "#efec20"));
		resList.add(initAssetItem(context, "C5", "corner_mark/mark06_icon.jpg", "corner_mark/mark06.png", "#00b6c0"));
		resList.add(initAssetItem(context, "C6", "corner_mark/mark07_icon.jpg", "corner_mark/mark07.png", "#ff5423"));
		resList.add(initAssetItem(context, "C7", "corner_mark/mark08_icon.jpg", "corner_mark/mark08.png", "#8feb57"));
		resList.add(initAssetItem(context, "C8", "corner_mark/mark10_icon.jpg", "corner_mark/mark10.png", "#b8fbff"));
		resList.add(initAssetItem(context, "C9", "corner_mark/mark11_icon.jpg", "corner_mark/mark11.png", "#4285f4"));
		resList.add(initAssetItem(context, "C10", "corner_mark/mark12_icon.jpg", "corner_mark/mark12.png", "#4967b2"));
		resList.add(initAssetItem(context, "C11", "corner_mark/mark13_icon.jpg", "corner_mark/mark13.png", "#76b4fb"));
		resList.add(initAssetItem(context, "C12", "corner_mark/mark14_icon.jpg", "corner_mark/mark14.png", "#0067f9"));
		resList.add(initAssetItem(context, "C13", "corner_mark/mark15_icon.jpg", "corner_mark/mark15.png", "#fff391"));
		resList.add(initAssetItem(context, "C14", "corner_mark/mark16_icon.jpg", "corner_mark/mark16.png", "#00fef8"));
		resList.add(initAssetItem(context, "C15", "corner_mark/mark17_icon.jpg", "corner_mark/mark17.png", "#ce00f6"));
		resList.add(initAssetItem(context, "C16", "corner_mark/mark18_icon.jpg", "corner_mark/mark18.png", "#ff10af"));
	}

	/**
	 * The first call creates the instance with its context, and later calls return it unchanged.
	 */
	public static CornerMarkShapeManager getSingletManager(Context context) {
		if (cManager == null) {
			cManager = new CornerMarkShapeManager(context);
		}
		return cManager;
	}

	/** 加载预制Item项目 */
	protected CornerMarkRes initAssetItem(Context context, String name, String iconName, String imageName, String color) {
		CornerMarkRes assetItem = new CornerMarkRes();
		assetItem.setContext(this.context);
		assetItem.setName(name);
		assetItem.setIconFileName(iconName);
		assetItem.setIconType(WBRes.LocationType.ASSERT);
		assetItem.setColor(color);
		assetItem.setImageFileName(imageName);
		assetItem.setImageType(WBRes.LocationType.ASSERT);
		return assetItem;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int location) {
		return resList.get(location);
	}

	@Override
	public WBRes getRes(String name) {
		// Returns the first entry whose name matches, or null.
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
	/**
	 * Relies on List.indexOf, so it gives the first position whose element equals the argument
	 * under CornerMarkRes.equals, or -1 when absent. For example, the entry returned by
	 * getRes("C3") gives 3.
	 */
	public int getResIndex(CornerMarkRes cornerMarkRes){
		return resList.indexOf(cornerMarkRes);
	}
}
