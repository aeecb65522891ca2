/*
 * Lists the device's image URIs once at creation and shows them as a four-column grid of pooled
 * thumbnails. Depending on the launch mode, a tap either returns that photo at once or adds it to
 * a selection strip. The selected list is shared by the tap handler, the strip's remove handler
 * and the count label, and next() turns it into string extras for the collage screen. The strip,
 * its adapter and the count label are set up only in multi mode, and the code that touches them
 * runs only in that mode.
 */
package mobi.alriro.squarequick.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import club.magicphoto.squarequick.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;
import mobi.alriro.squarequick.adapter.GallerySelectedListAdapter;
import mobi.alriro.squarequick.utils.IconBitmapPool;

/**
 * The device's photos (MediaStore.Images), newest first, in a grid. With "start_activity_key" 1 a
 * tap adds the photo to the strip below (at most "max_select_pic_key"), and next opens the collage
 * with them; with 3 a tap returns that photo as "select_single_result_key".
 */
public class GalleryActivity extends Activity {
	public static final int MODE_MULTI = 1;
	public static final int MODE_SINGLE = 3;
	private static final int COLUMNS = 4;

	private final List<Uri> images = new ArrayList<Uri>();
	private final List<Uri> selected = new ArrayList<Uri>();
	private GallerySelectedListAdapter selectedAdapter;
	private TextView countText;
	private int mode;
	private int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity);
		// Only MODE_SINGLE is ever tested, so any other value, including a missing extra, gives
		// multi-select behaviour.
		mode = getIntent().getIntExtra("start_activity_key", MODE_MULTI);
		// With a limit of 0, every tap only shows the limit toast.
		max = getIntent().getIntExtra("max_select_pic_key", 9);
		// Filled before the grid adapter is set, so the first layout already sees every photo.
		queryImages();

		RecyclerView grid = (RecyclerView) findViewById(R.id.gallery_grid);
		grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
		grid.setAdapter(new GridAdapter());

		findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (mode == MODE_SINGLE) {
			((TextView) findViewById(R.id.gallery_title)).setText(R.string.gallery_title_single);
			findViewById(R.id.gallery_next).setVisibility(View.GONE);
			findViewById(R.id.gallery_selected_bar).setVisibility(View.GONE);
			// Leaves countText and selectedAdapter null; pick returns before reaching them in this
			// mode, and onDestroy checks for null.
			return;
		}
		countText = (TextView) findViewById(R.id.gallery_count);
		RecyclerView strip = (RecyclerView) findViewById(R.id.gallery_selected_list);
		strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		selectedAdapter = new GallerySelectedListAdapter(this, selected);
		selectedAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < selected.size()) {
					selected.remove(position);
					selectedAdapter.removeData(position);
					updateCount();
				}
			}
		});
		strip.setAdapter(selectedAdapter);
		findViewById(R.id.gallery_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		updateCount();
	}

	/**
	 * Only the _ID column is read; each row becomes the collection URI with that id appended. A
	 * null cursor or a runtime error from the provider leaves the list with whatever rows were
	 * read, possibly none, and the grid shows just those.
	 */
	private void queryImages() {
		Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(base, new String[]{MediaStore.Images.Media._ID}, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				images.add(ContentUris.withAppendedId(base, cursor.getLong(0)));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void updateCount() {
		countText.setText(getString(R.string.gallery_count, selected.size(), max));
	}

	private void pick(Uri uri) {
		if (mode == MODE_SINGLE) {
			setResult(RESULT_OK, new Intent().putExtra("select_single_result_key", uri.toString()));
			finish();
		} else if (selected.size() >= max) {
			Toast.makeText(this, getString(R.string.gallery_max, max), Toast.LENGTH_SHORT).show();
		} else {
			selected.add(uri);
			selectedAdapter.addData(selected.size() - 1);
			updateCount();
		}
	}

	private void next() {
		// Nothing happens with an empty selection; this activity stays open after starting the
		// collage, so the selection is still there on return.
		if (selected.isEmpty()) {
			return;
		}
		ArrayList<String> uris = new ArrayList<String>();
		for (Uri uri : selected) {
			uris.add(uri.toString());
		}
		Intent intent = new Intent(this, CollageActivity.class);
		intent.putStringArrayListExtra("uris", uris);
		intent.putExtra("image_Number", uris.size());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (selectedAdapter != null) {
			selectedAdapter.dispose();
		}
	}

	/** The grid: a square thumbnail per photo, loaded through the icon pool. */
	private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final IconBitmapPool pool = IconBitmapPool.getSingleton();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// On a 1080 px wide screen each cell is 1080 / 4 = 270 px high, and that height is
			// also the size asked of the pool.
			int side = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
			IgnoreRecycleImageView view = new IgnoreRecycleImageView(GalleryActivity.this);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setPadding(2, 2, 2, 2);
			view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
			return new RecyclerView.ViewHolder(view) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final ImageView view = (ImageView) holder.itemView;
			final Uri uri = images.get(position);
			// The tag records which photo the holder now shows; a reused holder gets a new tag,
			// which lets a late callback tell that it is stale.
			view.setTag(uri);
			// In caching mode this code never recycles, so the old bitmap is only detached;
			// otherwise the view's old image goes through BitmapUtil.RecycleImageView first.
			if (pool.isCache()) {
				view.setImageBitmap(null);
			} else {
				BitmapUtil.RecycleImageView(view);
			}
			pool.getBitmap(GalleryActivity.this, uri, new OnBitmapCropListener() {
				@Override
				public void onBitmapCropFinish(Bitmap bmp) {
					if (bmp == null || bmp.isRecycled()) {
						return;
					}
					// A result for a photo the view no longer shows is dropped, and it is recycled
					// only when the pool is not caching.
					if (uri.equals(view.getTag())) {
						view.setImageBitmap(bmp);
					} else if (!pool.isCache()) {
						bmp.recycle();
					}
				}
			}, view.getLayoutParams().height);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pick(uri);
				}
			});
		}

		@Override
		public int getItemCount() {
			return images.size();
		}
	}
}
