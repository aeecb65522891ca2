package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.lib.filter.cpu.normal.FastBlurFilter;
import mobi.alriro.lib.sticker.view.StickerCanvasView;
import mobi.alriro.squarequick.activity.PIPActivity;
import mobi.alriro.squarequick.resource.manager.TemplateManager;
import mobi.alriro.squarequick.utils.Strategy.PIPTemplate;

/**
 * The picture-in-picture square. Bottom to top: the blurred photo filling the square, the sharp
 * photo in the template's window (a PipTouchView, from the layout or made here), the template's
 * frame, and the stickers.
 */
public class PipView extends FrameLayout {
    private static final int BLUR_SIDE = 240;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private PIPActivity activity;
    private PipTouchView touchView;
    private StickerCanvasView stickerView;
    private Bitmap blurBg;
    private Bitmap frame;

    public PipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PipTouchView) {
                touchView = (PipTouchView) getChildAt(i);
            }
        }
        if (touchView == null) {
            touchView = new PipTouchView(getContext());
            addView(touchView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        stickerView = new StickerCanvasView(getContext());
        addView(stickerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setActivity(PIPActivity activity) {
        this.activity = activity;
    }

    /**
     * Blurs a square copy of src (mode "1", the only one, is a stack blur of that radius) and fills
     * the view with it. Returns the blurred bitmap, which this view recycles when the next one
     * replaces it or on dispose.
     */
    public Bitmap setBlurBgBitmap(Bitmap src, String mode, int radius) {
        if (src == null || src.isRecycled()) {
            return blurBg;
        }
        int crop = Math.min(src.getWidth(), src.getHeight());
        int side = Math.min(crop, BLUR_SIDE);
        Bitmap copy = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        int x = (src.getWidth() - crop) / 2, y = (src.getHeight() - crop) / 2;
        new Canvas(copy).drawBitmap(src, new Rect(x, y, x + crop, y + crop), new Rect(0, 0, side, side), paint);
        Bitmap blurred = FastBlurFilter.blur(copy, radius, true);
        if (blurred != copy) {
            copy.recycle();
        }
        if (blurBg != null && blurBg != blurred && !blurBg.isRecycled()) {
            blurBg.recycle();
        }
        blurBg = blurred;
        invalidate();
        return blurBg;
    }

    /**
     * Shows photo in the window that the template type has in a square of sidePx. The photo is
     * copied, centre-cropped to the window's shape, so the caller may recycle it. A side of 0 or
     * less, from a view not laid out, has no window: nothing changes.
     */
    public void setPipview(Bitmap photo, int sidePx, PIPTemplate.TempalteType type) {
        if (photo == null || photo.isRecycled() || sidePx <= 0) {
            return;
        }
        Rect win = PIPTemplate.getWindow(type, sidePx);
        float aspect = (float) win.width() / win.height();
        int w = photo.getWidth(), h = photo.getHeight();
        if (w > h * aspect) {
            w = Math.round(h * aspect);
        } else {
            h = Math.round(w / aspect);
        }
        int x = (photo.getWidth() - w) / 2, y = (photo.getHeight() - h) / 2;
        Bitmap copy = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(copy).drawBitmap(photo, new Rect(x, y, x + w, y + h), new Rect(0, 0, w, h), null);
        touchView.setPhoto(copy, type);
    }

    /** The template's frame, drawn over the photo; it is transparent in the window. */
    public void setFrameViewBitmap(Bitmap frameBitmap) {
        frame = frameBitmap;
        invalidate();
    }

    public void setTemplateName(TemplateManager.TemplateRes res) {
        setContentDescription(res.getName());
    }

    public void addSticker(Bitmap bitmap) {
        stickerView.addSticker(bitmap);
    }

    /** Frees the template's frame; the blurred background stays. */
    public void recycleBitmap() {
        if (frame != null && !frame.isRecycled()) {
            frame.recycle();
        }
        frame = null;
        invalidate();
    }

    /** Saving goes on after the views have drawn: the activity renders and saves the result. */
    public void callFilterBitmap() {
        post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.toShareFolderImage();
                }
            }
        });
    }

    /** Background, photo in its window, frame and stickers, as a new square of side size. */
    public Bitmap getResultBitmap(int size) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(0xffffffff);
        drawBitmap(canvas, blurBg, size);
        touchView.drawPhoto(canvas, size);
        drawBitmap(canvas, frame, size);
        if (getWidth() > 0) {
            stickerView.drawStickers(canvas, (float) size / getWidth());
        }
        return result;
    }

    public void dispose() {
        recycleBitmap();
        touchView.recycleBitmap();
        if (blurBg != null && !blurBg.isRecycled()) {
            blurBg.recycle();
        }
        blurBg = null;
        stickerView.dispose();
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, int side) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, side, side), paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBitmap(canvas, blurBg, getWidth());
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == stickerView) {
            drawBitmap(canvas, frame, getWidth());
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /** A touch on the picture closes the open tool bars. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && activity != null) {
            activity.hideAllBar();
        }
        return false;
    }
}
