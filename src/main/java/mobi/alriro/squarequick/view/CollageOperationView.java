/*
 * Stacks a collage view and a sticker layer in a square frame, fills the collage cells with photos
 * decoded off the UI thread, and draws both into one bitmap for saving. setImages starts one
 * decode for each cell and photo pair. Each result goes through load, then place (through a filter
 * if the cell has one), then show. A shared countdown calls endLoading once every pair has
 * finished, whether it worked or failed. Bitmaps held by cells are recycled when replaced, when
 * the template changes and in onDestroy.
 */
package mobi.alriro.squarequick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import mobi.alriro.instafilter.GPUFilter;
import mobi.alriro.lib.bitmap.AsyncBitmapCropExecute;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.collage.CollageView;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;
import mobi.alriro.lib.sticker.view.StickerCanvasView;
import mobi.alriro.squarequick.resource.res.BgImageRes;

/**
 * The collage screen's square: the collage (CollageView) with the sticker layer over it. It loads
 * the photos into the cells and renders the whole for saving.
 */
public class CollageOperationView extends FrameLayout {

	/**
	 * setImages calls startLoading once before its decodes and endLoading after the last one
	 * finishes, failed ones included.
	 */
	public interface CollageLoadingListener {
		void startLoading();

		void endLoading();
	}

	private final CollageView collageView;
	private final StickerCanvasView stickerView;
	private CollageLoadingListener loadingListener;
	/**
	 * The caller's own list, not a copy, so setSelectedLayoutImage can write a changed photo back
	 * into it.
	 */
	private List<Uri> uris;

