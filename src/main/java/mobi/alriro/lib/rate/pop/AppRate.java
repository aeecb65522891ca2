/*
 * The setters only store strings; showRate reads them when it builds a new Dialog, so texts set
 * after showing have no effect on that dialog. Subclasses override onChoice to react to the button
 * picked. Each button's index in showRate's arrays is its choice value. A button whose text is
 * null is hidden, whichever button it is.
 */
package mobi.alriro.lib.rate.pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import mobi.alriro.lib.rate.R;

/**
 * The rate dialog: title, message, OK (opens the app's store page) and dismiss. With a feedback
 * text set, a third button shows. Each button closes the dialog and reports through onChoice.
 */
public class AppRate {
	/**
	 * These values are the indexes into the ids and texts arrays of showRate, so they must keep
	 * matching that order.
	 */
	protected static final int RATE = 0, FEEDBACK = 1, LATER = 2;
	private final Activity activity;
	private String title, message, okText, cancelText, feedbackText;

	public AppRate(Activity activity) {
		this.activity = activity;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setBtOkText(String okText) {
		this.okText = okText;
	}

	public void setBtCandelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public void setBtFeedbackText(String feedbackText) {
		this.feedbackText = feedbackText;
	}

	/** Hook for the button picked (RATE, FEEDBACK or LATER), after the dialog closes. */
	protected void onChoice(int choice) {
	}

	public void showRate() {
		final Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.setContentView(R.layout.rate_dialog);
		((TextView) dialog.findViewById(R.id.rate_dlg_title)).setText(title);
		((TextView) dialog.findViewById(R.id.rate_dlg_msg)).setText(message);
		// The order here must be RATE, FEEDBACK, LATER: button i reports choice i, e.g. the cancel
		// id at index 2 reports LATER.
		int[] ids = {R.id.rate_dlg_ok, R.id.rate_dlg_feedback, R.id.rate_dlg_cancel};
		String[] texts = {okText, feedbackText, cancelText};
		for (int i = 0; i < ids.length; i++) {
			// A final copy of i lets the click handler keep its own choice value.
			final int choice = i;
			TextView button = (TextView) dialog.findViewById(ids[i]);
			button.setText(texts[i]);
			// With a null text the button is GONE, so leaving the OK text unset hides the rate
			// button too.
			button.setVisibility(texts[i] == null ? View.GONE : View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes first, so it is gone whether or not the store opens;
					// onChoice then runs for every button, RATE included.
					dialog.dismiss();
					if (choice == RATE) {
						openStore();
					}
					onChoice(choice);
				}
			});
		}
		dialog.show();
	}

	private void openStore() {
		String pkg = activity.getPackageName();
		try {
			// The store scheme needs a store app; without one this throws and the web page is
			// tried instead.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
		} catch (ActivityNotFoundException e) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
			} catch (ActivityNotFoundException e2) {
				// When neither opens, the error is only logged and onChoice still gets RATE.
				e2.printStackTrace();
			}
		}
	}
}
