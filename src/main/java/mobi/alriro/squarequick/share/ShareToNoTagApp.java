package mobi.alriro.squarequick.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Offers the picture to every app that takes an image, through the system chooser.
 */
public class ShareToNoTagApp {

    public static void shareImageFromUri(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
