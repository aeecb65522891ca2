package mobi.alriro.instafilter.resource;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

/**
 * A filter in a filter list: its type and its caption. Its icon (type FILTERED) is the list's
 * photo through the filter, which the filter bars make and own.
 */
public class GPUFilterRes extends WBRes {
	private GPUFilterType filterType = GPUFilterType.NOFILTER;
	private boolean isShowText;
	private int textColor;
	private String showText;

	public void setFilterType(GPUFilterType filterType) {
		this.filterType = filterType;
	}

	public GPUFilterType getFilterType() {
		return filterType;
	}

	public void setIsShowText(boolean isShowText) {
		this.isShowText = isShowText;
	}

	public boolean getIsShowText() {
		return isShowText;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setShowText(String showText) {
		this.showText = showText;
	}

	public String getShowText() {
		return showText;
	}

	/** Holds no bitmap (the bars own the thumbnails), so there is nothing to free. */
	public void dispose() {
	}
}
