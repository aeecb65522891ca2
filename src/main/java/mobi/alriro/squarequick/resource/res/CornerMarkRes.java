package mobi.alriro.squarequick.resource.res;

import mobi.alriro.lib.resource.WBImageRes;

/**
 * A corner mark: a light shape on transparency (getLocalImageBitmap) that the square tints with
 * its colour, a "#rrggbb" string. C0, "no mark", has neither image nor colour.
 */
public class CornerMarkRes extends WBImageRes {
	private String color;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
