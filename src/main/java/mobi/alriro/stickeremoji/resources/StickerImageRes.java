package mobi.alriro.stickeremoji.resources;

import android.content.Context;

import mobi.alriro.lib.resource.WBImageRes;

/** A sticker image in assets; its icon is the same file. */
public class StickerImageRes extends WBImageRes {

	public static StickerImageRes fromAsset(Context context, String path) {
		StickerImageRes res = new StickerImageRes();
		res.setContext(context);
		res.setName(path);
		res.setIconFileName(path);
		res.setIconType(LocationType.ASSERT);
		res.setImageFileName(path);
		res.setImageType(LocationType.ASSERT);
		return res;
	}
}
