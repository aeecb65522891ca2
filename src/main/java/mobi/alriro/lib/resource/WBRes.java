package mobi.alriro.lib.resource;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtil;

/** A named resource with an icon, as the bars and managers list them. */
public class WBRes {
	public enum LocationType {
		RES, ASSERT, FILTERED, ONLINE, CACHE
	}

	private String name;
	private Context context;
	private String iconFileName;
	private LocationType iconType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public void setIconFileName(String iconFileName) {
		this.iconFileName = iconFileName;
	}

	public void setIconType(LocationType iconType) {
		this.iconType = iconType;
	}

	/** The icon decoded from assets: a new bitmap each call, owned by the caller; null without one. */
	public Bitmap getIconBitmap() {
		return context == null ? null : BitmapUtil.getImageFromAssetsFile(context.getResources(), iconFileName);
	}
}
