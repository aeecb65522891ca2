/*
 * Shows one thumbnail per filter in resList. Each thumbnail is made by running that filter over a
 * small square cut from the photo when the item is first bound, then cached in thumbs. A tap looks
 * up the holder's current position, notifies the position listener, moves the highlight and
 * reports the filter to the bar listener, in that order. dispose frees every thumbnail and the cut
 * photo.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import club.magicphoto.squarequick.R;

import java.util.List;

import mobi.alriro.instafilter.GPUFilter;
import mobi.alriro.instafilter.resource.GPUFilterRes;

/**
 * The items of a filter bar: each filter's thumbnail (the photo through it) with its caption.
 * A tap reports the position to GetCurrentItemPositionListener first, then the filter to
 * FilterBarView.OnFilterBarViewListener.
 */
public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.Holder> {

	public interface GetCurrentItemPositionListener {
		void getCurrentItemPosition(int position);
	}

	private final Context mContext;
	private final List<GPUFilterRes> resList;
	/** A small centre crop of the photo, taken at once, so the caller may recycle its photo. */
	private Bitmap thumbSrc;
	private final Bitmap[] thumbs;
	/**
	 * Starts at 0, so the first filter is highlighted until another is chosen.
	 */
	private int selectpos;
	private GetCurrentItemPositionListener positionListener;
	private FilterBarView.OnFilterBarViewListener listener;

	public FilterListAdapter(Context context, Bitmap src, List<GPUFilterRes> resList) {
		mContext = context;
		this.resList = resList;
		thumbs = new Bitmap[resList.size()];
		if (src != null && !src.isRecycled()) {
			// Cuts the largest centred square and scales it to the item width. For example, a
			// 4000x3000 photo gives a side of 3000 starting at x 500, y 0; with an item width of
			// 180 px the scale is 0.06, giving a 180x180 thumbnail.
			int side = Math.min(src.getWidth(), src.getHeight());
			float scale = context.getResources().getDimensionPixelSize(R.dimen.filter_item_width) / (float) side;
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			thumbSrc = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2,
					side, side, matrix, true);
			// createBitmap may return the source itself when nothing changes, for instance with a
			// square photo already at item width. Copying in that case keeps thumbSrc separate
			// from the caller's photo.
			if (thumbSrc == src) {
				thumbSrc = src.copy(Bitmap.Config.ARGB_8888, false);
			}
		}
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		final Holder holder = new Holder(LayoutInflater.from(mContext).inflate(R.layout.view_filter_item, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at tap time, not bind time. A holder no longer in the
				// adapter gives -1, which onItemClick ignores.
				onItemClick(holder.getAdapterPosition());
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		GPUFilterRes res = resList.get(position);
		holder.itemView.setTag(res);
		holder.itemView.setBackgroundColor(position == selectpos
				? mContext.getResources().getColor(R.color.filter_item_selected) : Color.TRANSPARENT);
		// Each filter runs once, and later binds reuse the cached thumbnail. Without a usable
		// photo the icon stays empty.
		if (thumbs[position] == null && thumbSrc != null) {
			thumbs[position] = GPUFilter.filterForType(mContext, thumbSrc, res.getFilterType());
		}
		holder.icon.setImageBitmap(thumbs[position]);
		holder.text.setVisibility(res.getIsShowText() ? View.VISIBLE : View.GONE);
		holder.text.setText(res.getShowText());
		holder.text.setTextColor(res.getTextColor());
	}

	@Override
	public int getItemCount() {
		return resList.size();
	}

	private void onItemClick(int position) {
		if (position < 0 || position >= resList.size()) {
			return;
		}
		if (positionListener != null) {
			positionListener.getCurrentItemPosition(position);
		}
		setSelectpos(position);
		GPUFilterRes res = resList.get(position);
		if (listener != null) {
			// The same position is passed as both the position and the pos arguments.
			listener.resourceFilterChanged(res, res.getName(), position, position);
		}
	}

	public void setSelectpos(int pos) {
		int last = selectpos;
		selectpos = pos;
		// Rebinds the item losing the highlight and the item gaining it.
		notifyItemChanged(last);
		notifyItemChanged(pos);
	}

	public void setGetCurrentItemPositionListener(GetCurrentItemPositionListener positionListener) {
		this.positionListener = positionListener;
	}

	public void setListener(FilterBarView.OnFilterBarViewListener listener) {
		this.listener = listener;
	}

	/** Recycles the thumbnails; call once the bar is off the screen. */
	public void dispose() {
		for (int i = 0; i < thumbs.length; i++) {
			if (thumbs[i] != null) {
				thumbs[i].recycle();
				thumbs[i] = null;
			}
		}
		if (thumbSrc != null) {
			thumbSrc.recycle();
			thumbSrc = null;
		}
	}

	static class Holder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView text;

		Holder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.filter_item_icon);
			text = (TextView) itemView.findViewById(R.id.filter_item_text);
		}
	}
}
