package mobi.alriro.lib.instatextview.textview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps what lies at the bottom of a full-screen activity (the text editor's font and colour
 * rows) above the soft keyboard, which does not resize such a window by itself: on every layout
 * the content's child is made as tall as the part of the window the keyboard leaves visible.
 */
public class AndroidBug5497Workaround {
	private final View child;
	private int lastHeight = -1;

	public static void assistActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content != null && content.getChildCount() > 0) {
			new AndroidBug5497Workaround(content.getChildAt(0));
		}
	}

	private AndroidBug5497Workaround(View child) {
		this.child = child;
		child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resize();
			}
		});
	}

	private void resize() {
		Rect visible = new Rect();
		child.getWindowVisibleDisplayFrame(visible);
		int[] at = new int[2];
		((View) child.getParent()).getLocationOnScreen(at);
		int height = visible.bottom - at[1];
		if (height == lastHeight) {
			return;
		}
		lastHeight = height;
		int full = child.getRootView().getHeight();
		// The keyboard covers more than a quarter of the window: fit the visible part; else fill.
		child.getLayoutParams().height = full - visible.bottom > full / 4 ? height : ViewGroup.LayoutParams.MATCH_PARENT;
		child.requestLayout();
	}
}
