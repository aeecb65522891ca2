/*
 * Draws a LayoutPuzzle template as a collage and edits its cells by touch. Cell frames are
 * fractions of the view, which layoutCells turns into pixel rects inset by the gap whenever the
 * template, gap or size changes. drawCollage paints white, the background, then each ImageLayout.
 * A blurred background is a shrunken render of the cells, rebuilt when their combined version
 * changes. Gestures act on the cell under the first finger; flips and rotation act on the selected
 * cell.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.filter.cpu.normal.FastBlurFilter;

/**
 * Draws a collage: its background (a bitmap, or a blur of the photos), then each cell's photo
 * with the gap between cells. A tap selects a cell (or clears the selection when it hits no cell
 * or the selected one); one finger moves the photo inside its cell, two fingers zoom it.
 */
public class CollageView extends View {

	public interface SelectedEditListener {
		void onSelectEdit(boolean selected);
	}

	/**
	 * Both sides of the blur source are the view's divided by this, e.g. 1080 x 1440 becomes 135 x
	 * 180, so the blur runs on 1/64 of the pixels.
	 */
	private static final int BLUR_SHRINK = 8;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private LayoutPuzzle puzzle;
	/**
	 * touched is the cell under the finger for the current gesture only; selected persists across
	 * gestures and gets the frame.
	 */
	private ImageLayout selected, touched;
	private SelectedEditListener selectedEditListener;
	private float padding = 5f;
	private Bitmap bgBitmap, blurBitmap;
	private boolean blurBg;
	private int blurVersion = -1;
	private float lastX, lastY, downX, downY, lastDistance;
	private boolean moved;

	public CollageView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(0xFFFFC107);
		framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setSelectedEditListener(SelectedEditListener listener) {
		selectedEditListener = listener;
	}

	/** Shows another template; the selection is cleared without telling the listener. */
	public void setPuzzle(LayoutPuzzle puzzle) {
		this.puzzle = puzzle;
		selected = touched = null;
		for (ImageLayout layout : puzzle.getImageLayouts()) {
			layout.setHost(this);
		}
		layoutCells();
	}

	public LayoutPuzzle getPuzzle() {
		return puzzle;
	}

	/** The gap, in dp, between cells and at the edges (5 at first: the editor's spacing 10 x 0.5). */
	public void setAllpadding(float padding) {
		this.padding = padding;
		layoutCells();
	}

	public void setBlurBackground() {
		blurBg = true;
		blurVersion = -1;
		invalidate();
	}

	/** The given bitmap stays the caller's: it is drawn stretched over the view, never recycled. */
	public void setBgBitmap(Bitmap bitmap) {
		bgBitmap = bitmap;
		blurBg = false;
		invalidate();
	}

	public Bitmap getBgBitmap() {
		return blurBg ? blurBitmap : bgBitmap;
	}

	public ImageLayout getSelectedImageLayout() {
		return selected;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutCells();
	}

	private void layoutCells() {
		if (puzzle != null) {
			float g = padding * getResources().getDisplayMetrics().density;
			int w = getWidth(), h = getHeight();
			for (ImageLayout layout : puzzle.getImageLayouts()) {
				RectF f = layout.getFrame();
				// Edges within 1% of the view border get the full gap and inner edges half, so
				// neighbours end a full gap apart: with g = 10 in a 1000 px wide view, a cell
				// ending at 0.5 stops at 495 and the next starts at 505.
				layout.setRect(f.left * w + (f.left < 0.01f ? g : g / 2), f.top * h + (f.top < 0.01f ? g : g / 2),
						f.right * w - (f.right > 0.99f ? g : g / 2), f.bottom * h - (f.bottom > 0.99f ? g : g / 2));
			}
		}
		invalidate();
	}

	private int imagesVersion() {
		int v = 0;
		if (puzzle != null) {
			for (ImageLayout layout : puzzle.getImageLayouts()) {
				// Folds each cell's version in template order into one number, so a change to any
				// cell normally changes what updateBlur compares.
				v = v * 31 + layout.getVersion();
			}
		}
		return v;
	}

