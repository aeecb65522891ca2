// A small working replacement for SimpleCropView's CropImageView (not served by any registry):
// shows the bitmap fitted in the view under a crop frame whose corners and edges follow the
// finger, and returns the framed region of the source bitmap.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Draws the bitmap fitted inside the view, darkens what lies outside a crop frame kept in
 * source-bitmap pixels, lets touch drags move the frame's edges, corners or the whole frame, and
 * returns the framed region as a new bitmap. Its CropMode offers only FREE, unlike
 * SimpleCropView's CropImageView, whose CropMode also has fixed-ratio, square, fit-image and
 * circle modes.
 */
public class CropImageView extends ImageView {
	public enum CropMode {
		FREE
	}

	private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

	private Bitmap bitmap;
	/** The frame in source-bitmap pixels. */
	private final RectF crop = new RectF();
	private final RectF imageRect = new RectF();
	private float scale = 1f;
	private float initialFrameScale = 1f;
	private CropMode cropMode = CropMode.FREE;
	private int dragMode;
	private float lastX, lastY;
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = getResources().getDisplayMetrics().density;
	}

	/** The frame's starting size as a fraction of the image (0..1), centred. */
	public void setInitialFrameScale(float frameScale) {
		initialFrameScale = Math.max(0.01f, Math.min(1f, frameScale));
		resetFrame();
	}

	public void setCropMode(CropMode mode) {
		cropMode = mode;
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		resetFrame();
	}

	private void resetFrame() {
		if (bitmap != null) {
			float w = bitmap.getWidth(), h = bitmap.getHeight();
			float dx = w * (1 - initialFrameScale) / 2, dy = h * (1 - initialFrameScale) / 2;
			crop.set(dx, dy, w - dx, h - dy);
		}
		invalidate();
	}

	/** The framed region of the source bitmap, in source pixels, as a new bitmap. */
	public Bitmap getCroppedBitmap() {
		Bitmap src = bitmap;
		if (src == null || src.isRecycled()) {
			return null;
		}
		Rect r = new Rect();
		crop.round(r);
		r.intersect(0, 0, src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(src, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
		return out != src ? out : src.copy(Bitmap.Config.ARGB_8888, true);
	}

	/** Fits the bitmap in the view inside a margin that leaves room for the handles. */
	private boolean fitImage() {
		if (bitmap == null || bitmap.isRecycled() || getWidth() == 0) {
			return false;
		}
		float margin = 16 * density;
		float availW = getWidth() - 2 * margin, availH = getHeight() - 2 * margin;
		scale = Math.min(availW / bitmap.getWidth(), availH / bitmap.getHeight());
		float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
		imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		return scale > 0;
	}

	private RectF viewFrame() {
		return new RectF(imageRect.left + crop.left * scale, imageRect.top + crop.top * scale,
				imageRect.left + crop.right * scale, imageRect.top + crop.bottom * scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!fitImage()) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawBitmap(bitmap, null, imageRect, paint);
		RectF f = viewFrame();
		paint.setColor(0x99000000);
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, f.top, paint);
		canvas.drawRect(imageRect.left, f.bottom, imageRect.right, imageRect.bottom, paint);
		canvas.drawRect(imageRect.left, f.top, f.left, f.bottom, paint);
		canvas.drawRect(f.right, f.top, imageRect.right, f.bottom, paint);
		paint.setColor(0xffffffff);
		float handle = 6 * density;
		canvas.drawCircle(f.left, f.top, handle, paint);
		canvas.drawCircle(f.right, f.top, handle, paint);
		canvas.drawCircle(f.left, f.bottom, handle, paint);
		canvas.drawCircle(f.right, f.bottom, handle, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		canvas.drawRect(f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!fitImage()) {
				return false;
			}
			RectF f = viewFrame();
			float t = 24 * density;
			boolean inY = y > f.top - t && y < f.bottom + t, inX = x > f.left - t && x < f.right + t;
			dragMode = 0;
			if (inY && Math.abs(x - f.left) < t) dragMode |= LEFT;
			else if (inY && Math.abs(x - f.right) < t) dragMode |= RIGHT;
			if (inX && Math.abs(y - f.top) < t) dragMode |= TOP;
			else if (inX && Math.abs(y - f.bottom) < t) dragMode |= BOTTOM;
			if (dragMode == 0 && f.contains(x, y)) dragMode = MOVE;
			if (dragMode == 0) {
				return false;
			}
			lastX = x;
			lastY = y;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragMode != 0 && cropMode == CropMode.FREE) {
				moveFrame((x - lastX) / scale, (y - lastY) / scale);
				lastX = x;
				lastY = y;
				invalidate();
			}
			return true;
		default:
			dragMode = 0;
			return true;
		}
	}

	/** Moves the dragged edges (or the whole frame) by dx, dy source pixels, inside the image. */
	private void moveFrame(float dx, float dy) {
		float w = bitmap.getWidth(), h = bitmap.getHeight();
		float min = Math.min(Math.min(w, h), 32 * density / scale);
		if (dragMode == MOVE) {
			dx = Math.max(-crop.left, Math.min(w - crop.right, dx));
			dy = Math.max(-crop.top, Math.min(h - crop.bottom, dy));
			crop.offset(dx, dy);
			return;
		}
		if ((dragMode & LEFT) != 0) crop.left = Math.max(0, Math.min(crop.right - min, crop.left + dx));
		if ((dragMode & RIGHT) != 0) crop.right = Math.min(w, Math.max(crop.left + min, crop.right + dx));
		if ((dragMode & TOP) != 0) crop.top = Math.max(0, Math.min(crop.bottom - min, crop.top + dy));
		if ((dragMode & BOTTOM) != 0) crop.bottom = Math.min(h, Math.max(crop.top + min, crop.bottom + dy));
	}
}
