package mobi.alriro.brushcanvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows a photo fitted in the view and lets the finger paint strokes over it with the selected
 * brush. The view keeps its own copy of the photo with every finished stroke drawn in, and the
 * list of strokes in that copy's pixel coordinates, so undo and the result can replay them.
 */
public class DissolveBrushView extends View {
	public interface ClickListener {
		void onDown();

		void onUp();
	}

	/** One finger stroke: its brush, its width (or stamp size) and its points, in photo pixels. */
	private static class Stroke {
		final BrushRes res;
		final float width;
		float[] points = new float[64];
		int count;

		Stroke(BrushRes res, float width) {
			this.res = res;
			this.width = width;
		}

		void add(float x, float y) {
			if (count + 2 > points.length) {
				points = Arrays.copyOf(points, points.length * 2);
			}
			points[count++] = x;
			points[count++] = y;
		}
	}

	private static final int STAMP_DP = 28;

	private Bitmap canvasBitmap;
	private final List<Stroke> strokes = new ArrayList<>();
	private Stroke current;
	private BrushRes brushRes;
	private int brushSize = 10;
	private int bottomEmployHeight;
	private ClickListener clickListener;
	private final Matrix matrix = new Matrix();
	private final Matrix inverse = new Matrix();
	private final RectF imageRect = new RectF();
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public DissolveBrushView(Context context) {
		this(context, null);
	}

