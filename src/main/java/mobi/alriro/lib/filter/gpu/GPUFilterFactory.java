package mobi.alriro.lib.filter.gpu;

import android.content.Context;

import java.util.Locale;

import mobi.alriro.lib.filter.gpu.blend.GPUImageLightLeakBlendFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageLookupFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageToneCurveMapFilter;

public class GPUFilterFactory {

	/**
	 * Always a GPUImageFilterGroup, at full strength: empty for NOFILTER, one lookup filter for
	 * LOOKUP_nn, one tone curve for TONE_xxx, and a tone curve followed by a light leak for the
	 * others. The editors' strength bars rebuild the group from its children with their own mix.
	 */
	public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
		GPUImageFilterGroup group = new GPUImageFilterGroup();
		String name = type.name().toLowerCase(Locale.US);
		if (type == GPUFilterType.NOFILTER) {
			return group;
		} else if (name.startsWith("lookup_")) {
			group.addFilter(new GPUImageLookupFilter(context, "filter/lookup/" + name + ".png"));
		} else if (name.startsWith("tone_")) {
			group.addFilter(new GPUImageToneCurveMapFilter(context, "filter/curve/" + name.substring(5) + ".txt"));
		} else {
			group.addFilter(new GPUImageToneCurveMapFilter(context, "filter/curve/" + name + ".txt"));
			group.addFilter(new GPUImageLightLeakBlendFilter(context, "filter/leak/" + name + ".jpg"));
		}
		return group;
	}
}
