package mobi.alriro.brushcanvas;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The list behind each brush manager.
 */
abstract class BrushResManager implements WBManager {
	private final List<BrushRes> resList = new ArrayList<>();

	void add(Context context, BrushRes res) {
		res.setContext(context);
		resList.add(res);
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public BrushRes getRes(int i) {
		return resList.get(i);
	}

	@Override
	public WBRes getRes(String name) {
		for (BrushRes res : resList) {
			if (res.getName().equals(name)) {
				return res;
			}
		}
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return getRes(name) != null;
	}
}
