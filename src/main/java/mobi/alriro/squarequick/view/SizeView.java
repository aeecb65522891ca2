package mobi.alriro.squarequick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sticker.view.StickerCanvasView;
import mobi.alriro.squarequick.activity.TemplateSquareActivity;
import mobi.alriro.squarequick.resource.manager.CornerMarkShapeManager;
import mobi.alriro.squarequick.resource.res.CornerMarkRes;

/**
 * The square composition, in layers from the bottom: background, photo (PicViewTouch), corner
 * mark, captions (DragSnapView), the centre guide, and the sticker and text surface on top.
 * getResultBitmap draws the same layers at any size.
 */
public class SizeView extends FrameLayout {

	private static final int BG = 0, MARK = 1, GUIDE = 2;
	/** A mosaic's blocks start this many source pixels wide. */
	private static final int MOSAIC_START = 28;

	private final Layer bgLayer, markLayer, guideLayer;
	private final PicViewTouch picView;
	private final DragSnapView snapView;
	private final StickerCanvasView surfaceView;
	private TemplateSquareActivity activity;
	/** The background as shown; it belongs to the caller, who recycles it. */
	private Bitmap bgBitmap;
	private Bitmap mosaicSrc;
	private CornerMarkRes cornerMarkRes;
	private Bitmap markBitmap;
	private int markColor;

	public SizeView(Context context) {
		this(context, null);
	}

	public SizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgLayer = new Layer(context, BG);
		picView = new PicViewTouch(context);
		markLayer = new Layer(context, MARK);
		snapView = new DragSnapView(context);
		guideLayer = new Layer(context, GUIDE);
		guideLayer.setVisibility(INVISIBLE);
		surfaceView = new StickerCanvasView(context);
		View[] layers = {bgLayer, picView, markLayer, snapView, guideLayer, surfaceView};
		for (View v : layers) {
			addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		surfaceView.setOnStickerClickListener(new StickerCanvasView.OnStickerClickListener() {
			@Override
			public void onStickerClick(StickerCanvasView.Sticker sticker) {
				// A tapped text opens again in the text editor.
				if (sticker.tag instanceof TextDrawer && activity != null) {
					activity.editTextSticker((TextDrawer) sticker.tag);
				}
			}
		});
	}

	public void setActivity(TemplateSquareActivity activity) {
		this.activity = activity;
	}

	// ---- photo ----

	public void setImageBitmap(Bitmap bmp) {
		picView.setImageBitmap(bmp);
	}

	public void setImageCenterBitmap(Bitmap bmp) {
		picView.setImageCenterBitmap(bmp);
	}

	public void setOnCenterListener(PicViewTouch.OnCenterListener listener) {
		picView.setOnCenterListener(listener);
	}

	public void showMaskView() {
		guideLayer.setVisibility(VISIBLE);
	}

	public void hideMaskView() {
		guideLayer.setVisibility(INVISIBLE);
	}

	public void changeDisplayType() {
		picView.changeDisplayType();
	}

	public void flipVer() {
		picView.flipVer();
	}

	public void flipHor() {
		picView.flipHor();
	}

	public void setRotate() {
		picView.setRotate();
	}

	public void setScreenScale(float scale) {
		picView.setScreenScale(scale);
	}

	public int getPicTouchVisible() {
		return picView.getVisibility();
	}

	public void setPicTouchVisible(int visibility) {
		picView.setVisibility(visibility);
	}

