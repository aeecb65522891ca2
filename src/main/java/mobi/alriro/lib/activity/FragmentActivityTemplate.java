package mobi.alriro.lib.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Base of every screen: a modal progress dialog that any thread may show or dismiss. Both calls
 * run on the UI thread in the order they were made, and dismissing with nothing shown does nothing.
 */
public class FragmentActivityTemplate extends FragmentActivity {
	private Dialog processDialog;

	public void showProcessDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing() || isDestroyed() || (processDialog != null && processDialog.isShowing())) {
					return;
				}
				if (processDialog == null) {
					processDialog = new Dialog(FragmentActivityTemplate.this);
					processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					processDialog.setContentView(new ProgressBar(FragmentActivityTemplate.this));
					processDialog.setCancelable(false);
					if (processDialog.getWindow() != null) {
						processDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					}
				}
				processDialog.show();
			}
		});
	}

	public void dismissProcessDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (processDialog != null && processDialog.isShowing()) {
					processDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
		super.onDestroy();
	}
}
