/*
 * Builds the list of layout icons for one collage style. The constructor maps the style number to
 * an asset folder, wraps each file listed there as an image resource, and then appends one fixed
 * "QuickGrid" icon. The list is filled once in the constructor and afterwards only read, by
 * position through getRes(int) or by name through getRes(String). For example, style 3 with two
 * files in its folder yields L1, L2 and QuickGrid, so getCount returns 3.
 */
package mobi.alriro.squarequick.resource.manager;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class CollageModelIconManager implements WBManager {
	/**
	 * Entries are kept in insertion order, and the position passed to getRes(int) is the index
	 * into this list.
	 */
	private List<WBImageRes> resList = new ArrayList<WBImageRes>();
    /**
     * Style codes accepted by the constructor. Code N selects the asset folder model/icon/0N.
     */
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int FOUR = 4;
    public static final int FIVE = 5;
    public static final int SIX = 6;
    public static final int SEVEN = 7;
    public static final int EIGHT = 8;
    public static final int NINE = 9;
	
	public CollageModelIconManager(Context context,int style) {
		// A style outside 1 to 9 falls to default and adds no folder icons, which leaves only the
		// QuickGrid entry.
		switch (style) {
		case ONE:
			try {
				// The counter starts at 0 and is incremented before use, so names run L1, L2, and
				// so on, in the order AssetManager.list returns the files.
				int ix= 0;
				for (String fileName : context.getAssets().list("model/icon/01")) {
					ix++;
					String name = "L" + ix;
					resList.add(initAssetItem(context, name, "model/icon/01/" + fileName));
				}
			} catch (IOException e) {
				// If listing the folder fails, the exception is printed and swallowed. Entries
				// added before the failure stay, and construction carries on to the QuickGrid
				// item.
				e.printStackTrace();
			}
			break;
		case TWO:
			try {
				int ix= 0;
				for (String fileName : context.getAssets().list("model/icon/02")) {
					ix++;
					String name = "L" + ix;
					resList.add(initAssetItem(context, name, "model/icon/02/" + fileName));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case THREE:
        	try {
        		int ix= 0;
        		for (String fileName : context.getAssets().list("model/icon/03")) {
        			ix++;
        			String name = "L" + ix;
        			resList.add(initAssetItem(context, name, "model/icon/03/" + fileName));
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case FOUR:
        	try {
        		int ix= 0;
        		for (String fileName : context.getAssets().list("model/icon/04")) {
        			ix++;
        			String name = "L" + ix;
        			resList.add(initAssetItem(context, name, "model/icon/04/" + fileName));
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case FIVE:
        	try {
        		int ix= 0;
        		for (String fileName : context.getAssets().list("model/icon/05")) {
        			ix++;
        			String name = "L" + ix;
        			resList.add(initAssetItem(context, name, "model/icon/05/" + fileName));
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case SIX:
        	try {
        		int ix= 0;
        		for (String fileName : context.getAssets().list("model/icon/06")) {
        			ix++;
        			String name = "L" + ix;
        			resList.add(initAssetItem(context, name, "model/icon/06/" + fileName));
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case SEVEN:
        	try {
        		int ix= 0;
        		for (String fileName : context.getAssets().list("model/icon/07")) {
        			ix++;
        			String name = "L" + ix;
        			resList.add(initAssetItem(context, name, "model/icon/07/" + fileName));
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case EIGHT:
        	try {
        		int ix= 0;
        		for (String fileName : context.getAssets().list("model/icon/08")) {
        			ix++;
        			String name = "L" + ix;
        			resList.add(initAssetItem(context, name, "model/icon/08/" + fileName));
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case NINE:
        	try {
        		int ix= 0;
        		for (String fileName : context.getAssets().list("model/icon/09")) {
        			ix++;
        			String name = "L" + ix;
        			resList.add(initAssetItem(context, name, "model/icon/09/" + fileName));
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		
		// This runs for every style, so QuickGrid is always the last entry and getCount is never
		// below 1.
		resList.add(initAssetItem(context, "QuickGrid", "model/ad/img_sale_grid_icon.png"));
	}
	
	/**
	 * Wraps an asset path as an image resource whose icon is read from assets. The name given here
	 * is the key that getRes(String) later matches.
	 */
	private WBImageRes initAssetItem(Context context,String name, String iconPath) {
		WBImageRes assetItem = new WBImageRes();
		assetItem.setContext(context);
		assetItem.setName(name);
		assetItem.setIconFileName(iconPath);
		assetItem.setIconType(WBRes.LocationType.ASSERT);
		return assetItem;
	}

	@Override
	public int getCount() {
		// resList is assigned at its declaration and never reassigned, so this returns the list
		// size.
		return resList!=null?resList.size():0;
	}

	@Override
	public WBImageRes getRes(int location) {
		// A position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
		return resList.get(location);
	}

	@Override
	public WBRes getRes(String name) {
		// A linear scan that returns the first entry whose name compares equal to the argument, or
		// null if none does. A null argument makes String.compareTo throw NullPointerException.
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
		// Returns false for every name, whatever the list holds.
		return false;
	}
}
