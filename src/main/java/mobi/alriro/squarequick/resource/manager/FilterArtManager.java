/*
 * Builds the catalog of 27 GPU filter presets, each with a name key, a filter type and a white
 * caption. One lazily created instance holds the list. Entries are read by position or by name,
 * and dispose releases each filter. The list order does not follow the numeric suffixes of the
 * names, so an index and a name are not interchangeable.
 */
package mobi.alriro.squarequick.resource.manager;

import android.content.Context;
import android.graphics.Color;

import club.magicphoto.squarequick.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class FilterArtManager implements WBManager {
	private List<GPUFilterRes> resList = new ArrayList<GPUFilterRes>();
	private static FilterArtManager bManager;
	private String strValue;

	private Context mContext;
	private FilterArtManager(Context context) {
		// This assignment must come first, because initAssetItem reads mContext and every entry
		// would otherwise get a null context.
		mContext = context;

		// Only the unfiltered entry takes its caption from localized string resources; the rest
		// use fixed text.
		resList.add(initAssetItem("f0", GPUFilterType.NOFILTER, context.getResources().getString(R.string.original)));
	    // The display order differs from the name suffixes. Index 1 is "f19", while "f1" only
	    // appears at index 6.
	    resList.add(initAssetItem("f19", GPUFilterType.LOOKUP_01, "A1"));
		resList.add(initAssetItem("f21", GPUFilterType.LOOKUP_03, "A2"));
		resList.add(initAssetItem("f23", GPUFilterType.LOOKUP_05, "A3"));
		resList.add(initAssetItem("f24", GPUFilterType.LOOKUP_12, "A4"));
		resList.add(initAssetItem("f25", GPUFilterType.LOOKUP_14, "A5"));

		
		resList.add(initAssetItem("f1", GPUFilterType.TONE_YOUNG, "YOUNG"));
		resList.add(initAssetItem("f2", GPUFilterType.TONE_WARM, "WARM"));
		resList.add(initAssetItem("f3", GPUFilterType.TONE_NATURAL, "NATURAL"));
		resList.add(initAssetItem("f4", GPUFilterType.TONE_ROMANCE, "ROMANCE"));
		resList.add(initAssetItem("f5", GPUFilterType.TONE_PURE, "PURE"));
		resList.add(initAssetItem("f6", GPUFilterType.TONE_TIME, "TIME"));
		resList.add(initAssetItem("f7", GPUFilterType.TONE_MORNING, "MORNING"));
		resList.add(initAssetItem("f8", GPUFilterType.TONE_ONCE, "ONCE"));
		resList.add(initAssetItem("f9", GPUFilterType.TONE_CUPCAKE, "CUPCAKE"));
		resList.add(initAssetItem("f10", GPUFilterType.TONE_FROYO, "FROYO"));
		resList.add(initAssetItem("f11", GPUFilterType.TONE_ECLAIR, "ECLAIR"));
		resList.add(initAssetItem("f12", GPUFilterType.TONE_APPLE, "APPLE"));
		resList.add(initAssetItem("f13", GPUFilterType.TONE_CHERRY, "CHERRY"));
		resList.add(initAssetItem("f14", GPUFilterType.TONE_COCONUT, "COCONUT"));
		resList.add(initAssetItem("f15", GPUFilterType.TONE_PINK, "PINK"));
		resList.add(initAssetItem("f16", GPUFilterType.TONE_YELLOW, "YELLOW"));
		resList.add(initAssetItem("f17", GPUFilterType.TONE_HULK, "HULK"));
		resList.add(initAssetItem("f18", GPUFilterType.TONE_BLUE, "BLUE"));


		// These last three entries sit at indexes 24 to 26.
		resList.add(initAssetItem("f26", GPUFilterType.Y1978, "1978"));
		resList.add(initAssetItem("f27", GPUFilterType.ALONE, "ALONE"));
		resList.add(initAssetItem("f28", GPUFilterType.DREAM, "DREAM"));
	}

	/**
	 * The first call creates the instance, and later context arguments are ignored.
	 */
	public static FilterArtManager getSingletManager(Context context) {
		if (bManager == null) {
			bManager = new FilterArtManager(context);
		}
		return bManager;
	}

	/** 加载预制Item项目 */
	protected GPUFilterRes initAssetItem(String name, GPUFilterType filterType,String showText) {
		GPUFilterRes assetItem = new GPUFilterRes();
		assetItem.setContext(mContext);
		assetItem.setName(name);
		assetItem.setIconType(WBRes.LocationType.FILTERED);
		assetItem.setFilterType(filterType);
		assetItem.setIsShowText(true);
		assetItem.setTextColor(Color.WHITE);
		assetItem.setShowText(showText);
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
		WBRes wbRes = null;
		// Returns the first entry whose name matches, or null.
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
		return false;
	}

	/**
	 * Calls dispose on each entry. The entries stay in the list and the shared instance is kept,
	 * so later getRes calls still return the disposed objects.
	 */
	public void dispose(){
		if(resList!=null){
			for (GPUFilterRes filter:resList) {
				filter.dispose();
			}
		}
	}
}
