/*
 * Lists the sticker assets, moves the ones still named in StickerHistory to the front, and shows
 * them all in a grid drawn by an inner adapter. Each grid position indexes the stickers list, the
 * lazily filled icons array and the picked set at once, while historyCount splits recent positions
 * from the rest. Taps toggle positions in picked and redraw the grid. Done turns the picks, in
 * pick order, into a list in StickerSwap.StickerList and sets the result before finishing, and
 * onDestroy recycles whatever icons the adapter loaded.
 */
package mobi.alriro.stickeremoji.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import club.magicphoto.squarequick.R;

import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import mobi.alriro.stickeremoji.resources.StickerSwap;

/**
 * A grid of the stickers in assets/sticker, the recently used ones first. Taps pick and unpick;
 * done hands the picks, in the order picked, to StickerSwap.StickerList and returns
 * "StickerMode": "history" when all came from the recent ones, else "sticker".
 */
public class StickerActivity extends Activity {

	/**
	 * History entries come first (positions below historyCount), then the remaining assets in
	 * sorted name order.
	 */
	private final List<StickerImageRes> stickers = new ArrayList<StickerImageRes>();
	/**
	 * Insertion order is pick order and no position appears twice; taps on 4, 1, 4, 4 leave [1,
	 * 4].
	 */
	private final Set<Integer> picked = new LinkedHashSet<Integer>();
	private Bitmap[] icons;
	private int historyCount;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);
		// Every caller asks ("remove"=true) that no list left from an earlier pick comes back.
		if (getIntent().getBooleanExtra("remove", false)) {
			StickerSwap.StickerList = null;
		}
		List<String> all = new ArrayList<String>();
		// If listing fails, all stays empty and no history entry can match it, so the grid comes
		// up empty.
		try {
			String[] names = getAssets().list("sticker");
			Arrays.sort(names);
			for (String name : names) {
				all.add("sticker/" + name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (StickerImageRes res : StickerHistory.getInstance(this).getStickers()) {
			// remove returns true only for a history path that is among the assets, so stale
			// entries are dropped and a matched path is not added twice: assets [a, b, c] with
			// history [c, x] give [c, a, b] and historyCount 1.
			if (all.remove(res.getImageFileName())) {
				stickers.add(res);
			}
		}
		historyCount = stickers.size();
		for (String path : all) {
			stickers.add(StickerImageRes.fromAsset(this, path));
		}
		// Sized only after both loops, so it matches stickers index for index.
		icons = new Bitmap[stickers.size()];

		GridView grid = (GridView) findViewById(R.id.sticker_grid);
		adapter = new StickerAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!picked.remove(position)) {
					picked.add(position);
				}
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.sticker_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		findViewById(R.id.sticker_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void done() {
		// With nothing picked no result is set, so the caller sees the default cancelled result.
		if (picked.isEmpty()) {
			finish();
			return;
		}
		List<StickerImageRes> list = new ArrayList<StickerImageRes>();
		String mode = "history";
		for (int pos : picked) {
			list.add(stickers.get(pos));
			// One pick at or past historyCount makes the mode sticker: with historyCount 3, picks
			// [0, 2] give history and [0, 5] give sticker.
			if (pos >= historyCount) {
				mode = "sticker";
			}
		}
		StickerSwap.StickerList = list;
		setResult(RESULT_OK, new Intent().putExtra("StickerMode", mode));
		finish();
	}

	@Override
	protected void onDestroy() {
		for (Bitmap icon : icons) {
			if (icon != null && !icon.isRecycled()) {
				icon.recycle();
			}
		}
		super.onDestroy();
	}

	private class StickerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return stickers.size();
		}

		@Override
		public Object getItem(int position) {
			return stickers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(StickerActivity.this);
				// Cells are 80 dp tall; at density 2 that is 160 px, with 20 px padding on each
				// side.
				int side = (int) (80 * getResources().getDisplayMetrics().density);
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
				view.setPadding(side / 8, side / 8, side / 8, side / 8);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			// Each icon is decoded on first display and kept until onDestroy, so scrolling back
			// decodes nothing again.
			if (icons[position] == null) {
				icons[position] = stickers.get(position).getIconBitmap();
			}
			view.setImageBitmap(icons[position]);
			// Picked stickers stand on the accent colour, recent ones on a lighter grey.
			view.setBackgroundColor(picked.contains(position) ? getResources().getColor(R.color.layers_picked)
					: position < historyCount ? getResources().getColor(R.color.layers_recent) : 0);
			return view;
		}
	}
}
