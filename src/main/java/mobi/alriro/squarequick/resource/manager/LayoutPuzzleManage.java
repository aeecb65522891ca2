package mobi.alriro.squarequick.resource.manager;

import android.content.Context;
import android.util.SparseArray;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.squarequick.resource.res.PuzzleRes;

/**
 * The collage templates for each photo count, read from assets/model/puzzle/0n.json (a list of
 * templates), in the same order as the icons in assets/model/icon/0n.
 */
public class LayoutPuzzleManage {
	private static LayoutPuzzleManage manager;
	private final Context context;
	private final SparseArray<List<PuzzleRes>> puzzles = new SparseArray<List<PuzzleRes>>();

	private LayoutPuzzleManage(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized LayoutPuzzleManage getSingletManager(Context context) {
		if (manager == null) {
			manager = new LayoutPuzzleManage(context);
		}
		return manager;
	}

	/** The templates for imageCount photos; empty when there are none. */
	public synchronized List<PuzzleRes> getPuzzleRess(int imageCount) {
		List<PuzzleRes> list = puzzles.get(imageCount);
		if (list == null) {
			list = new ArrayList<PuzzleRes>();
			try {
				InputStream in = context.getAssets().open("model/puzzle/0" + imageCount + ".json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
				in.close();
				JSONArray array = new JSONArray(out.toString("UTF-8"));
				for (int i = 0; i < array.length(); i++) {
					list.add(new PuzzleRes(array.getJSONObject(i)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			puzzles.put(imageCount, list);
		}
		return list;
	}
}
