package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import club.magicphoto.squarequick.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

/**
 * The PIP screen's filters: the original, then LOOKUP_01..08 at positions 1..8 and
 * LOOKUP_10..19 at 9..18. PIPActivity opens this bar on a template's filterFlag, which names
 * LOOKUP_02, 03, 10, 15 and 19 by positions 2, 3, 9, 14 and 18.
 */
public class PipFilterListAdapter extends FilterListAdapter {

	public PipFilterListAdapter(Context context, Bitmap src) {
		super(context, src, pipList(context));
	}

	private static List<GPUFilterRes> pipList(Context context) {
		List<GPUFilterRes> list = new ArrayList<GPUFilterRes>();
		for (int pos = 0; pos <= 18; pos++) {
			GPUFilterRes res = new GPUFilterRes();
			res.setContext(context);
			res.setIconType(WBRes.LocationType.FILTERED);
			res.setIsShowText(true);
			res.setTextColor(Color.WHITE);
			if (pos == 0) {
				res.setName("p0");
				res.setFilterType(GPUFilterType.NOFILTER);
				res.setShowText(context.getResources().getString(R.string.original));
			} else {
				int lookup = pos < 9 ? pos : pos + 1;
				res.setName("p" + pos);
				res.setFilterType(GPUFilterType.valueOf((lookup < 10 ? "LOOKUP_0" : "LOOKUP_") + lookup));
				res.setShowText("B" + pos);
			}
			list.add(res);
		}
		return list;
	}
}
