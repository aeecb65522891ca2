package mobi.alriro.lib.filter.gpu.father;

import java.util.ArrayList;
import java.util.List;

/** Applies its filters one after the other, in the order they were added. */
public class GPUImageFilterGroup extends GPUImageFilter {
	private final List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();

	public void addFilter(GPUImageFilter filter) {
		filters.add(filter);
	}

	public List<GPUImageFilter> getFilters() {
		return filters;
	}

	@Override
	public void onInitialized() {
		for (GPUImageFilter filter : filters) {
			filter.onInitialized();
		}
	}

	@Override
	public void filterPixels(int[] px, int w, int h) {
		for (GPUImageFilter filter : filters) {
			filter.filterPixels(px, w, h);
		}
	}
}
