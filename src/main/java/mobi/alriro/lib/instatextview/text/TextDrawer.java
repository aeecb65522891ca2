package mobi.alriro.lib.instatextview.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.List;

import mobi.alriro.lib.instatextview.textview.InstaTextView;

/**
 * A text as the user set it (words, font, colour) and the bitmap it makes: the picture of a text
 * sticker, whose tag is this drawer so the text can be edited again.
 */
public class TextDrawer {
	private static final float TEXT_SIZE = 72;
	private String text = "";
	private int fontIndex;
	private int color = Color.WHITE;

	public void set(String text, int fontIndex, int color) {
		this.text = text;
		this.fontIndex = fontIndex;
		this.color = color;
	}

	public String getText() {
		return text;
	}

	public int getFontIndex() {
		return fontIndex;
	}

	public int getColor() {
		return color;
	}

	/** The font at fontIndex in the app's font list, or the default one. */
	public Typeface getTypeface() {
		List<Typeface> list = InstaTextView.getTfList();
		return fontIndex >= 0 && fontIndex < list.size() ? list.get(fontIndex) : Typeface.DEFAULT;
	}

	/** The text, line under line and centred, on a transparent bitmap just big enough for it. */
	public Bitmap createBitmap() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(getTypeface());
		paint.setTextSize(TEXT_SIZE);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		// A soft shadow keeps a light text readable on a light photo and a dark one on a dark one.
		paint.setShadowLayer(3, 1, 1, Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 140000 ? 0x80000000 : 0x80FFFFFF);
		String[] lines = text.split("\n", -1);
		float width = 1;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent, pad = TEXT_SIZE / 4;
		Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(width + 2 * pad),
				(int) Math.ceil(lineHeight * lines.length + 2 * pad), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], bmp.getWidth() / 2f, pad + i * lineHeight - fm.ascent, paint);
		}
		return bmp;
	}
}
