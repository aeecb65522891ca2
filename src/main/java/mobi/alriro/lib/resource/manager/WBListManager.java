package mobi.alriro.lib.resource.manager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;

/**
 * A manager whose resources stand in one list, in the order they are added.
 */
public abstract class WBListManager<T extends WBRes> implements WBManager {
	private final List<T> resList = new ArrayList<>();

	protected void add(T res) {
		resList.add(res);
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public T getRes(int i) {
		return resList.get(i);
	}

	@Override
	public WBRes getRes(String name) {
		for (T res : resList) {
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
