package mobi.alriro.lib.instatextview.resource.manager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/** The fonts a text can be written in, from assets/fonts. Index 5 is the app's own UI font. */
public class FontManager implements WBManager {
	private static final String[] FILES = {"DejaVuSerif", "DejaVuSansMono", "DejaVuSerif-Italic",
			"DejaVuSansMono-Bold", "DejaVuSerifCondensed-Bold", "DejaVuSansCondensed"};
	private final List<FontRes> resList = new ArrayList<FontRes>();

	public FontManager() {
		for (String file : FILES) {
			FontRes res = new FontRes();
			res.setName(file);
			res.setFontFileName("fonts/" + file + ".ttf");
			resList.add(res);
		}
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int pos) {
		return resList.get(pos);
	}

	@Override
	public WBRes getRes(String name) {
		for (FontRes res : resList) {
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