	public DissolveBrushView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The glow's blur mask filter is drawn only in software on older devices.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	/** Shows a new photo and drops every stroke. The view paints on its own copy. */
	public void setBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		strokes.clear();
		current = null;
		setCanvasBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
	}

	public void setSelectBrushRes(BrushRes res) {
		brushRes = res;
	}

	public void setBrushSize(int px) {
		brushSize = px;
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void setBottomEmployHeight(int px) {
		bottomEmployHeight = px;
	}

	/** True when the shown photo reaches into the bottom strip that the tool bars cover. */
	public boolean isFillShowImage() {
		return canvasBitmap != null && imageRect.bottom > getHeight() - bottomEmployHeight;
	}

	public boolean isNoBrush() {
		return strokes.isEmpty();
	}

	/** Drops the last stroke and replays the others on cleanBase, which this view then owns. */
	public void removeHistory(Bitmap cleanBase) {
		if (cleanBase == null || cleanBase.isRecycled()) {
			return;
		}
		Bitmap base = cleanBase;
		if (!base.isMutable() || (canvasBitmap != null && (base.getWidth() != canvasBitmap.getWidth()
				|| base.getHeight() != canvasBitmap.getHeight()))) {
			int w = canvasBitmap != null ? canvasBitmap.getWidth() : base.getWidth();
			int h = canvasBitmap != null ? canvasBitmap.getHeight() : base.getHeight();
			base = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			new Canvas(base).drawBitmap(cleanBase, null, new Rect(0, 0, w, h), bitmapPaint);
			cleanBase.recycle();
		}
		if (!strokes.isEmpty()) {
			strokes.remove(strokes.size() - 1);
		}
		Canvas canvas = new Canvas(base);
		for (Stroke stroke : strokes) {
			drawStroke(canvas, stroke);
		}
		setCanvasBitmap(base);
	}

	/** A new bitmap: cleanBase with every stroke over it, its longer side scaled to size. */
	public Bitmap getResultBitmap(Bitmap cleanBase, int size) {
		if (cleanBase == null || cleanBase.isRecycled()) {
			return null;
		}
		float scale = size / (float) Math.max(cleanBase.getWidth(), cleanBase.getHeight());
		int w = Math.max(1, Math.round(cleanBase.getWidth() * scale));
		int h = Math.max(1, Math.round(cleanBase.getHeight() * scale));
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(cleanBase, null, new Rect(0, 0, w, h), bitmapPaint);
		if (canvasBitmap != null) {
			canvas.scale(w / (float) canvasBitmap.getWidth(), h / (float) canvasBitmap.getHeight());
		}
		for (Stroke stroke : strokes) {
			drawStroke(canvas, stroke);
		}
		return result;
	}

	public void dispose() {
		strokes.clear();
		current = null;
		if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
			canvasBitmap.recycle();
		}
		canvasBitmap = null;
	}

	private void setCanvasBitmap(Bitmap bitmap) {
		if (canvasBitmap != null && canvasBitmap != bitmap && !canvasBitmap.isRecycled()) {
			canvasBitmap.recycle();
		}
		canvasBitmap = bitmap;
		updateMatrix();
		invalidate();
	}

	private void updateMatrix() {
		if (canvasBitmap == null) {
			return;
		}
		imageRect.set(0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight());
		matrix.setRectToRect(new RectF(imageRect), new RectF(0, 0, getWidth(), getHeight()),
				Matrix.ScaleToFit.CENTER);
		matrix.invert(inverse);
		matrix.mapRect(imageRect);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvasBitmap == null || canvasBitmap.isRecycled()) {
			return;
		}
		canvas.drawBitmap(canvasBitmap, matrix, bitmapPaint);
		if (current != null) {
			canvas.save();
			canvas.concat(matrix);
			canvas.clipRect(0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight());
			drawStroke(canvas, current);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canvasBitmap == null || canvasBitmap.isRecycled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (clickListener != null) {
					clickListener.onDown();
				}
				current = null;
				if (brushRes != null) {
					// Widths are kept in photo pixels, so the stroke looks the same at any output size.
					float px = brushRes instanceof ShapeBrushRes
							? STAMP_DP * getResources().getDisplayMetrics().density : brushSize;
					current = new Stroke(brushRes, px * inverse.mapRadius(1f));
					addPoint(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (current != null) {
					for (int i = 0; i < event.getHistorySize(); i++) {
						addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
					}
					addPoint(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (current != null) {
					strokes.add(current);
					drawStroke(new Canvas(canvasBitmap), current);
					current = null;
				}
				if (clickListener != null) {
					clickListener.onUp();
				}
				break;
			default:
				return true;
		}
		invalidate();
		return true;
	}

	private void addPoint(float x, float y) {
		float[] p = {x, y};
		inverse.mapPoints(p);
		current.add(p[0], p[1]);
	}

	/** Draws one stroke in photo coordinates; the canvas matrix maps them to its target. */
	private void drawStroke(Canvas canvas, Stroke stroke) {
		float[] pts = stroke.points;
		if (stroke.res instanceof ShapeBrushRes) {
			drawStamps(canvas, (ShapeBrushRes) stroke.res, stroke);
			return;
		}
		path.reset();
		path.moveTo(pts[0], pts[1]);
		if (stroke.count == 2) {
			// A tap leaves a dot.
			path.lineTo(pts[0] + 0.1f, pts[1]);
		}
		for (int i = 2; i < stroke.count; i += 2) {
			float mx = (pts[i - 2] + pts[i]) / 2, my = (pts[i - 1] + pts[i + 1]) / 2;
			path.quadTo(pts[i - 2], pts[i - 1], mx, my);
		}
		if (stroke.count > 2) {
			path.lineTo(pts[stroke.count - 2], pts[stroke.count - 1]);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setMaskFilter(null);
		if (stroke.res instanceof BaseBrushRes) {
			paint.setColor(((BaseBrushRes) stroke.res).getColor());
			paint.setStrokeWidth(stroke.width);
			canvas.drawPath(path, paint);
		} else if (stroke.res instanceof OuterGlowBrushRes) {
			int color = ((OuterGlowBrushRes) stroke.res).getColor();
			paint.setColor(color);
			paint.setStrokeWidth(stroke.width * 1.5f);
			paint.setMaskFilter(new BlurMaskFilter(stroke.width, BlurMaskFilter.Blur.NORMAL));
			canvas.drawPath(path, paint);
			paint.setMaskFilter(null);
			paint.setColor(Color.rgb(lighter(Color.red(color)), lighter(Color.green(color)),
					lighter(Color.blue(color))));
			paint.setStrokeWidth(stroke.width * 0.5f);
			canvas.drawPath(path, paint);
		}
	}

	private static int lighter(int c) {
		return c + (255 - c) * 3 / 4;
	}

	/** Stamps the shape images in turn, one stamp size apart along the stroke. */
	private void drawStamps(Canvas canvas, ShapeBrushRes res, Stroke stroke) {
		float[] pts = stroke.points;
		float size = stroke.width;
		int n = 0;
		// since: the distance walked from the last stamp.
		float since = size;
		for (int i = 0; i < stroke.count; i += 2) {
			float x0 = i == 0 ? pts[0] : pts[i - 2], y0 = i == 0 ? pts[1] : pts[i - 1];
			float dx = pts[i] - x0, dy = pts[i + 1] - y0;
			float seg = (float) Math.hypot(dx, dy);
			float pos = size - since;
			for (; pos <= seg; pos += size) {
				float t = seg == 0 ? 0 : pos / seg;
				stamp(canvas, res.getShapeBitmap(n++ % res.getShapeCount()), x0 + dx * t, y0 + dy * t, size);
			}
			since = seg - (pos - size);
		}
	}

	private void stamp(Canvas canvas, Bitmap bmp, float x, float y, float size) {
		if (bmp != null) {
			float hw = size / 2, hh = hw * bmp.getHeight() / bmp.getWidth();
			canvas.drawBitmap(bmp, null, new RectF(x - hw, y - hh, x + hw, y + hh), bitmapPaint);
		}
	}
}
