package mobi.alriro.lib.resource;

import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtil;

/** A resource that also has a full-size image in assets. */
public class WBImageRes extends WBRes {
	private String imageFileName;
	private LocationType imageType;

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public void setImageType(LocationType imageType) {
		this.imageType = imageType;
	}

	/** The image decoded from assets: a new bitmap each call, owned by the caller; null without one. */
	public Bitmap getLocalImageBitmap() {
		return getContext() == null ? null : BitmapUtil.getImageFromAssetsFile(getContext().getResources(), imageFileName);
	}
}
