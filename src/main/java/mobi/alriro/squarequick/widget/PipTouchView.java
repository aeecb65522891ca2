package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.squarequick.utils.Strategy.PIPTemplate;

/**
 * The sharp photo inside the template's window, a layer of PipView. It fills the window; one
 * finger moves it and two fingers zoom it, always keeping the window covered.
 */
public class PipTouchView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private PIPTemplate.TempalteType type = PIPTemplate.TempalteType.NOFRAME;
    // Zoom (1..4) and pan, in fractions of the window's size, around the window's centre.
    private float zoom = 1, panX, panY;
    private float lastX, lastY, lastDistance;

    public PipTouchView(Context context) {
        super(context);
    }

    public PipTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes ownership of bitmap, already cropped to the window's shape. */
    void setPhoto(Bitmap photo, PIPTemplate.TempalteType type) {
        recycleBitmap();
        bitmap = photo;
        if (this.type != type) {
            this.type = type;
            zoom = 1;
            panX = panY = 0;
        }
        invalidate();
    }

    PIPTemplate.TempalteType getType() {
        return type;
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        invalidate();
    }

    /** Draws the photo, as zoomed and moved, into the window of a square of side px. */
    void drawPhoto(Canvas canvas, int side) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Rect win = PIPTemplate.getWindow(type, side);
        canvas.save();
        canvas.clipRect(win);
        canvas.translate(win.exactCenterX() + panX * win.width(), win.exactCenterY() + panY * win.height());
        canvas.scale(zoom * win.width() / bitmap.getWidth(), zoom * win.height() / bitmap.getHeight());
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPhoto(canvas, getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect win = PIPTemplate.getWindow(type, getWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (bitmap == null || !win.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float d = distance(event);
                    if (lastDistance > 0) {
                        zoom = Math.max(1, Math.min(4, zoom * d / lastDistance));
                    }
                    lastDistance = d;
                } else {
                    panX += (event.getX() - lastX) / win.width();
                    panY += (event.getY() - lastY) / win.height();
                }
                float max = (zoom - 1) / 2;
                panX = Math.max(-max, Math.min(max, panX));
                panY = Math.max(-max, Math.min(max, panY));
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from the finger that stays, so the photo does not jump.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                return true;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
