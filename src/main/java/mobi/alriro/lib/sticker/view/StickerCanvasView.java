package mobi.alriro.lib.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker layer that lies over a composition (square, collage, picture in picture).
 * Each sticker is a bitmap under its own matrix: one finger moves it, two fingers scale and
 * turn it, a tap reports it. A touch that hits no sticker is left to the views below.
 */
public class StickerCanvasView extends View {

	/** One sticker: its bitmap, where it stands, and what it was made from (a text, say). */
	public static class Sticker {
		public Bitmap bitmap;
		public final Matrix matrix = new Matrix();
		public Object tag;

		boolean contains(float x, float y) {
			Matrix inverse = new Matrix();
			if (!matrix.invert(inverse)) {
				return false;
			}
			float[] p = {x, y};
			inverse.mapPoints(p);
			return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
		}
	}

	/** Hears a tap on a sticker. */
	public interface OnStickerClickListener {
		void onStickerClick(Sticker sticker);
	}

	private final List<Sticker> stickers = new ArrayList<Sticker>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private OnStickerClickListener clickListener;
	private Sticker touched;
	private float lastX, lastY, downX, downY, lastDistance, lastAngle;
	private boolean moved;

	public StickerCanvasView(Context context) {
		super(context);
	}

	public StickerCanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds a sticker, centred, at most half the layer's shorter side. */
	public Sticker addSticker(Bitmap bitmap) {
		return addSticker(bitmap, null);
	}

	public Sticker addSticker(Bitmap bitmap, Object tag) {
		if (bitmap == null) {
			return null;
		}
		Sticker sticker = new Sticker();
		sticker.bitmap = bitmap;
		sticker.tag = tag;
		float w = getWidth() > 0 ? getWidth() : bitmap.getWidth() * 2f;
		float h = getHeight() > 0 ? getHeight() : bitmap.getHeight() * 2f;
		float scale = Math.min(1f, Math.min(w, h) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		sticker.matrix.setScale(scale, scale);
		sticker.matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
		stickers.add(sticker);
		invalidate();
		return sticker;
	}

	/** Puts another bitmap in a sticker's place, keeping its centre, scale and turn. */
	public void replaceBitmap(Sticker sticker, Bitmap bitmap) {
		Bitmap old = sticker.bitmap;
		sticker.matrix.preTranslate((old.getWidth() - bitmap.getWidth()) / 2f, (old.getHeight() - bitmap.getHeight()) / 2f);
		sticker.bitmap = bitmap;
		if (old != bitmap && !old.isRecycled()) {
			old.recycle();
		}
		invalidate();
	}

	public void removeSticker(Sticker sticker) {
		stickers.remove(sticker);
		invalidate();
	}

	public List<Sticker> getStickers() {
		return stickers;
	}

	public void setOnStickerClickListener(OnStickerClickListener listener) {
		this.clickListener = listener;
	}

	/** Draws every sticker onto a canvas whose scale to this layer is {@code scale}. */
	public void drawStickers(Canvas canvas, float scale) {
		canvas.save();
		canvas.scale(scale, scale);
		for (Sticker sticker : stickers) {
			if (sticker.bitmap != null && !sticker.bitmap.isRecycled()) {
				canvas.drawBitmap(sticker.bitmap, sticker.matrix, paint);
			}
		}
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawStickers(canvas, 1f);
	}

	private Sticker hit(float x, float y) {
		for (int i = stickers.size() - 1; i >= 0; i--) {
			if (stickers.get(i).contains(x, y)) {
				return stickers.get(i);
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touched = hit(event.getX(), event.getY());
			if (touched == null) {
				return false;
			}
			stickers.remove(touched);
			stickers.add(touched);
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			moved = false;
			invalidate();
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (touched != null && event.getPointerCount() == 2) {
				lastDistance = distance(event);
				lastAngle = angle(event);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (touched == null) {
				return false;
			}
			if (event.getPointerCount() >= 2) {
				float d = distance(event), a = angle(event);
				float cx = (event.getX(0) + event.getX(1)) / 2f, cy = (event.getY(0) + event.getY(1)) / 2f;
				if (lastDistance > 0) {
					touched.matrix.postScale(d / lastDistance, d / lastDistance, cx, cy);
				}
				touched.matrix.postRotate(a - lastAngle, cx, cy);
				lastDistance = d;
				lastAngle = a;
				moved = true;
			} else {
				touched.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				if (Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > 10) {
					moved = true;
				}
			}
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			int left = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(left);
			lastY = event.getY(left);
			lastDistance = 0;
			return true;
		case MotionEvent.ACTION_UP:
			if (touched != null && !moved && clickListener != null) {
				clickListener.onStickerClick(touched);
			}
			touched = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			touched = null;
			return true;
		default:
			return touched != null;
		}
	}

	private static float distance(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}

	private static float angle(MotionEvent e) {
		return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
	}

	/** The bounds a sticker covers on this layer. */
	public RectF getBounds(Sticker sticker) {
		RectF r = new RectF(0, 0, sticker.bitmap.getWidth(), sticker.bitmap.getHeight());
		sticker.matrix.mapRect(r);
		return r;
	}

	/** Frees every sticker's bitmap. */
	public void dispose() {
		for (Sticker sticker : stickers) {
			if (sticker.bitmap != null && !sticker.bitmap.isRecycled()) {
				sticker.bitmap.recycle();
			}
		}
		stickers.clear();
	}
}
