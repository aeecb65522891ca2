package mobi.alriro.squarequick.resource.res;

import mobi.alriro.lib.resource.WBImageRes;

/** A background choice: an icon and an image from assets, plus the list's flag for it. */
public class BgImageRes extends WBImageRes {
	private int flag;

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
