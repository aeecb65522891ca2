package mobi.alriro.squarequick.share;

/** Where SaveToSD writes: PICTURESAPPDIR is the app's folder under the public Pictures folder. */
public enum SaveDIR {
	PICTURESAPPDIR
}
