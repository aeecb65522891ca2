package mobi.alriro.squarequick.share;

import android.app.Activity;
import android.net.Uri;

import java.util.List;

import mobi.alriro.lib.bitmap.output.share.ShareTag;
import mobi.alriro.lib.bitmap.output.share.ShareToFacebook;
import mobi.alriro.squarequick.application.SquareQuickApplication;

/**
 * Sends a picture to Instagram. With withTag, the caption copied last (the top of the clip
 * history, else the default tag) goes along as EXTRA_TEXT; Instagram may drop it, which is why
 * the share screen first offers it to copy.
 */
public class ShareToInstagram {

    public static void shareImageFromUri(Activity activity, Uri uri, boolean withTag) {
        List<String> history = SquareQuickApplication.stringList;
        String tag = !withTag ? null : history.isEmpty() ? ShareTag.getDefaultTag(activity) : history.get(0);
        ShareToFacebook.shareToPackage(activity, OtherAppPackages.instagramPackage, tag, uri);
    }
}
