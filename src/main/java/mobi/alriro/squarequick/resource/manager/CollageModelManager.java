/*
 * Keeps one shared instance holding a list of resources that callers read by position or by name
 * through the manager interface. The first getInstance call creates it and stores that call's
 * context. Later calls return the same object and do not use their argument.
 */
package mobi.alriro.squarequick.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class CollageModelManager implements WBManager {
	private List<WBRes> resList = new ArrayList<WBRes>();
	private static CollageModelManager collageModelManager;
	
	private Context mContext;
	
	
	private CollageModelManager(Context context) {
		mContext = context;
	}
	
	public static CollageModelManager getInstance(Context context) {
		if (collageModelManager == null) {
			collageModelManager = new CollageModelManager(context);
		}
		return collageModelManager;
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
		// Returns the first entry whose name compares equal to the argument, or null if none
		// matches.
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
		return false;
	}
}
