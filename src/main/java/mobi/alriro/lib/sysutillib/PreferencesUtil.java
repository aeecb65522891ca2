package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/** String values in named SharedPreferences files. */
public class PreferencesUtil {

	public static void save(Context context, String prefsName, String key, String value) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/** Replaces the whole file's contents with values (an empty map empties it). */
	public static void save(Context context, String prefsName, Map<String, String> values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear();
		for (Map.Entry<String, String> e : values.entrySet()) {
			editor.putString(e.getKey(), e.getValue());
		}
		editor.apply();
	}

	/** The stored value, or null when there is none. */
	public static String get(Context context, String prefsName, String key) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
	}
}
