package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import club.magicphoto.squarequick.R;

/**
 * Sends a picture to the Facebook or Messenger app; shareToPackage does it for any app.
 */
public class ShareToFacebook {
	public static final String facebookPackage = "com.facebook.katana";
	public static final String messengerPackage = "com.facebook.orca";

	public static void shareImageFromUri(Activity activity, Uri uri) {
		shareToPackage(activity, facebookPackage, null, uri);
	}

	public static void shareImageToMessageFromUri(Activity activity, Uri uri) {
		shareToPackage(activity, messengerPackage, null, uri);
	}

	/**
	 * ACTION_SEND image/* with the picture as EXTRA_STREAM (and text as EXTRA_TEXT when not null)
	 * to one package. An app that is not installed gets a toast; returns whether it was sent.
	 */
	public static boolean shareToPackage(Activity activity, String pkg, String text, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		intent.setPackage(pkg);
		try {
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(intent);
				return true;
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		Toast.makeText(activity, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
		return false;
	}
}
