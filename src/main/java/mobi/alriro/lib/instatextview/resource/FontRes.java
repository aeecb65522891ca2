package mobi.alriro.lib.instatextview.resource;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import mobi.alriro.lib.resource.WBRes;

/** A font in assets. */
public class FontRes extends WBRes {
	/** Each font file is read once per process, however often it is asked for. */
	private static final Map<String, Typeface> loaded = new HashMap<String, Typeface>();
	private String fontFileName;

	public void setFontFileName(String fontFileName) {
		this.fontFileName = fontFileName;
	}

	/** The font's typeface; the system default when the file can't be read. */
	public Typeface getFontTypeface(Context context) {
		synchronized (loaded) {
			Typeface tf = loaded.get(fontFileName);
			if (tf == null) {
				try {
					tf = Typeface.createFromAsset(context.getAssets(), fontFileName);
				} catch (RuntimeException e) {
					e.printStackTrace();
					return Typeface.DEFAULT;
				}
				loaded.put(fontFileName, tf);
			}
			return tf;
		}
	}
}
