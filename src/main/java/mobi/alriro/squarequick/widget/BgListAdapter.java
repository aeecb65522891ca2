/*
 * Feeds a RecyclerView of backgrounds from a WBManager. Each bind reads the resource at that
 * position, shows its icon and name, tags the item view with the resource, and shows the frame
 * only at selectpos. Every holder that is made is kept in holders, so dispose can reach the icon
 * bitmaps they still hold. setIcon is the one place a holder's bitmap is swapped, and it recycles
 * the bitmap it replaces.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import club.magicphoto.squarequick.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.squarequick.resource.manager.BgImageManager;
import mobi.alriro.squarequick.resource.manager.CollageBgManager;

/**
 * The background list: each item shows its resource's icon (from assets) and name, the selected
 * one inside a frame. A tap hands the item view, tagged with its BgImageRes, and its position to
 * the OnItemClickListener.
 */
public class BgListAdapter extends RecyclerView.Adapter<BgListAdapter.Holder> {

	public interface OnItemClickListener {
		void itemClick(View view, int position);
	}

	private final Context mContext;
	private final WBManager manager;
	/**
	 * Each holder is added here when it is created, and dispose walks this list to free the icons.
	 */
	private final List<Holder> holders = new ArrayList<>();
	private OnItemClickListener listener;
	/** Both screens start on blur, the item at 2. */
	private int selectpos = 2;

	/**
	 * The two public constructors accept only these two manager kinds, and both pass through to
	 * the private constructor below.
	 */
	public BgListAdapter(Context context, BgImageManager manager) {
		this(context, (WBManager) manager);
	}

	public BgListAdapter(Context context, CollageBgManager manager) {
		this(context, (WBManager) manager);
	}

	private BgListAdapter(Context context, WBManager manager) {
		mContext = context;
		this.manager = manager;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_list_item, null);
		// Each item has a fixed width of 70 dp, converted to pixels for this screen, and its
		// height fills the list.
		view.setLayoutParams(new RecyclerView.LayoutParams(ScreenInfoUtil.dip2px(mContext, 70), ViewGroup.LayoutParams.MATCH_PARENT));
		Holder holder = new Holder(view);
		holders.add(holder);
		return holder;
	}

	@Override
	public void onBindViewHolder(final Holder holder, final int position) {
		WBRes res = manager.getRes(position);
		// setIcon recycles the bitmap this holder showed before, so a rebound holder owns only its
		// current icon.
		holder.setIcon(res.getIconBitmap());
		holder.name.setText(res.getName());
		holder.selected.setVisibility(position == selectpos ? View.VISIBLE : View.INVISIBLE);
		holder.itemView.setTag(res);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.itemClick(holder.itemView, position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return manager.getCount();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** Moves the frame to pos. */
	public void setSelectpos(int pos) {
		// Rebinds the old and the new position so the frame moves: going from 2 to 5 hides the
		// frame at 2 and shows it at 5. Passing the current position rebinds that one item twice.
		int last = selectpos;
		selectpos = pos;
		notifyItemChanged(last);
		notifyItemChanged(pos);
	}

	/** Recycles the icons on show. */
	public void dispose() {
		for (Holder holder : holders) {
			holder.setIcon(null);
		}
	}

	class Holder extends RecyclerView.ViewHolder {
		final ImageView icon, selected;
		final TextView name;
		private Bitmap iconBitmap;

		Holder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.list_item_image);
			selected = (ImageView) itemView.findViewById(R.id.img_bg_selected);
			name = (TextView) itemView.findViewById(R.id.txt_bg_name);
		}

		void setIcon(Bitmap bmp) {
			icon.setImageBitmap(bmp);
			// If the same bitmap is set again it is left alone, so showing it twice does not
			// recycle it while it is on screen.
			if (iconBitmap != null && iconBitmap != bmp && !iconBitmap.isRecycled()) {
				iconBitmap.recycle();
			}
			iconBitmap = bmp;
		}
	}
}
