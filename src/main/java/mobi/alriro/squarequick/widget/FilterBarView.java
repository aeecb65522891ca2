package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import club.magicphoto.squarequick.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.squarequick.resource.manager.FilterArtManager;

/**
 * A horizontal list of filters (FilterArtManager's), each shown as the photo through it.
 */
public class FilterBarView extends FrameLayout {

	public interface OnFilterBarViewListener {
		void resourceFilterChanged(WBRes res, String name, int position, int pos);

		void onFilterBarDisappear();
	}

	private final FilterListAdapter adapter;
	private final RecyclerView listView;

	/**
	 * @param src the photo the thumbnails are made of (read at once, never kept)
	 * @param adjustable whether the caller opens a strength bar on a repeat tap; the bar reports
	 *                   every tap either way
	 */
	public FilterBarView(Context context, Bitmap src, boolean adjustable) {
		this(context, new FilterListAdapter(context, src, filterArtList(context)));
	}

	protected FilterBarView(Context context, FilterListAdapter adapter) {
		super(context);
		this.adapter = adapter;
		// Built in code: an inflated RecyclerView reads styleables that only an app build makes.
		listView = new RecyclerView(context);
		listView.setId(R.id.filter_bar_list);
		listView.setBackgroundColor(getResources().getColor(R.color.filter_bar_bg));
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		listView.setAdapter(adapter);
	}

	private static List<GPUFilterRes> filterArtList(Context context) {
		FilterArtManager manager = FilterArtManager.getSingletManager(context);
		List<GPUFilterRes> list = new ArrayList<GPUFilterRes>();
		for (int i = 0; i < manager.getCount(); i++) {
			list.add((GPUFilterRes) manager.getRes(i));
		}
		return list;
	}

	public void setGetCurrentItemPositionListener(FilterListAdapter.GetCurrentItemPositionListener listener) {
		adapter.setGetCurrentItemPositionListener(listener);
	}

	public void setmListener(OnFilterBarViewListener listener) {
		adapter.setListener(listener);
	}

	public void update() {
		adapter.notifyDataSetChanged();
	}

	/** Highlights the filter at pos and scrolls to it. */
	public void setPosition(int pos) {
		adapter.setSelectpos(pos);
		listView.scrollToPosition(pos);
	}

	public void dispose() {
		adapter.dispose();
	}
}
