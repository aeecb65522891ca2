/*
 * Builds the square FilterBarView and the PipFilterBarView on a test photo and lays each out at a
 * fixed size before reading its rows. The tests compare thumbnail pixels and record every listener
 * call in calls. Each click must report the position listener first, then the chosen filter type.
 */
package mobi.alriro.squarequick.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import club.magicphoto.squarequick.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.instafilter.GPUFilterTest;
import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterBarViewTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Both listeners add to this one list, so its order shows the order of the callbacks.
	 */
	private final List<String> calls = new ArrayList<String>();

	private RecyclerView laidOut(FilterBarView bar) {
		bar.setGetCurrentItemPositionListener(new FilterListAdapter.GetCurrentItemPositionListener() {
			@Override
			public void getCurrentItemPosition(int position) {
				calls.add("position " + position);
			}
		});
		bar.setmListener(new FilterBarView.OnFilterBarViewListener() {
			@Override
			public void resourceFilterChanged(WBRes res, String name, int position, int pos) {
				calls.add("filter " + ((GPUFilterRes) res).getFilterType());
			}

			@Override
			public void onFilterBarDisappear() {
			}
		});
		bar.update();
		// The 4000-pixel width is meant to give the positions the tests read a bound holder;
		// findViewHolderForAdapterPosition returns null for rows that are not bound.
		bar.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 4000, 100);
		return (RecyclerView) bar.findViewById(R.id.filter_bar_list);
	}

	private static View item(RecyclerView list, int pos) {
		return list.findViewHolderForAdapterPosition(pos).itemView;
	}

	/**
	 * Copies the icon pixels into an array so that Arrays.equals can compare two thumbnails.
	 */
	private static int[] thumb(RecyclerView list, int pos) {
		Bitmap bmp = ((BitmapDrawable) ((ImageView) item(list, pos).findViewById(R.id.filter_item_icon)).getDrawable()).getBitmap();
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return px;
	}

	@Test
	public void squareBarListsTheFilterArtThumbnailsAndReportsThePositionFirst() {
		RecyclerView list = laidOut(new FilterBarView(ctx, GPUFilterTest.photo(200), true));
		assertEquals(27, list.getAdapter().getItemCount());
		// Different pixels at positions 0, 1 and 6 show each thumbnail is drawn with its own
		// filter.
		assertFalse(Arrays.equals(thumb(list, 0), thumb(list, 1)));
		assertFalse(Arrays.equals(thumb(list, 1), thumb(list, 6)));
		item(list, 6).performClick();
		assertEquals(Arrays.asList("position 6", "filter TONE_YOUNG"), calls);
	}

	@Test
	public void pipBarHoldsTheTemplateLookupsAtTheirFlagPositions() {
		PipFilterBarView bar = new PipFilterBarView(ctx, GPUFilterTest.photo(200));
		RecyclerView list = laidOut(bar);
		// The expected names show the numbering: positions 2 and 3 give LOOKUP_02 and LOOKUP_03,
		// but 9, 14 and 18 give LOOKUP_10, LOOKUP_15 and LOOKUP_19.
		for (int pos : new int[] {0, 2, 3, 9, 14, 18}) {
			assertNotNull(thumb(list, pos));
			item(list, pos).performClick();
		}
		assertEquals(Arrays.asList("position 0", "filter NOFILTER", "position 2", "filter LOOKUP_02",
				"position 3", "filter LOOKUP_03", "position 9", "filter LOOKUP_10", "position 14", "filter LOOKUP_15",
				"position 18", "filter LOOKUP_19"), calls);
		// The picture-in-picture bar is disposed once its checks are done.
		bar.dispose();
	}
}
