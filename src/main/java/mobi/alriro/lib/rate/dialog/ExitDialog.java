/*
 * Builds a titleless dialog from a layout and lets the caller set the text, optional font and
 * click handler of its title and both buttons, each in one call.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import mobi.alriro.lib.rate.R;

/** Asks before leaving a screen: a title with OK and Cancel. The setters work before or after show(). */
public class ExitDialog extends Dialog {
	private final TextView title;
	private final TextView btnOk;
	private final TextView btnCancel;

	public ExitDialog(Context context) {
		super(context);
		// Window features must be requested before content is set, or Android throws, so this has
		// to stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_exit);
		title = (TextView) findViewById(R.id.exit_dialog_title);
		btnOk = (TextView) findViewById(R.id.exit_dialog_ok);
		btnCancel = (TextView) findViewById(R.id.exit_dialog_cancel);
	}

	public void setExitTitle(int strRes, Typeface typeface) {
		setText(title, strRes, typeface);
	}

	public void setBtnOkListener(int strRes, Typeface typeface, View.OnClickListener listener) {
		setText(btnOk, strRes, typeface);
		// The button does not dismiss the dialog by itself; the listener has to call dismiss() if
		// it should close.
		btnOk.setOnClickListener(listener);
	}

	public void setBtnCancelListener(int strRes, Typeface typeface, View.OnClickListener listener) {
		setText(btnCancel, strRes, typeface);
		btnCancel.setOnClickListener(listener);
	}

	/**
	 * strRes is a string resource id; a null typeface keeps the font the layout gives.
	 */
	private static void setText(TextView view, int strRes, Typeface typeface) {
		view.setText(strRes);
		if (typeface != null) {
			view.setTypeface(typeface);
		}
	}
}
