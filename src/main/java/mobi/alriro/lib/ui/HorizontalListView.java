/*
 * Scroll state is scrollOffset, the content width hidden to the left, kept between 0 and
 * contentWidth minus the view's width. Layout places children from minus that offset; drags and
 * flings then shift the laid-out children directly, without a new layout. The gesture detector
 * sees each touch before the children do, and a fling is stepped by the OverScroller through
 * computeScroll. contentWidth is only updated in onLayout, so the scroll limit follows the last
 * layout.
 */
package mobi.alriro.lib.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list that lays its adapter's views out left to right, scrolls with a drag or fling and reports
 * item taps through OnItemClickListener. Every item view is kept (the lists it shows are short);
 * a data change rebinds them, passing each one back to the adapter as its convertView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Pixels of content scrolled past the left edge; 0 shows the first item flush left.
	 */
	private int scrollOffset;
	/**
	 * Sum of the children's measured widths at the last layout.
	 */
	private int contentWidth;
	private final OverScroller scroller;
	private final GestureDetector gestures;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindChildren();
		}

		@Override
		public void onInvalidated() {
			bindChildren();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling when a finger lands; returning true is what lets the
				// detector go on to report scrolls and flings.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is positive when the finger moves left, so the offset grows and the items
				// move left with the finger.
				scrollToOffset(scrollOffset + (int) dx);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Velocity is negated because a leftward fling (negative vx) moves further into
				// the content; the fling is bounded to 0..maxOffset and held at y 0.
				scroller.fling(scrollOffset, 0, (int) -vx, 0, 0, maxOffset(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Hit testing is by x alone, on the children's current, scrolled positions; child
				// index equals adapter position because bindChildren binds child i to item i.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		// The old adapter is unregistered first so its later changes no longer rebind this list.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		// Dropping every view means the new adapter gets a null convertView for each position, and
		// the list starts scrolled to the left.
		removeAllViewsInLayout();
		scrollOffset = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		bindChildren();
	}

	private void bindChildren() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Example: the count falls from 5 to 3; positions 0 to 2 are rebound with their old
			// views, then the loop below removes children 4 and 3.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = adapter.getView(i, old, this);
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				LayoutParams lp = child.getLayoutParams();
				// Views without layout params get wrap-content width and full height.
				addViewInLayout(child, i, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			}
		}
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height given to children whose height is match-parent or 0.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A positive width is exact pixels; any other width is measured unconstrained, so the
			// child takes its natural width.
			int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: lp.height == LayoutParams.WRAP_CONTENT ? getChildMeasureSpec(heightMeasureSpec, 0, lp.height) : childHeightSpec;
			child.measure(widthSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			x += getChildAt(i).getMeasuredWidth();
		}
		contentWidth = x;
		// Clamping keeps a shrunken list from leaving a gap: width 300, offset 200, content
		// shrinking from 500 to 400 brings the offset to 100.
		scrollOffset = Math.max(0, Math.min(maxOffset(), scrollOffset));
		x = -scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is centred vertically in this view.
			int y = (bottom - top - child.getMeasuredHeight()) / 2;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private int maxOffset() {
		// Zero when the content fits, which turns scrolling off.
		return Math.max(0, contentWidth - getWidth());
	}

	private void scrollToOffset(int offset) {
		offset = Math.max(0, Math.min(maxOffset(), offset));
		// dx has the opposite sign of the offset change: going from 0 to 30 gives dx -30, moving
		// each child 30 px left.
		int dx = scrollOffset - offset;
		scrollOffset = offset;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Fling positions pass through the same clamp as drags.
			scrollToOffset(scroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees the event before the children, so a drag that starts on an item still
		// scrolls the list.
		boolean handled = gestures.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Once the finger moves, parents are asked not to take over the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Returns true when either a child or the detector used the event, so later events of the
		// gesture keep arriving.
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
