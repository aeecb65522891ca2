package mobi.alriro.squarequick.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.squarequick.application.SquareQuickApplication;

/**
 * The caption ("snap") layer: each caption is a bar the width of the square, white text on a
 * dark band, that a finger drags up and down. A double tap asks the SnapListener to edit it.
 * Touches beside the captions pass to the layers below.
 */
public class DragSnapView extends FrameLayout {

	public interface SnapListener {
		void removeSnap();

		void doubleClick(TextView textView);
	}

	private SnapListener listener;
	/** The caption last added, dragged or double-tapped: the one alpha and remove act on. */
	private TextView selected;
	/** The caption handed out for editing; the next text replaces its own. */
	private TextView editing;

	public DragSnapView(Context context) {
		super(context);
	}

	public void setSnapListener(SnapListener snapListener) {
		listener = snapListener;
	}

	/** Puts the text on the caption being edited, or on a new caption below the middle. */
	public void addSnapText(CharSequence text) {
		if (editing != null && editing.getParent() == this) {
			editing.setText(text);
			selected = editing;
			editing = null;
			return;
		}
		int h = getHeight() > 0 ? getHeight() : 300;
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 14f);
		tv.setPadding(h / 40, h / 40, h / 40, h / 40);
		if (SquareQuickApplication.TextFont != null) {
			tv.setTypeface(SquareQuickApplication.TextFont);
		}
		tv.setBackgroundColor(Color.argb(150, 0, 0, 0));
		tv.setTranslationY(h * 0.62f);
		tv.setOnTouchListener(new DragListener(tv));
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		selected = tv;
	}

	/** Opacity of the selected caption's band, 0..255. */
	public void setSnapAlpha(int alpha) {
		if (selected != null) {
			selected.setBackgroundColor(Color.argb(Math.max(0, Math.min(255, alpha)), 0, 0, 0));
		}
	}

	public void removeSelectSnap() {
		if (selected != null) {
			removeView(selected);
			selected = getChildCount() > 0 ? (TextView) getChildAt(getChildCount() - 1) : null;
			if (listener != null) {
				listener.removeSnap();
			}
		}
	}

	/**
	 * Shown again when the editor closes: the next text makes a new caption. Hidden for a new
	 * caption, none is selected, so its editor's opacity reaches no other caption.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			editing = null;
		} else if (editing == null) {
			selected = null;
		}
	}

	private class DragListener extends GestureDetector.SimpleOnGestureListener implements OnTouchListener {
		private final TextView tv;
		private final GestureDetector detector;
		private float lastY;

		DragListener(TextView tv) {
			this.tv = tv;
			detector = new GestureDetector(getContext(), this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			detector.onTouchEvent(e);
			if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
				selected = tv;
			} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float y = tv.getTranslationY() + e.getRawY() - lastY;
				tv.setTranslationY(Math.max(0, Math.min(getHeight() - tv.getHeight(), y)));
			}
			lastY = e.getRawY();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			selected = tv;
			editing = tv;
			if (listener != null) {
				listener.doubleClick(tv);
			}
			return true;
		}
	}
}
