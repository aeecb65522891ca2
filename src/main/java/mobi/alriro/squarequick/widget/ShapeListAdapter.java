/*
 * Backs an AdapterView with the corner mark shapes of the shared CornerMarkShapeManager. Each icon
 * is decoded on first display and cached in icons, and the item at selectpos gets a coloured
 * background. dispose recycles the cached icons and clears their slots.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import club.magicphoto.squarequick.R;

import mobi.alriro.squarequick.resource.manager.CornerMarkShapeManager;

/**
 * The corner marks as CornerMarkShapeBar lists them: one icon each, the chosen one framed.
 */
public class ShapeListAdapter extends BaseAdapter {

	private final Context context;
	private final CornerMarkShapeManager cManager;
	/** Each icon is decoded once and freed by dispose. */
	private final Bitmap[] icons;
	/**
	 * -1 matches no position, so nothing is framed until setSelectpos is called.
	 */
	private int selectpos = -1;

	public ShapeListAdapter(Context context) {
		this.context = context;
		cManager = CornerMarkShapeManager.getSingletManager(context);
		icons = new Bitmap[cManager.getCount()];
	}

	public CornerMarkShapeManager getcManager() {
		return cManager;
	}

	public void setSelectpos(int selectpos) {
		// notifyDataSetChanged redraws every row, which also clears the old frame.
		this.selectpos = selectpos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cManager.getCount();
	}

	@Override
	public Object getItem(int position) {
		return cManager.getRes(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one and inflates a new one otherwise.
		View item = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_corner_mark_shape, parent, false);
		if (icons[position] == null) {
			icons[position] = cManager.getRes(position).getIconBitmap();
		}
		((ImageView) item.findViewById(R.id.corner_mark_icon)).setImageBitmap(icons[position]);
		item.setBackgroundColor(position == selectpos ? context.getResources().getColor(R.color.layers_picked) : Color.TRANSPARENT);
		return item;
	}

	public void dispose() {
		for (int i = 0; i < icons.length; i++) {
			if (icons[i] != null && !icons[i].isRecycled()) {
				icons[i].recycle();
			}
			// Clearing the slot makes a later getView fetch a fresh icon instead of showing a
			// recycled one.
			icons[i] = null;
		}
	}
}