	public CollageOperationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		collageView = new CollageView(context);
		stickerView = new StickerCanvasView(context);
		addView(collageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(stickerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Always square: the shorter of the sides it is offered. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
		// An unspecified height, as inside a scroll view, leaves the width alone to set the side.
		// Otherwise the shorter side wins: offered 1080 x 1500, the view is 1080 x 1080.
		int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
		int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
		super.onMeasure(spec, spec);
	}

	public void setSelectedEditListener(CollageView.SelectedEditListener listener) {
		collageView.setSelectedEditListener(listener);
	}

	public void setCollageLoadingListener(CollageLoadingListener listener) {
		loadingListener = listener;
	}

	/** Shows another template; each cell keeps the filter its predecessor in that place had. */
	public void setPuzzle(LayoutPuzzle puzzle) {
		LayoutPuzzle old = collageView.getPuzzle();
		List<ImageLayout> cells = puzzle.getImageLayouts();
		// Cells are paired by index and the loop stops at the shorter of the two lists, so only
		// cells present in both templates pass on their filter.
		for (int i = 0; old != null && i < cells.size() && i < old.getImageLayouts().size(); i++) {
			ImageLayout before = old.getImageLayouts().get(i);
			cells.get(i).setGpuFilterType(before.getGpuFilterType());
			recycle(before.getmBitmap());
			before.setImageBitmap(null);
		}
		collageView.setPuzzle(puzzle);
	}

	public LayoutPuzzle getPuzzle() {
		return collageView.getPuzzle();
	}

	/**
	 * Photo i goes into cell i. The list is kept: a photo changed in a cell is written back to it,
	 * so the next template gets it too.
	 */
	public void setImages(List<Uri> uris) {
		this.uris = uris;
		List<ImageLayout> cells = getPuzzle().getImageLayouts();
		// A one-element array lets the inner Runnable count down. With 3 cells and 5 photos, 3
		// loads start and endLoading fires after the third finishes.
		final int[] left = {Math.min(cells.size(), uris.size())};
		if (left[0] == 0) {
			// Nothing to load, so startLoading is skipped as well and no endLoading is left
			// pending.
			return;
		}
		if (loadingListener != null) {
			loadingListener.startLoading();
		}
		Runnable done = new Runnable() {
			@Override
			public void run() {
				// Every path through load and place runs done exactly once, so the count reaches
				// zero even when a decode fails.
				if (--left[0] == 0 && loadingListener != null) {
					loadingListener.endLoading();
				}
			}
		};
		for (int i = 0; i < cells.size() && i < uris.size(); i++) {
			load(cells.get(i), uris.get(i), done);
		}
	}

	private void load(final ImageLayout layout, final Uri uri, final Runnable done) {
		// The uri is recorded before decoding starts, so show can tell whether the cell has been
		// given another photo in the meantime.
		layout.setOriImageUri(uri);
		AsyncBitmapCropExecute.asyncBitmapCrop(getContext(), uri, layout.getImageSize(), new OnBitmapCropListener() {
			@Override
			public void onBitmapCropFinish(Bitmap bmp) {
				if (bmp == null || bmp.isRecycled()) {
					done.run();
				} else {
					place(layout, uri, bmp, done);
				}
			}
		});
	}

	/** Puts a new photo in a cell, through the cell's filter if it has one. */
	private void place(final ImageLayout layout, final Uri uri, final Bitmap bmp, final Runnable done) {
		GPUFilterType type = layout.getGpuFilterType();
		if (type == null || type == GPUFilterType.NOFILTER) {
			show(layout, uri, bmp);
			done.run();
			return;
		}
		GPUFilter.asyncFilterForType(getContext(), bmp, type, new OnPostFilteredListener() {
			@Override
			public void postFiltered(Bitmap result) {
				// The filter may hand back the input bitmap itself, so the input is recycled only
				// when the result is a different bitmap.
				if (result != bmp) {
					recycle(bmp);
				}
				show(layout, uri, result);
				done.run();
			}
		});
	}

	private void show(ImageLayout layout, Uri uri, Bitmap bmp) {
		LayoutPuzzle puzzle = getPuzzle();
		// A stale or missing result is recycled instead of shown. That covers a cell dropped by a
		// template change and a cell now holding a different uri.
		if (bmp == null || !puzzle.getImageLayouts().contains(layout) || !uri.equals(layout.getOriImageUri())) {
			recycle(bmp);
			return;
		}
		Bitmap old = layout.getmBitmap();
		layout.resetOrientation();
		layout.setImageBitmap(bmp, null, 1f, 4f);
		// This guard keeps the bitmap that was just set from being recycled.
		if (old != bmp) {
			recycle(old);
		}
	}

	private static void recycle(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	public void setAllpadding(float padding) {
		collageView.setAllpadding(padding);
	}

	/** The collage helper's own background: a blur of the photos (the "blur" entry). */
	public void setBackground(BgImageRes res) {
		collageView.setBlurBackground();
	}

	public void setBgBitmap(Bitmap bitmap) {
		collageView.setBgBitmap(bitmap);
	}

	public Bitmap getBgBitmap() {
		return collageView.getBgBitmap();
	}

	public CollageView getSelectedLayout() {
		return collageView;
	}

	public void setSelectedLayoutImage(Bitmap bmp, Uri uri) {
		ImageLayout layout = collageView.getSelectedImageLayout();
		if (layout == null) {
			recycle(bmp);
			return;
		}
		int i = getPuzzle().getImageLayouts().indexOf(layout);
		if (uris != null && i < uris.size()) {
			uris.set(i, uri);
		}
		layout.setOriImageUri(uri);
		// This empty callback is needed because a single replaced photo does not report to the
		// loading listener.
		place(layout, uri, bmp, new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void flipHorizontal() {
		collageView.flipHorizontal();
	}

	public void flipVertical() {
		collageView.flipVertical();
	}

	public void rotationSelectLayout() {
		collageView.rotationSelectLayout();
	}

	public void addSticker(Bitmap bitmap) {
		stickerView.addSticker(bitmap);
	}

	/** The collage at w x h: background, cells with their gaps, stickers; null if it cannot be made. */
	public Bitmap getResultBitmap(int w, int h) {
		if (w <= 0 || h <= 0 || collageView.getWidth() <= 0) {
			return null;
		}
		try {
			Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.save();
			// Scales drawing from view size to output size; a 540 px view saved at w 1080 draws at
			// a scale of 2.
			canvas.scale(w / (float) collageView.getWidth(), h / (float) collageView.getHeight());
			collageView.drawCollage(canvas, false);
			canvas.restore();
			// The sticker layer is scaled by width only, since the frame is square. drawStickers
			// saves and restores the canvas itself.
			stickerView.drawStickers(canvas, w / (float) stickerView.getWidth());
			return result;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public void onDestroy() {
		LayoutPuzzle puzzle = getPuzzle();
		if (puzzle != null) {
			for (ImageLayout layout : puzzle.getImageLayouts()) {
				Bitmap bmp = layout.getmBitmap();
				// The cell lets go of its bitmap before it is recycled, so it never holds a
				// recycled one.
				layout.setImageBitmap(null);
				recycle(bmp);
			}
		}
		collageView.dispose();
		stickerView.dispose();
	}
}
