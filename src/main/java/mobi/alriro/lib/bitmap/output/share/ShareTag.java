package mobi.alriro.lib.bitmap.output.share;

import android.content.Context;

import club.magicphoto.squarequick.R;

/**
 * The caption (hashtags) offered with a shared picture.
 */
public class ShareTag {

	public static String getDefaultTag(Context context) {
		return "#" + context.getString(R.string.app_name) + " " + context.getString(R.string.share_default_tag);
	}
}
