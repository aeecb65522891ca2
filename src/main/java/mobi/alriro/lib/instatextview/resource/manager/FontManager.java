package mobi.alriro.lib.instatextview.resource.manager;

import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.resource.manager.WBListManager;

/** The fonts a text can be written in, from assets/fonts. Index 5 is the app's own UI font. */
public class FontManager extends WBListManager<FontRes> {
	private static final String[] FILES = {"DejaVuSerif", "DejaVuSansMono", "DejaVuSerif-Italic",
			"DejaVuSansMono-Bold", "DejaVuSerifCondensed-Bold", "DejaVuSansCondensed"};

	public FontManager() {
		for (String file : FILES) {
			FontRes res = new FontRes();
			res.setName(file);
			res.setFontFileName("fonts/" + file + ".ttf");
			add(res);
		}
	}
}
