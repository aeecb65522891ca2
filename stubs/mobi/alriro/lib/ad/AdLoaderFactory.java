// Stand-in for the maker's ad-loader factory: hands out loaders that never load an ad.
package mobi.alriro.lib.ad;

public class AdLoaderFactory {
	public static AdLoader getDefaultAdLoader() {
		return new AdLoader("banner");
	}

	public static AdLoader get300_250AdLoader() {
		return new AdLoader("300x250");
	}
}