	/** A blur of the collage itself, made small and stretched back. */
	private void updateBlur() {
		int version = imagesVersion();
		// Reuses the cached blur while the versions match, and does nothing before the view has a
		// width.
		if (blurBitmap != null && version == blurVersion || getWidth() == 0) {
			return;
		}
		blurVersion = version;
		Bitmap small = Bitmap.createBitmap(Math.max(1, getWidth() / BLUR_SHRINK),
				Math.max(1, getHeight() / BLUR_SHRINK), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(small);
		canvas.drawColor(Color.LTGRAY);
		// Scaling the canvas lets drawCells use the on-screen rects unchanged on the small bitmap.
		canvas.scale(1f / BLUR_SHRINK, 1f / BLUR_SHRINK);
		drawCells(canvas);
		blurBitmap = FastBlurFilter.blur(small, 6, true);
	}

	private void drawCells(Canvas canvas) {
		if (puzzle != null) {
			for (ImageLayout layout : puzzle.getImageLayouts()) {
				layout.draw(canvas, paint);
			}
		}
	}

	/** Draws background and cells; the selection frame only on screen. */
	public void drawCollage(Canvas canvas, boolean onScreen) {
		if (blurBg) {
			updateBlur();
		}
		Bitmap bg = getBgBitmap();
		canvas.drawColor(Color.WHITE);
		if (bg != null && !bg.isRecycled()) {
			canvas.drawBitmap(bg, null, new Rect(0, 0, getWidth(), getHeight()), paint);
		}
		drawCells(canvas);
		if (onScreen && selected != null) {
			canvas.drawRect(selected.getRect(), framePaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawCollage(canvas, true);
	}

	public void flipHorizontal() {
		if (selected != null) {
			selected.flip(true);
		}
	}

	public void flipVertical() {
		if (selected != null) {
			selected.flip(false);
		}
	}

	public void rotationSelectLayout() {
		if (selected != null) {
			selected.rotate90();
		}
	}

	private ImageLayout find(float x, float y) {
		if (puzzle != null) {
			for (ImageLayout layout : puzzle.getImageLayouts()) {
				if (layout.contains(x, y)) {
					return layout;
				}
			}
		}
		return null;
	}

	private static float distance(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float x = e.getX(), y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touched = find(x, y);
			downX = lastX = x;
			downY = lastY = y;
			moved = false;
			lastDistance = 0;
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger rules out a tap for this gesture.
			moved = true;
			if (e.getPointerCount() == 2) {
				lastDistance = distance(e);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touched == null) {
				break;
			}
			if (e.getPointerCount() >= 2) {
				float d = distance(e);
				// Zero means no baseline yet, so the first two-finger move only records it; from
				// 200 to 250 px the cell zooms by 1.25 about the fingers' midpoint.
				if (lastDistance > 0) {
					touched.zoom(d / lastDistance, (e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2);
				}
				lastDistance = d;
			} else {
				// moved latches once the finger leaves the slop around the down point; since lastX
				// and lastY follow every move, travel inside the slop is dropped rather than
				// applied in one jump.
				moved |= Math.hypot(x - downX, y - downY) > touchSlop;
				if (moved) {
					touched.pan(x - lastX, y - lastY);
				}
			}
			lastX = x;
			lastY = y;
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Rebases the pan on a finger still down, so ending a pinch doesn't jump the photo,
			// and clears the distance so a later pinch starts fresh.
			int remaining = e.getActionIndex() == 0 ? 1 : 0;
			lastX = e.getX(remaining);
			lastY = e.getY(remaining);
			lastDistance = 0;
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				tap(touched);
			}
			touched = null;
			break;
		default:
			break;
		}
		return true;
	}

	private void tap(ImageLayout layout) {
		boolean wasSelected = selected != null;
		// Tapping the selected cell, or a point in no cell, clears the selection; any other cell
		// becomes selected.
		selected = layout == selected ? null : layout;
		invalidate();
		// Silent only when nothing was or is selected, e.g. a tap on empty space with no
		// selection.
		if (selectedEditListener != null && (selected != null || wasSelected)) {
			selectedEditListener.onSelectEdit(selected != null);
		}
	}

	public void dispose() {
		// The identity check keeps a caller's background bitmap from being recycled here.
		if (blurBitmap != null && blurBitmap != bgBitmap) {
			blurBitmap.recycle();
		}
		blurBitmap = null;
	}
}
