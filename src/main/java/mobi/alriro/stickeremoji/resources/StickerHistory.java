package mobi.alriro.stickeremoji.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** The stickers used last, newest first, kept in preferences across runs. */
public class StickerHistory {
	private static final int MAX = 12;
	private final Context context;
	private final SharedPreferences prefs;

	private StickerHistory(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("sticker_history", Context.MODE_PRIVATE);
	}

	/** A light handle: the preferences hold the list, so every handle sees the same one. */
	public static StickerHistory getInstance(Context context) {
		return new StickerHistory(context.getApplicationContext());
	}

	private List<String> names() {
		String saved = prefs.getString("names", "");
		List<String> list = new ArrayList<String>();
		for (String name : saved.split("\n")) {
			if (name.length() > 0) {
				list.add(name);
			}
		}
		return list;
	}

	/** Puts the sticker first, dropping an older entry of it and the oldest beyond twelve. */
	public void addSticker(StickerImageRes res) {
		List<String> list = names();
		list.remove(res.getImageFileName());
		list.add(0, res.getImageFileName());
		while (list.size() > MAX) {
			list.remove(list.size() - 1);
		}
		prefs.edit().putString("names", TextUtils.join("\n", list)).apply();
	}

	public List<StickerImageRes> getStickers() {
		List<StickerImageRes> list = new ArrayList<StickerImageRes>();
		for (String name : names()) {
			list.add(StickerImageRes.fromAsset(context, name));
		}
		return list;
	}
}
