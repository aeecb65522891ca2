package mobi.alriro.lib.filter.gpu;

/**
 * The filters the editors offer. GPUFilterFactory builds each from its name: LOOKUP_nn from the
 * lookup image filter/lookup/lookup_nn.png, TONE_xxx from the curve filter/curve/xxx.txt, and the
 * light leaks (Y1978, ALONE, DREAM) from a curve and the leak image filter/leak/xxx.jpg.
 * There is no LOOKUP_09: the PIP filter list skips it (see PipFilterListAdapter).
 */
public enum GPUFilterType {
	NOFILTER,
	LOOKUP_01, LOOKUP_02, LOOKUP_03, LOOKUP_04, LOOKUP_05, LOOKUP_06, LOOKUP_07, LOOKUP_08,
	LOOKUP_10, LOOKUP_11, LOOKUP_12, LOOKUP_13, LOOKUP_14, LOOKUP_15, LOOKUP_16, LOOKUP_17,
	LOOKUP_18, LOOKUP_19,
	TONE_YOUNG, TONE_WARM, TONE_NATURAL, TONE_ROMANCE, TONE_PURE, TONE_TIME, TONE_MORNING,
	TONE_ONCE, TONE_CUPCAKE, TONE_FROYO, TONE_ECLAIR, TONE_APPLE, TONE_CHERRY, TONE_COCONUT,
	TONE_PINK, TONE_YELLOW, TONE_HULK, TONE_BLUE,
	Y1978, ALONE, DREAM
}
