package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.net.Uri;

/** The same decode as AsyncBitmapCropExecute, set up in steps and started with execute(). */
public class AsyncBitmapCrop23 {
	private Context context;
	private Uri uri;
	private int size;
	private OnBitmapCropListener listener;

	public void setData(Context context, Uri uri, int size) {
		this.context = context;
		this.uri = uri;
		this.size = size;
	}

	public void setOnBitmapCropListener(OnBitmapCropListener listener) {
		this.listener = listener;
	}

	public void execute() {
		AsyncBitmapCropExecute.asyncBitmapCrop(context, uri, size, listener);
	}
}
