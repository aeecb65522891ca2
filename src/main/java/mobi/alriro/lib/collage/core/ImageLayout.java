package mobi.alriro.lib.collage.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * One cell of a collage: where it lies in the square (fractions), its photo, and how the photo sits
 * in it. The photo fills the cell centre-cropped (after its own mirror/flip/turn), then the display
 * matrix moves and zooms it, kept between the zoom limits and always covering the cell.
 */
public class ImageLayout {
	private final RectF frame;
	private final RectF rect = new RectF();
	private final int imageSize;
	private final Matrix display = new Matrix();
	private final Matrix orient = new Matrix();
	private Bitmap mBitmap;
	private Uri oriImageUri;
	private GPUFilterType gpuFilterType = GPUFilterType.NOFILTER;
	private float minZoom = 1f, maxZoom = 4f;
	private View host;
	private int version;

	public ImageLayout(RectF frame, int imageSize) {
		this.frame = frame;
		this.imageSize = imageSize;
	}

	/** The cell in fractions of the square. */
	public RectF getFrame() {
		return frame;
	}

	/** The cell in pixels of the view, set by the view that shows it. */
	public RectF getRect() {
		return rect;
	}

	public void setRect(float l, float t, float r, float b) {
		rect.set(l, t, r, b);
		fixBounds();
	}

	/** Goes up whenever the photo or its turn changes. */
	public int getVersion() {
		return version;
	}

	public void setHost(View host) {
		this.host = host;
	}

	/** The longer side, in px, to decode this cell's photo to. */
	public int getImageSize() {
		return imageSize;
	}

	public Uri getOriImageUri() {
		return oriImageUri;
	}

	public void setOriImageUri(Uri uri) {
		oriImageUri = uri;
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	/** Swaps the bitmap and keeps where it sits; null clears the cell. */
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		changed();
	}

	private void changed() {
		version++;
		fixBounds();
		if (host != null) {
			host.postInvalidate();
		}
	}

	public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		if (matrix == null) {
			display.reset();
		} else {
			display.set(matrix);
		}
		setImageBitmap(bitmap);
	}

	public Matrix getDisplayMatrix() {
		return new Matrix(display);
	}

	public GPUFilterType getGpuFilterType() {
		return gpuFilterType;
	}

	public void setGpuFilterType(GPUFilterType type) {
		gpuFilterType = type;
	}

	/** A new photo: straight, centred, not zoomed. */
	public void resetOrientation() {
		orient.reset();
		display.reset();
		changed();
	}

	public void flip(boolean horizontal) {
		orient.postScale(horizontal ? -1 : 1, horizontal ? 1 : -1);
		changed();
	}

	public void rotate90() {
		orient.postRotate(90);
		display.reset();
		changed();
	}

	public boolean contains(float x, float y) {
		return rect.contains(x, y);
	}

	private Matrix drawMatrix() {
		Matrix m = new Matrix(orient);
		RectF b = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		m.mapRect(b);
		m.postTranslate(-b.left, -b.top);
		float s = Math.max(rect.width() / b.width(), rect.height() / b.height());
		m.postScale(s, s);
		m.postTranslate((rect.width() - b.width() * s) / 2f, (rect.height() - b.height() * s) / 2f);
		m.postConcat(display);
		return m;
	}

	private boolean hasBitmap() {
		return mBitmap != null && !mBitmap.isRecycled() && rect.width() > 0 && rect.height() > 0;
	}

	public void draw(Canvas canvas, Paint paint) {
		if (!hasBitmap()) {
			return;
		}
		canvas.save();
		canvas.clipRect(rect);
		canvas.translate(rect.left, rect.top);
		canvas.drawBitmap(mBitmap, drawMatrix(), paint);
		canvas.restore();
	}

	public void pan(float dx, float dy) {
		display.postTranslate(dx, dy);
		fixBounds();
	}

	/** Zooms by factor about a point of the view, within the zoom limits. */
	public void zoom(float factor, float x, float y) {
		float[] v = new float[9];
		display.getValues(v);
		float scale = Math.max(minZoom, Math.min(maxZoom, v[Matrix.MSCALE_X] * factor));
		float f = scale / v[Matrix.MSCALE_X];
		display.postScale(f, f, x - rect.left, y - rect.top);
		fixBounds();
	}

	/** Moves the photo back so that it covers the whole cell. */
	private void fixBounds() {
		if (!hasBitmap()) {
			return;
		}
		float[] v = new float[9];
		display.getValues(v);
		if (v[Matrix.MSCALE_X] < minZoom) {
			display.postScale(minZoom / v[Matrix.MSCALE_X], minZoom / v[Matrix.MSCALE_X]);
		}
		RectF b = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		drawMatrix().mapRect(b);
		float dx = b.left > 0 ? -b.left : (b.right < rect.width() ? rect.width() - b.right : 0);
		float dy = b.top > 0 ? -b.top : (b.bottom < rect.height() ? rect.height() - b.bottom : 0);
		display.postTranslate(dx, dy);
	}
}
