package mobi.alriro.stickeremoji.resources;

import java.util.List;

/** Hands the stickers picked in StickerActivity to the screen that asked; that screen clears it. */
public class StickerSwap {
	public static List<StickerImageRes> StickerList;
}
