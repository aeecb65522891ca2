package mobi.alriro.lib.resource.manager;

import mobi.alriro.lib.resource.WBRes;

/** An ordered list of resources, looked up by position or by name. */
public interface WBManager {
	int getCount();

	WBRes getRes(int pos);

	WBRes getRes(String name);

	boolean isRes(String name);
}
