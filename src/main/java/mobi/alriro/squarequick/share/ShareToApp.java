package mobi.alriro.squarequick.share;

import android.app.Activity;
import android.net.Uri;

import mobi.alriro.lib.bitmap.output.share.ShareToFacebook;

/**
 * Sends a picture with a caption to one app. The tag key names the caption's use; callers pass
 * the caption text itself, which goes out as EXTRA_TEXT.
 */
public class ShareToApp {

    public static void shareImageFromUri(Activity activity, String pkg, String tagKey, String tagText, Uri uri) {
        ShareToFacebook.shareToPackage(activity, pkg, tagText, uri);
    }
}