	/** Shows the photo over a soft shadow, returning the bitmap shown; src is used up. */
	public Bitmap getShadowBitmap(Bitmap src) {
		if (src == null) {
			return null;
		}
		int pad = Math.max(src.getWidth(), src.getHeight()) / 16;
		Bitmap out = framed(src, pad);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xB0000000);
		p.setMaskFilter(new BlurMaskFilter(pad / 3f, BlurMaskFilter.Blur.NORMAL));
		float off = pad * 1.5f;
		new Canvas(out).drawRect(off, off, off + src.getWidth(), off + src.getHeight(), p);
		return showFramed(src, out, pad);
	}

	/** Shows the photo inside a border of the colour, returning the bitmap shown. */
	public Bitmap setBorder(Bitmap src, int color) {
		if (src == null) {
			return null;
		}
		int pad = Math.max(src.getWidth(), src.getHeight()) / 20;
		Bitmap out = framed(src, pad);
		out.eraseColor(color);
		return showFramed(src, out, pad);
	}

	/** Shows the photo inside a border running through the colours corner to corner. */
	public Bitmap setGradientBorder(Bitmap src, int[] colors) {
		if (src == null) {
			return null;
		}
		int pad = Math.max(src.getWidth(), src.getHeight()) / 20;
		Bitmap out = framed(src, pad);
		Paint p = new Paint();
		p.setShader(new LinearGradient(0, 0, out.getWidth(), out.getHeight(), colors, null, Shader.TileMode.CLAMP));
		new Canvas(out).drawPaint(p);
		return showFramed(src, out, pad);
	}

	private static Bitmap framed(Bitmap src, int pad) {
		return Bitmap.createBitmap(src.getWidth() + 2 * pad, src.getHeight() + 2 * pad, Bitmap.Config.ARGB_8888);
	}

	private Bitmap showFramed(Bitmap src, Bitmap out, int pad) {
		new Canvas(out).drawBitmap(src, pad, pad, null);
		src.recycle();
		picView.setImageBitmap(out);
		return out;
	}

	// ---- background ----

	public void setBgImageBitmap(Bitmap bmp) {
		mosaicSrc = null;
		bgBitmap = bmp;
		// The photo's scale belongs to the background it was set for (double blur sets 0.9).
		picView.setScreenScale(1f);
		bgLayer.invalidate();
	}

	public Bitmap getBgBitmap() {
		return bgBitmap;
	}

	/** Shows a pixelated copy of src, its blocks MOSAIC_START pixels wide. */
	public void setMosaicBg(Bitmap src) {
		setBgImageBitmap(null);
		mosaicSrc = src;
		setMosaicOffset(MOSAIC_START);
	}

	/** The mosaic's block width in pixels of its source. */
	public void setMosaicOffset(int offset) {
		if (mosaicSrc == null || mosaicSrc.isRecycled() || offset < 1) {
			return;
		}
		int w = mosaicSrc.getWidth(), h = mosaicSrc.getHeight();
		Bitmap small = Bitmap.createScaledBitmap(mosaicSrc, Math.max(1, Math.round(w / (float) offset)),
				Math.max(1, Math.round(h / (float) offset)), true);
		bgBitmap = Bitmap.createScaledBitmap(small, w, h, false);
		bgLayer.invalidate();
	}

	// ---- corner mark ----

	/** Shows the mark layer, with the first mark in its own colour when none is shown. */
	public void addCornerMark() {
		if (cornerMarkRes == null) {
			CornerMarkRes first = (CornerMarkRes) CornerMarkShapeManager.getSingletManager(getContext()).getRes(1);
			setCornerMarkColor(Color.parseColor(first.getColor()));
			setCornerMarkShape(first);
		}
		markLayer.setVisibility(VISIBLE);
	}

	public void delCornerMark() {
		cornerMarkRes = null;
		markBitmap = null;
		markLayer.setVisibility(INVISIBLE);
	}

	public void setCornerMarkShape(CornerMarkRes res) {
		cornerMarkRes = res;
		markBitmap = res == null ? null : res.getLocalImageBitmap();
		markLayer.invalidate();
	}

	public void setCornerMarkColor(int color) {
		markColor = color;
		markLayer.invalidate();
	}

	public CornerMarkRes getCornerMarkRes() {
		return cornerMarkRes;
	}

	// ---- captions ----

	public void setSnapListener(DragSnapView.SnapListener listener) {
		snapView.setSnapListener(listener);
	}

	public void addSnapText(CharSequence text) {
		snapView.addSnapText(text);
	}

	public void showSnapView() {
		snapView.setVisibility(VISIBLE);
	}

	public void hideSnapView() {
		snapView.setVisibility(INVISIBLE);
	}

	public void setSnapAlpha(int alpha) {
		snapView.setSnapAlpha(alpha);
	}

	public void removeSelectSnap() {
		snapView.removeSelectSnap();
	}

	// ---- stickers and text ----

	public void addSticker(Bitmap bmp) {
		surfaceView.addSticker(bmp);
	}

	public StickerCanvasView getSurfaceView() {
		return surfaceView;
	}

	/** The text editor has finished: its text stands on the surface, shown again. */
	public void setStickerCopy() {
		surfaceView.setVisibility(VISIBLE);
		surfaceView.invalidate();
	}

	/** An edited text has been redrawn on its sticker: show the surface again. */
	public void updateWatermarkSticker() {
		setStickerCopy();
	}

	/** The square has no brush layer. */
	public boolean isBrush() {
		return false;
	}

	public void releaseBrushPreview() {
	}

	public void undoPreview() {
	}

	// ---- result ----

	/** Nothing is left to render ahead of the save: hand over to the activity at once. */
	public void callFilterBitmap() {
		if (activity != null) {
			activity.toShareImage();
		}
	}

	/** Draws every layer but the centre guide onto a new size x size bitmap. */
	public Bitmap getResultBitmap(int size) {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		canvas.scale(size / (float) getWidth(), size / (float) getHeight());
		int guide = guideLayer.getVisibility();
		guideLayer.setVisibility(INVISIBLE);
		draw(canvas);
		guideLayer.setVisibility(guide);
		return out;
	}

	public void dispose() {
		surfaceView.dispose();
		picView.setImageBitmap(null);
		bgBitmap = null;
		mosaicSrc = null;
		markBitmap = null;
	}

	/** The background, the corner mark or the centre guide. */
	private class Layer extends View {
		private final int kind;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		Layer(Context context, int kind) {
			super(context);
			this.kind = kind;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), h = getHeight();
			if (kind == BG && bgBitmap != null && !bgBitmap.isRecycled()) {
				// Covers the square with the middle of the bitmap.
				int bw = bgBitmap.getWidth(), bh = bgBitmap.getHeight();
				float s = Math.max(w / (float) bw, h / (float) bh);
				int cw = Math.round(w / s), ch = Math.round(h / s);
				Rect src = new Rect((bw - cw) / 2, (bh - ch) / 2, (bw + cw) / 2, (bh + ch) / 2);
				canvas.drawBitmap(bgBitmap, src, new Rect(0, 0, w, h), paint);
			} else if (kind == MARK && markBitmap != null && !markBitmap.isRecycled()) {
				// The mark stands in the top left corner, a third of the square wide, in its colour.
				paint.setColorFilter(new PorterDuffColorFilter(markColor, PorterDuff.Mode.SRC_IN));
				float mw = w / 3f, mh = mw * markBitmap.getHeight() / markBitmap.getWidth();
				canvas.drawBitmap(markBitmap, null, new RectF(0, 0, mw, mh), paint);
			} else if (kind == GUIDE) {
				paint.setColor(0xCCFFFFFF);
				paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
				canvas.drawLine(w / 2f, 0, w / 2f, h, paint);
				canvas.drawLine(0, h / 2f, w, h / 2f, paint);
			}
		}
	}
}
